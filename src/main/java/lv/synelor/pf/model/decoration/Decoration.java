/*
 * Base model for one decoration item, identified by its pack id and its index within that pack,
 * with a display name and free and local flags. Subclasses supply getType and a Parcelable
 * CREATOR. Their parcel constructors call this base constructor first and then read their own
 * extra fields.
 */
package lv.synelor.pf.model.decoration;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

@SuppressLint("ParcelCreator")
public abstract class Decoration implements Parcelable, Serializable {

    private String mPackId;
    private int mIndex;
    private String mName;
    private boolean mFree = true;
    private boolean mLocal;

    public abstract String getType();

    protected Decoration(String packId, int index, String name, boolean free, boolean local) {
    	mPackId = packId;
        mIndex = index;
        mName = name;
        mFree = free;
        mLocal = local;
    }
    
    public String getPackId() {
    	return mPackId;
    }
    
    public int getIndex() {
        return mIndex;
    }

    public String getName() {
        return mName;
    }

    public boolean isFree() {
        return mFree;
    }

    public boolean isLocal() {
        return mLocal;
    }
    
    /**
     * Two decorations are equal when index and pack id match. Name and flags are ignored, and the
     * subclass is not compared, since the check only requires any Decoration.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof Decoration) {
        	Decoration decoration = (Decoration) o;
            if (decoration.getIndex() == mIndex 
            		&& decoration.getPackId() .equals(mPackId)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
    	// Builds the key from the same two fields that equals uses, so equal decorations hash
    	// alike; for example, pack "abc" with index 3 gives "pabcd3".
    	String hash = "p" + mPackId + "d" + mIndex;
        return hash.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mPackId);
        dest.writeInt(this.mIndex);
        dest.writeString(this.mName);
        dest.writeByte(this.mFree ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mLocal ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the order writeToParcel writes: pack id, index, name, then the two flag
     * bytes, where any nonzero byte means true.
     */
    public Decoration(Parcel in) {
        this.mPackId = in.readString();
        this.mIndex = in.readInt();
        this.mName = in.readString();
        this.mFree = in.readByte() != 0;
        this.mLocal = in.readByte() != 0;
    }

}
