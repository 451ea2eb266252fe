/*
 * Decodes images from a content URI or a stream at a reduced sample size, then scales, crops and
 * rotates them to given bounds under one of four scale types. The URI path opens a descriptor
 * through getParcelFileDescriptor, which can fall back to a plain file for file URIs. It then
 * reads the bounds, picks a sample size, decodes, and passes the bitmap to the Bitmap overload of
 * resizeForBoundsAndRotate. Helpers read rotation from MediaStore or EXIF and copy between Rect
 * and RectF.
 */
package lv.synelor.tools.util.graphics;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import lv.synelor.tools.util.IOUtil;
import lv.synelor.tools.util.MarkableInputStream;

public class ImageUtil {

	/**
	 * CENTER crops the middle at original scale, CENTER_CROP scales to cover the bounds and then
	 * crops, CENTER_INSIDE scales to fit inside them, and FIT_XY stretches each axis to the
	 * bounds.
	 */
	public static final int SCALE_CENTER = 1;
	public static final int SCALE_CENTER_CROP = 2;
	public static final int SCALE_CENTER_INSIDE = 3;
	public static final int SCALE_FIT_XY = 4;

	public static final Bitmap resizeForBounds(final Bitmap bm, final int maxBitmapWidth, final int maxBitmapHeight, final int scaleType) {
		return resizeForBoundsAndRotate(bm, maxBitmapWidth, maxBitmapHeight, scaleType, 0);
	}

	/**
	 * Returns null for a null or recycled input. Otherwise a new bitmap replaces the input, which
	 * is recycled, so callers must stop using the bitmap they passed in.
	 */
	public static final Bitmap resizeForBoundsAndRotate(Bitmap bm, final int maxBitmapWidth, final int maxBitmapHeight, final int scaleType, final int degreesRotate) {

		if (bm == null || bm.isRecycled()) {
			Log.e("BitmapRender", "Trying to resize an invalid bitmap");
			bm = null;
		} else {

			int width = bm.getWidth();
			int height = bm.getHeight();
			int newWidth = bm.getWidth();
			int newHeight = bm.getHeight();
			int posX = 0;
			int posY = 0;

			// setup matrix for rotation and/or scaling
			Matrix matrix = new Matrix();
			// Only a bitmap whose size differs from the bounds enters this block; an exact match
			// is returned as given.
			boolean sizeChanged = width != maxBitmapWidth || height != maxBitmapHeight;
			if (sizeChanged) {
				// FIT_XY and CENTER_CROP are tested before the small-image branch, so these two
				// also enlarge images smaller than the bounds.
				if (scaleType == SCALE_FIT_XY) {
					// calculate scale and apply
					float scaleWidth = (float) maxBitmapWidth / width;
					float scaleHeight = (float) maxBitmapHeight / height;
					matrix.postScale(scaleWidth, scaleHeight);

				} else if (scaleType == SCALE_CENTER_CROP) {
					// calculate scale and apply
					float scaleWidth = (float) maxBitmapWidth / width;
					float scaleHeight = (float) maxBitmapHeight / height;

					// The larger factor makes the scaled image cover both bounds. For 400x200 into
					// 100x100, the factors are 0.25 and 0.5, so the scale is 0.5 and the crop is
					// 200x200 at (100, 0), which scales to 100x100.
					float scale = Math.max(scaleWidth, scaleHeight);
					matrix.postScale(scale, scale);

					// prepare values
					newWidth = (int) (maxBitmapWidth / scale);
					newHeight = (int) (maxBitmapHeight / scale);
					posX = (width - newWidth) / 2;
					posY = (height - newHeight) / 2;

				} else if (width <= maxBitmapWidth && height <= maxBitmapHeight) {
					// A smaller image is kept at its size, and only turned when asked.
					if (degreesRotate == 0) {
						return bm;
					}
				} else if (scaleType == SCALE_CENTER) {
					// prepare values; a side already within the bounds is kept whole
					posX = Math.max(0, (width - maxBitmapWidth) / 2);
					posY = Math.max(0, (height - maxBitmapHeight) / 2);
					newWidth = Math.min(width, maxBitmapWidth);
					newHeight = Math.min(height, maxBitmapHeight);

				} else if (scaleType == SCALE_CENTER_INSIDE) {
					// calculate scale and apply
					float scaleWidth = (float) maxBitmapWidth / width;
					float scaleHeight = (float) maxBitmapHeight / height;
					// The smaller factor keeps the whole image inside the bounds; 400x200 into
					// 100x100 gives a scale of 0.25 and a 100x50 result.
					float scale = Math.min(scaleWidth, scaleHeight);
					matrix.postScale(scale, scale);
				}

				// Rotation comes after scaling, so at 90 or 270 degrees the result's width and
				// height are swapped relative to the bounds.
				if (degreesRotate != 0) {
					matrix.postRotate(degreesRotate);
				}

				// For a small image with a rotation, the matrix holds only the rotation and the
				// whole bitmap is used.
				Bitmap resizedBitmap = Bitmap.createBitmap(bm, posX, posY, newWidth, newHeight, matrix, true);
				bm.recycle();
				bm = resizedBitmap;
			}
		}

		return bm;
	}

