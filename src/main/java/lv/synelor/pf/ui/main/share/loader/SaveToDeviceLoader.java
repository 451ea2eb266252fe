/*
 * Saves a bitmap as a JPEG in an app-named folder under the shared Pictures directory and asks the
 * media scanner to index it so galleries can list it. The result is the written file, or null when
 * the Pictures directory is unavailable or the file cannot be opened for writing.
 */
package lv.synelor.pf.ui.main.share.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.v4.content.AsyncTaskLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

import lv.synelor.pf.R;
import lv.synelor.tools.util.IOUtil;

public class SaveToDeviceLoader extends AsyncTaskLoader<File> {

    private final Bitmap mImage;

    public SaveToDeviceLoader(Context context, Bitmap image) {
        super(context);
        mImage = image;
    }

    @Override
    public File loadInBackground() {
        File directory = buildStorageFile();
        if (directory != null) {
            // The mkdirs result is ignored; if the folder cannot be created, opening the stream
            // fails with FileNotFoundException and the loader returns null.
            directory.mkdirs();
            String filename;
            try {
                // Names have one-second resolution, so two saves within the same second get the
                // same name and the second overwrites the first file.
                filename = buildFileName();
                File imageFile = new File(directory.getAbsolutePath() + File.separator + filename);
                FileOutputStream fos = new FileOutputStream(imageFile);
                mImage.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                IOUtil.closeSilently(fos);

                // Runs asynchronously. The null MIME type lets the scanner infer the type from the
                // .jpg extension, and the null callback means completion is not reported.
                MediaScannerConnection.scanFile(getContext(), new String[]{imageFile.toString()}, null, null);
                return imageFile;

            } catch (FileNotFoundException e) {
            }
        }
        return null;
    }

    private File buildStorageFile() {
        File file = null;
        File picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (picDir != null) {
            // The folder name comes from the app_name string resource, so it follows that
            // resource's localized value.
            file = new File(picDir.getAbsolutePath() + File.separator + getContext().getString(R.string.app_name) + File.separator);
        }
        return file;
    }

    /**
     * Fields are appended without separators, each but the year padded to two digits, so names of
     * different dates differ. Calendar.MONTH is zero-based, so 1 is added and January appends 01.
     */
    private String buildFileName() {
        StringBuilder filenameBuilder = new StringBuilder();
        Calendar calendar = Calendar.getInstance();
        filenameBuilder.append("IMG_")
                .append(calendar.get(Calendar.YEAR))
                .append(String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1))
                .append(String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH)))
                .append("_")
                .append(String.format(Locale.US, "%02d", calendar.get(Calendar.HOUR_OF_DAY)))
                .append(String.format(Locale.US, "%02d", calendar.get(Calendar.MINUTE)))
                .append(String.format(Locale.US, "%02d", calendar.get(Calendar.SECOND)))
                .append(".jpg");
        return filenameBuilder.toString();
    }

}
