/*
 * Takes one photo with the device's camera app and returns it as a file in the app's external
 * cache directory. Before the camera starts, a loader records the IDs of every image in the
 * external media store. When the camera reports success, a second loader lists the images again
 * with their paths. The first ID missing from that record marks the new photo, which is used in
 * place or moved onto the target file. The record is kept across recreation so the camera is
 * launched once per record, and the result stays canceled unless a photo file is found.
 */
package lv.synelor.pf.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import java.io.File;
import java.util.ArrayList;

import lv.synelor.pf.ui.shared.BaseActivity;

public class CameraActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>
{
	private static final int REQUEST_TAKE_PHOTO = 1337;
	private static final String EXTRA_CAMERA_IMAGE_SET = "cis";
	private static final String TARGET_FILE_NAME = "camera.jpg";
	
	private static final String[] PROJECTION_INIT_PHOTOS =
	{
		MediaStore.Images.ImageColumns._ID,
	};
	
	private static final String[] PROJECTION_COMPARE_PHOTOS =
	{
		MediaStore.Images.ImageColumns._ID,
		MediaStore.Images.ImageColumns.DATA,
	};
	
	private static final int LOADER_INIT_PHOTOS = 0;
	private static final int LOADER_COMPARE_PHOTOS = 1;
	
	/**
	 * IDs of the images present before the camera ran. It is null until the first loader delivers,
	 * and still null after a recreation that happened before that.
	 */
	protected ArrayList<Integer> mInitialPhotoSet;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Canceled is set first so that every finish() that finds no photo reports it without
		// extra code: a canceled camera, no new image, or a failed move.
		setResult(RESULT_CANCELED);
		if (savedInstanceState != null)
		{
			mInitialPhotoSet = savedInstanceState.getIntegerArrayList(EXTRA_CAMERA_IMAGE_SET);
		}
		// A non-null restored record means the camera was already launched, so neither the
		// snapshot nor the launch is repeated. Without a record both happen here, and the query
		// runs while the camera starts.
		if (mInitialPhotoSet == null)
		{
			getSupportLoaderManager().initLoader(LOADER_INIT_PHOTOS, null, this);
			startNativeCameraActivity();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// This may store null, in which case onCreate after recreation takes a new snapshot and
		// launches the camera again.
		outState.putIntegerArrayList(EXTRA_CAMERA_IMAGE_SET, mInitialPhotoSet);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args)
	{
		// Both loaders query every external image with no selection or sort. An unknown ID gets
		// null.
		Loader<Cursor> loader = null;
		switch (loaderId)
		{
		case LOADER_INIT_PHOTOS:
			loader =  new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_INIT_PHOTOS, null,
					null, null);
			break;
		case LOADER_COMPARE_PHOTOS:
			loader =  new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_COMPARE_PHOTOS,
					null, null, null);
			break;
		}
		return loader;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		
		switch (loader.getId())
		{
		case LOADER_INIT_PHOTOS:
			populateInitialFromCursor(data);
			// The snapshot is taken once; a reload after the camera adds its photo would include it.
			getSupportLoaderManager().destroyLoader(LOADER_INIT_PHOTOS);
			break;
		case LOADER_COMPARE_PHOTOS:
			File photo = getPhotoFile(data);
			if (photo != null)
			{
				prepareSuccessResult(photo);
			}
			
			// The activity finishes whether or not a photo was found.
			finish();
			break;
		}
	}
	
	private void populateInitialFromCursor(Cursor data)
	{
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// The list is assigned before it is filled, so a null or empty cursor still leaves an
		// empty, non-null record, and getPhotoFile then treats every image it sees as new.
		mInitialPhotoSet = ids;
		if ((data != null) && data.moveToFirst())
		{
			int idIdx = data.getColumnIndex(MediaStore.Images.ImageColumns._ID);
			
			do
			{
				Integer id = data.getInt(idIdx);
				ids.add(id);
			}
			while (data.moveToNext());
		}
	}
	
	private void startNativeCameraActivity()
	{
		File targetFile = getTargetFile();
		// Removing a leftover target keeps getPhotoFile's length fallback from returning a photo
		// from an earlier run.
		targetFile.delete();
		
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT asks the camera to write straight into the target. The store lookup
		// afterwards handles a photo saved to a different path.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(targetFile));
		
		startActivityForResult(cameraIntent, REQUEST_TAKE_PHOTO);
	}
	
	/**
	 * Uses the first image whose ID is not in the snapshot. If the camera wrote straight to the
	 * target, that file is used. Otherwise the camera's own file is moved onto the target. Returns
	 * null when no new image exists or can't be moved, and the target is missing or empty.
	 */
	private File getPhotoFile(Cursor photos)
	{
		File targetFile = getTargetFile();
		File resultFile = null;
		
		if (photos.moveToFirst())
		{
			int idIdx = photos.getColumnIndex(MediaStore.Images.ImageColumns._ID);
			
			int pathIdx = photos.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			
			do
			{
				Integer id = photos.getInt(idIdx);
				
				// only photos that were not there before the camera was started count
				if ((mInitialPhotoSet == null) || mInitialPhotoSet.contains(id))
				{
					continue;
				}
				
				final File cameraFile = new File(photos.getString(pathIdx));
				if (cameraFile.equals(targetFile))
				{
					resultFile = targetFile;
					break;
				}
				
				if (moveCameraFile(id, cameraFile, targetFile))
				{
					resultFile = targetFile;
				}
				// Only the first new ID is examined. With a record of {1, 2} and rows 1, 2, 3, 4,
				// row 3 is used and row 4 is never read, even when the move fails.
				break;
			}
			while (photos.moveToNext());
		}
		
		if ((resultFile == null) && (targetFile.length() > 0))
		{
			resultFile = targetFile;
		}
		
		return resultFile;
	}
	
	private void prepareSuccessResult(final File result)
	{
		final Intent data = new Intent();
		data.setData(Uri.fromFile(result));
		setResult(RESULT_OK, data);
	}
	
	private boolean moveCameraFile(int mediaId, File cameraFile, File targetFile)
	{
		ContentResolver cr = getContentResolver();
		// Renames before deleting the store row, because deleting the row also deletes its file.
		// The store then no longer lists the file that was moved away.
		if (!cameraFile.renameTo(targetFile))
		{
			return false;
		}
		// The row is matched by ID alone, with the int concatenated into the selection.
		cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=" + mediaId, null);
		return true;
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
	}
	
	private final File getTargetFile()
	{
		// The path is rebuilt on each call, so the launch and the later lookup agree only while
		// the cache directory stays the same.
		final String targetFilePath = getExternalCacheDir() + File.separator + TARGET_FILE_NAME;
		return new File(targetFilePath);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case REQUEST_TAKE_PHOTO:
			if (resultCode == RESULT_OK)
			{
				// The compare loader is started only on success. Any other result code finishes
				// with the canceled result set in onCreate.
				getSupportLoaderManager().initLoader(LOADER_COMPARE_PHOTOS, null, this);
			}
			else
			{
				finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
}
