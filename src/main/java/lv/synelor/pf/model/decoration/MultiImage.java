/*
 * Holds one image id with small, medium and big variant Uris, and can be both parceled and
 * Java-serialized. Each Uri lives in a transient field next to a string copy, which
 * populateSerializeFields fills from both constructors. After Java deserialization, each getter
 * rebuilds its Uri from the string on first access and caches it.
 */
package lv.synelor.pf.model.decoration;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class MultiImage implements Parcelable, Serializable {

    public static final int IMAGE_SIZE_SMALL = 128;
    public static final int IMAGE_SIZE_MEDIUM = 256;
    public static final int IMAGE_SIZE_BIG = 512;

    private String mId;
    private transient Uri mUrlSmall;
    private transient Uri mUrlMedium;
    private transient Uri mUrlBig;
    
	private String mSerUrlSmall;
	private String mSerUrlMedium;
	private String mSerUrlBig;

    public MultiImage(String id, Uri urlSmall, Uri urlMedium, Uri urlBig) {
        mId = id;
        mUrlSmall = urlSmall;
        mUrlMedium = urlMedium;
        mUrlBig = urlBig;
        populateSerializeFields();
    }

    public String getId() {
        return mId;
    }

    public Uri getUrlSmall() {
    	// A null string copy, as with a variant that was never set, leaves the result null.
    	if(mUrlSmall == null && !TextUtils.isEmpty(mSerUrlSmall)){
    		mUrlSmall = Uri.parse(mSerUrlSmall);
    	}
        return mUrlSmall;
    }

    public Uri getUrlMedium() {
    	if(mUrlMedium == null && !TextUtils.isEmpty(mSerUrlMedium)){
    		mUrlMedium = Uri.parse(mSerUrlMedium);
    	}
        return mUrlMedium;
    }

    public Uri getUrlBig() {
    	if(mUrlBig == null && !TextUtils.isEmpty(mSerUrlBig)){
    		mUrlBig = Uri.parse(mSerUrlBig);
    	}
        return mUrlBig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        // Only the id and the Uris are written; the string copies are recomputed on read instead
        // of being parceled.
        dest.writeParcelable(this.mUrlSmall, 0);
        dest.writeParcelable(this.mUrlMedium, 0);
        dest.writeParcelable(this.mUrlBig, 0);
    }

    private MultiImage(Parcel in) {
        this.mId = in.readString();
        this.mUrlSmall = in.readParcelable(Uri.class.getClassLoader());
        this.mUrlMedium = in.readParcelable(Uri.class.getClassLoader());
        this.mUrlBig = in.readParcelable(Uri.class.getClassLoader());
        // Without this call, an unparceled image later sent through Java serialization would lose
        // all three URLs.
        populateSerializeFields();
    }

    public static final Parcelable.Creator<MultiImage> CREATOR = new Parcelable.Creator<MultiImage>() {
        public MultiImage createFromParcel(Parcel source) {
            return new MultiImage(source);
        }

        public MultiImage[] newArray(int size) {
            return new MultiImage[size];
        }
    };
    
    /**
     * Copies only non-null Uris, so a missing variant keeps a null string and its getter returns
     * null.
     */
    private void populateSerializeFields(){
    	if(mUrlSmall != null){
    		mSerUrlSmall = mUrlSmall.toString();
    	}
    	if(mUrlMedium != null){
    		mSerUrlMedium = mUrlMedium.toString();
    	}
    	if(mUrlBig != null){
    		mSerUrlBig = mUrlBig.toString();
    	}
    }
}