	public static final Bitmap resizeForBounds(final ContentResolver cr, final Uri uri, final int maxBitmapWidth, final int maxBitmapHeight, final int scaleType) throws IOException {
		return resizeForBoundsAndRotate(cr, uri, maxBitmapWidth, maxBitmapHeight, scaleType, 0);
	}

	public static final Bitmap resizeForBoundsAndRotate(final ContentResolver cr, final Uri uri, final int maxBitmapWidth, final int maxBitmapHeight, final int scaleType, final int degreesRotate) throws IOException {

		// Bounds below 1 are rejected before any loading, because the sample size calculation
		// divides by them.
		if (maxBitmapWidth < 1 || maxBitmapHeight < 1) {
			throw new IOException("Desired bounds must be > 0");
		}

		/**
		 * Loading an image at its original raw size and then manually sizing it is not very effecient on the heap
		 */
		Bitmap bitmap;
		// SCALE_CENTER crops at original scale, so it decodes the full image; the other types
		// decode at a sample size and are then scaled exactly.
		if (scaleType == SCALE_CENTER) {
			bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
		} else {
			bitmap = getBySampleSize(cr, uri, maxBitmapWidth, maxBitmapHeight);
		}

		if (bitmap == null) {
			throw new IOException("Unable load image from storage for uri: " + uri.toString());
		}

		return resizeForBoundsAndRotate(bitmap, maxBitmapWidth, maxBitmapHeight, scaleType, degreesRotate);
	}

	@SuppressLint("NewApi")
	public static final Bitmap getBySampleSize(final ContentResolver cr, final Uri uri, final int maxBitmapWidth, final int maxBitmapHeight) throws FileNotFoundException, IOException {

		// The descriptor has passed a bounds check in getParcelFileDescriptor, and this method
		// closes it in the finally block after decoding.
		ParcelFileDescriptor pfd = getParcelFileDescriptor(cr, uri);
		if (pfd == null) {
			throw new IOException("Can't decode bounds for file at uri: " + uri.toString());
		}

		FileDescriptor fd = pfd.getFileDescriptor();

		if (fd == null) {
			throw new IOException("Can't decode bounds for file at uri: " + uri.toString());
		}

		final BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fd, null, bounds);

		// find sample size and decode
		int widthScale = (int) Math.floor(((float) bounds.outWidth / maxBitmapWidth));
		int heightScale = (int) Math.floor(((float) bounds.outHeight / maxBitmapHeight));
		bounds.inSampleSize = Math.max(widthScale, heightScale);

