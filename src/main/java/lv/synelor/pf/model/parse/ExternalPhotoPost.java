/*
 * Holds one photo post (description, three sizes of ExternalPhoto, a blocked flag, a flag count, a
 * posting time and source identifiers) as a plain bean that can travel through an Android Parcel.
 * A Parcel is read back by position, so writeToParcel and readFromParcel must handle the fields in
 * the same order. CREATOR builds an empty instance and fills it through readFromParcel.
 */
package lv.synelor.pf.model.parse;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("SpellCheckingInspection")
public class ExternalPhotoPost implements Parcelable {
    private String objectId;
    private String description;
    private ExternalPhoto photoThumb;
    private ExternalPhoto photoStandard;
    private ExternalPhoto photoHigh;
    private boolean blocked;
    private int flagsCount;
    private long postedAt;
    private String sourceId;
    private int sourceType;
    private String sourceUserId;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ExternalPhoto getPhotoThumb() {
        return photoThumb;
    }

    public void setPhotoThumb(ExternalPhoto photoThumb) {
        this.photoThumb = photoThumb;
    }

    public ExternalPhoto getPhotoStandard() {
        return photoStandard;
    }

    public void setPhotoStandard(ExternalPhoto photoStandard) {
        this.photoStandard = photoStandard;
    }

    public ExternalPhoto getPhotoHigh() {
        return photoHigh;
    }

    public void setPhotoHigh(ExternalPhoto photoHigh) {
        this.photoHigh = photoHigh;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public int getFlagsCount() {
        return flagsCount;
    }

    public void setFlagsCount(int flagsCount) {
        this.flagsCount = flagsCount;
    }

    public long getPostedAt() {
        return postedAt;
    }

    public void setPostedAt(long postedAt) {
        this.postedAt = postedAt;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceUserId() {
        return sourceUserId;
    }

    public void setSourceUserId(String sourceUserId) {
        this.sourceUserId = sourceUserId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(description);
        // The nested photos are written with flags 0 and may be null, in which case readParcelable
        // later returns null for that slot.
        dest.writeParcelable(photoThumb, 0);
        dest.writeParcelable(photoStandard, 0);
        dest.writeParcelable(photoHigh, 0);
        // Parcel is given the boolean as a byte, 1 or 0; readFromParcel turns only a 1 back into
        // true.
        dest.writeByte((byte) (blocked ? 1 : 0));
        dest.writeInt(flagsCount);
        dest.writeLong(postedAt);

        // The source fields come after the post fields; a new field must go at the same position
        // here and in readFromParcel, or every later read is shifted.
        dest.writeString(sourceId);
        dest.writeInt(sourceType);
        dest.writeString(sourceUserId);
    }

    public static final Creator<ExternalPhotoPost> CREATOR = new Creator<ExternalPhotoPost>() {
        @Override
        public ExternalPhotoPost createFromParcel(Parcel source) {
            // The default constructor leaves every field at its default until readFromParcel fills
            // it.
            ExternalPhotoPost photoPost = new ExternalPhotoPost();
            photoPost.readFromParcel(source);
            return photoPost;
        }

        @Override
        public ExternalPhotoPost[] newArray(int size) {
            return new ExternalPhotoPost[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a mismatch would give each
     * later field the bytes of another field.
     */
    public void readFromParcel(Parcel src) {
        objectId = src.readString();
        description = src.readString();
        // ExternalPhoto's class loader is passed so the Parcel can find the CREATOR of the nested
        // type.
        photoThumb = src.readParcelable(ExternalPhoto.class.getClassLoader());
        photoStandard = src.readParcelable(ExternalPhoto.class.getClassLoader());
        photoHigh = src.readParcelable(ExternalPhoto.class.getClassLoader());
        blocked = src.readByte() == 1;
        flagsCount = src.readInt();
        postedAt = src.readLong();

        sourceId = src.readString();
        sourceType = src.readInt();
        sourceUserId = src.readString();
    }
}
