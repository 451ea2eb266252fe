/*
 * Holds the URL and pixel size of one photo and carries them across Android parcels; the class has
 * no setters, and CREATOR is the only code here that assigns the fields.
 */
package lv.synelor.pf.model.parse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One size of a post's photo, as the cloud function sends it.
 */
public class ExternalPhoto implements Parcelable {
    private String url;
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order url, width, height must match the reads in createFromParcel; any mismatch
        // reads wrong values.
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<ExternalPhoto> CREATOR = new Creator<ExternalPhoto>() {
        @Override
        public ExternalPhoto createFromParcel(Parcel source) {
            ExternalPhoto photo = new ExternalPhoto();
            photo.url = source.readString();
            photo.width = source.readInt();
            photo.height = source.readInt();
            return photo;
        }

        @Override
        public ExternalPhoto[] newArray(int size) {
            return new ExternalPhoto[size];
        }
    };
}