		Bitmap bitmap;
		try {
			// A sample size of 0 or 1 gives no reduction, so the image is loaded at full size
			// through MediaStore instead.
			if (bounds.inSampleSize > 1) {
				bounds.inJustDecodeBounds = false;
				bounds.inDither = false;
				bounds.inPurgeable = true;
				bounds.inInputShareable = true;
				bounds.inScaled = false;
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
					bounds.inPreferQualityOverSpeed = true;
				}
				bounds.inPreferredConfig = Bitmap.Config.ARGB_8888;
				bitmap = BitmapFactory.decodeFileDescriptor(fd, null, bounds);
			} else {
				bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
			}
		} finally {
			// Don't forget to close file descriptor
			IOUtil.closePFDSilently(pfd);
		}

		return bitmap;
	}

	/**
	 * This method implies that your pfd will be closed manually outside. After you finish with it
	 * of course.
	 *
	 * @param cr
	 * @param uri
	 * @return
	 */
	public static final ParcelFileDescriptor getParcelFileDescriptor(final ContentResolver cr, final Uri uri) {
		ParcelFileDescriptor pfd = null;
		boolean valid = false;
		final BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		try {
			// A failure to open through the resolver is swallowed. The descriptor is then checked
			// by decoding its bounds, and an outWidth or outHeight of -1 marks it as unreadable.
			pfd = cr.openFileDescriptor(uri, "r");
		} catch (Exception e) {

		}
		if (pfd != null) {
			final FileDescriptor fd = pfd.getFileDescriptor();
			BitmapFactory.decodeFileDescriptor(fd, null, bounds);
			if (!bounds.mCancel && bounds.outWidth != -1 && bounds.outHeight != -1) {
				// everything is ok
				valid = true;
			}
		}

		// Only a file URI gets a second try. The scheme prefix is stripped to get a path, and the
		// file is opened read-only if it exists; for other schemes the result is null.
		if (!valid) {
			// first approach for reading bitmap failed. Trying file approach

			// release previous pfd
			if (pfd != null) {
				IOUtil.closePFDSilently(pfd);
				pfd = null;
			}

			if (uri.getScheme().equals("file")) {
				String filePath = uri.toString().replaceFirst("file://", "");
				File file = new File(filePath);
				if (file.exists()) {
					try {
						pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
					} catch (Exception e) {

					}
					if (pfd != null) {
						pfd.getFileDescriptor();
					}
				}
			}
		}

		return pfd;
	}

	@SuppressLint("NewApi")
	public static final Bitmap getBySampleSize(final InputStream imageStream, final int maxBitmapWidth, final int maxBitmapHeight) throws FileNotFoundException, IOException {
		// The position is saved before the bounds pass reads the stream, so reset(mark) can rewind
		// to the image start for the full decode; 1024 * 64 is 65536 bytes.
		final MarkableInputStream mstream = new MarkableInputStream(imageStream);
		final long mark = mstream.savePosition(1024 * 64); // content around 64kb

		// determine the bounds first
		final BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(mstream, null, bounds);
		// Unlike the URI overload, an undecodable header throws here.
		if (bounds.mCancel || bounds.outWidth == -1 || bounds.outHeight == -1) {
			throw new IOException("Can't decode bounds for stream");
		}

		// find sample size and decode
		int widthScale = (int) Math.floor(((float) bounds.outWidth / maxBitmapWidth));
		int heightScale = (int) Math.floor(((float) bounds.outHeight / maxBitmapHeight));
		bounds.inSampleSize = Math.max(widthScale, heightScale);

		bounds.inJustDecodeBounds = false;
		bounds.inDither = false;
		bounds.inPurgeable = true;
		bounds.inInputShareable = true;
		bounds.inScaled = false;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			bounds.inPreferQualityOverSpeed = true;
		}
		bounds.inPreferredConfig = Bitmap.Config.ARGB_8888;
		mstream.reset(mark);
		return BitmapFactory.decodeStream(mstream, null, bounds);

	}

	/**
	 * Only the bounds pass runs, so the returned options carry outWidth, outHeight and
	 * outMimeType, and no bitmap is decoded.
	 */
	public static final BitmapFactory.Options decodeBounds(final ContentResolver cr, final Uri uri) throws IOException {
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		final ParcelFileDescriptor pfd = getParcelFileDescriptor(cr, uri);
		if (pfd == null) {
			throw new IOException("Can't decode bounds for uri");
		}
		FileDescriptor fd = pfd.getFileDescriptor();
		if (fd == null) {
			throw new IOException("Can't decode bounds for uri");
		}
		BitmapFactory.decodeFileDescriptor(fd, null, opts);

		IOUtil.closePFDSilently(pfd);

		return opts;
	}

	/**
	 * Makes a rotated copy without filtering; unlike resizeForBoundsAndRotate, this leaves the
	 * source bitmap unrecycled.
	 */
	public static final Bitmap rotate(final Bitmap source, final float degrees) {
		final Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
	}

	/**
	 * Copy contents from rect to rectF
	 *
	 * @param rect
	 * @param rectF
	 */
	public static final void copyToRectF(final Rect rect, final RectF rectF) {
		rectF.left = rect.left;
		rectF.right = rect.right;
		rectF.top = rect.top;
		rectF.bottom = rect.bottom;
	}

	/**
	 * Copy contents from rectF to rect
	 *
	 * @param rect
	 * @param rectF
	 */
	public static final void copyToRect(final Rect rect, final RectF rectF) {
		// Casts truncate toward zero, so 2.7 becomes 2 and -2.7 becomes -2.
		rect.left = (int) rectF.left;
		rect.right = (int) rectF.right;
		rect.top = (int) rectF.top;
		rect.bottom = (int) rectF.bottom;
	}

	private static final String[] ORIENTATION_PROJECTION = {
			MediaStore.Images.ImageColumns.ORIENTATION
	};

	/**
	 * The MediaStore orientation column is read first, and a failure there leaves 0. EXIF is read
	 * only when that gives 0 for a file URI, and a failure there keeps the earlier result.
	 */
	public static final int getImageRotation(final Context context, final Uri uri) {
		int result = 0;
		try {
			// Get raw image rotation
			Cursor c = MediaStore.Images.Media.query(context.getContentResolver(), uri, ORIENTATION_PROJECTION);
			if (c != null && c.moveToFirst()) {
				result = c.getInt(0);
			}
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
		}
		try {
			// Is our bitmap on sd card ?
			if (result == 0 && uri.getScheme().equals("file") && Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
				// uri.getPath() gives the decoded path. If it names no existing file, the raw URI
				// text without its scheme prefix is tried instead.
				String filePath = uri.getPath();
				File file = new File(filePath);
				if (!file.exists() || file.isDirectory()) {
					filePath = uri.toString().replaceFirst("file://", "");
				}
				file = new File(filePath);
				if (file.exists()) {
					// Well it's ok, get exif degrees
					ExifInterface exif = new ExifInterface(filePath);
					int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

					// EXIF values other than the three plain rotations, such as mirrored
					// orientations, leave the result at 0.
					switch (exifOrientation) {
						case ExifInterface.ORIENTATION_ROTATE_90:
							result = 90;
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							result = 180;
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							result = 270;
							break;
					}

				}
			}
		} catch (Exception e) {
		}
		return result;
	}

}
