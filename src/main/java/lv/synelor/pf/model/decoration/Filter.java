/*
 * A Decoration whose type string is "filter", built either from the collection file or from a
 * parcel through CREATOR.
 */
package lv.synelor.pf.model.decoration;

import android.os.Parcel;
import android.os.Parcelable;

public class Filter extends Decoration {

    public static final String TYPE = "filter";

    /**
     * Built-in filters from the collection file: always free and local.
     */
    public Filter(String packId, int index, String name) {
        super(packId, index, name, true, true);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * Reached only through CREATOR; the Decoration(Parcel) constructor reads the fields.
     */
    private Filter(Parcel in) {
        super(in);
    }

    /**
     * Android looks this public static field up by name to rebuild a Filter from a parcel.
     */
    public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
        public Filter createFromParcel(Parcel source) {
            return new Filter(source);
        }

        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };
}
