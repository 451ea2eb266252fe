/*
 * Generic base for a pack of decorations of one kind, holding its ids, name, item count, preview
 * images, download Uri, the decoration list and flags about how the pack may be obtained. The Uri
 * sits in a transient field with a string copy taken in both constructors, and getUrl reparses
 * that copy lazily after Java deserialization. Equality and hashing use only the pack id. The
 * storage path prefers a legacy numeric id taken from the URL and falls back to the pack id.
 */
package lv.synelor.pf.model.decoration;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressLint("ParcelCreator")
public abstract class DecorationsPack<D extends Decoration> implements Parcelable, Serializable {

    private String mId;
    private String mPackId;
    private String mName;
    private int mCount;
    private MultiImage mImage;
    /**
     * Transient because Uri is not Serializable; mSerUrl keeps its text for Java serialization.
     */
    private transient Uri mUrl;
    private ArrayList<D> mDecorations;
    private boolean mLocal;
    private String mMarketId;
    private boolean mShareToDownload;
    private boolean mShowAdToDownload;
    
	private String mSerUrl;

    public abstract String getType();
    
    protected DecorationsPack(String id, String packId, String name, int count, MultiImage image,
            Uri url, ArrayList<D> decorations, boolean local, String marketId,
            boolean shareToDownload, boolean showAdToDownload) {
        this.mId = id;
    	this.mPackId = packId;
        this.mName = name;
        this.mCount = count;
        this.mImage = image;
        this.mUrl = url;
        this.mDecorations = decorations;
        this.mLocal = local;
        this.mMarketId = marketId;
        this.mShareToDownload = shareToDownload;
        this.mShowAdToDownload = showAdToDownload;
        if(mUrl != null){
			mSerUrl = mUrl.toString();
		}
    }

    public String getId() {
        return mId;
    }
    
    public String getPackId() {
        return mPackId;
    }

    public String getName() {
        return mName;
    }

    public int getCount() {
        return mCount;
    }

    public MultiImage getImage() {
        return mImage;
    }

    public Uri getUrl() {
    	// After Java deserialization mUrl is null, so the first call rebuilds it from the saved
    	// string and caches it; with no saved string the result stays null.
    	if(mUrl == null && !TextUtils.isEmpty(mSerUrl)){
    		mUrl = Uri.parse(mSerUrl);
    	}
        return mUrl;
    }

    public ArrayList<D> getDecorations() {
        return mDecorations;
    }

    public boolean isLocal() {
        return mLocal;
    }

    public String getMarketId() {
        return mMarketId;
    }

    public boolean isShareToDownload() {
        return mShareToDownload;
    }

    public boolean isShowAdToDownload() {
        return mShowAdToDownload;
    }
    
    @Override
    public boolean equals(Object o) {
    	// Only the pack id is compared, so packs of different subclasses that share a pack id are
    	// equal; hashCode below uses the same field.
    	return o != null && o instanceof DecorationsPack
                ? mPackId.equals(((DecorationsPack<?>) o).getPackId())
                : false;
    }

    @Override
    public int hashCode() {
        return mPackId.hashCode();
    }

    /**
     * Returns the URL's last path segment with ".zip" removed when it parses as an integer below
     * 11; for example, ".../7.zip" gives "7" and ".../25.zip" gives null. A missing URL, a missing
     * segment or non-numeric text throws inside the try and also gives null.
     */
    public String getLegacyId() {
        try {
            String legacyId = getUrl() == null ? null :
                    getUrl().getLastPathSegment().replace(".zip","");
            if (Integer.parseInt(legacyId) < 11) {
                return legacyId;
            }
        } catch (Exception e) {}
        return null;
    }

    /**
     * Uses the legacy numeric id when getLegacyId finds one, otherwise the pack id.
     */
    public String getStoragePath() {
        String legacy = getLegacyId();
        return legacy == null ? mPackId : legacy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mPackId);
        dest.writeString(this.mName);
        dest.writeInt(this.mCount);
        dest.writeParcelable(this.mImage, 0);
        dest.writeParcelable(this.mUrl, 0);
        // The decoration list is written with Java serialization rather than as parcelables,
        // relying on Decoration implementing Serializable.
        dest.writeSerializable(this.mDecorations);
        dest.writeByte(this.mLocal ? (byte) 1 : (byte) 0);
        dest.writeString(this.mMarketId);
        dest.writeByte(this.mShareToDownload ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mShowAdToDownload ? (byte) 1 : (byte) 0);
    }

    @SuppressWarnings("unchecked")
	public DecorationsPack(Parcel in) {
    	this.mId = in.readString();
        this.mPackId = in.readString();
        this.mName = in.readString();
        this.mCount = in.readInt();
        this.mImage = in.readParcelable(MultiImage.class.getClassLoader());
        this.mUrl = in.readParcelable(Uri.class.getClassLoader());
        this.mDecorations = (ArrayList<D>) in.readSerializable();
        this.mLocal = in.readByte() != 0;
        this.mMarketId = in.readString();
        this.mShareToDownload = in.readByte() != 0;
        this.mShowAdToDownload = in.readByte() != 0;
        if(mUrl != null){
			mSerUrl = mUrl.toString();
		}
    }

}
