/*
 * A Decoration whose type string is "frame", built either from the collection file or from a
 * parcel through CREATOR.
 */
package lv.synelor.pf.model.decoration;

import android.os.Parcel;
import android.os.Parcelable;

public class Frame extends Decoration {

    public static final String TYPE = "frame";

    /**
     * Built-in frames from the collection file: always free and local.
     */
    public Frame(String packId, int index, String name) {
        super(packId, index, name, true, true);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * Reached only through CREATOR; the Decoration(Parcel) constructor reads the fields.
     */
    private Frame(Parcel in) {
        super(in);
    }

    /**
     * Android looks this public static field up by name to rebuild a Frame from a parcel.
     */
    public static final Parcelable.Creator<Frame> CREATOR = new Parcelable.Creator<Frame>() {
        public Frame createFromParcel(Parcel source) {
            return new Frame(source);
        }

        public Frame[] newArray(int size) {
            return new Frame[size];
        }
    };
}
