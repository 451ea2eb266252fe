/*
 * Pack of Mask items with the type name "maskpack". It adds no fields, and its storage path
 * follows the base rule: legacy numeric id first, then pack id.
 */
package lv.synelor.pf.model.decoration;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class MaskPack extends DecorationsPack<Mask> implements Serializable {

	public static final String TYPE = "maskpack";

	public MaskPack(String id, String packId, String name, int count,
			MultiImage image, Uri url, ArrayList<Mask> decorations,
			boolean local, String marketId, boolean shareToDownload,
			boolean showAdToDownload) {
		super(id, packId, name, count, image, url, decorations, local, marketId,
				shareToDownload, showAdToDownload);
	}

	@Override
	public String getType() {
		return TYPE;
	}

	/**
	 * Used only by CREATOR; reads everything through the base parcel constructor in its write
	 * order.
	 */
	private MaskPack(Parcel in) {
		super(in);
	}
	
	public static final Parcelable.Creator<MaskPack> CREATOR = new Parcelable.Creator<MaskPack>() {
		public MaskPack createFromParcel(Parcel source) {
			return new MaskPack(source);
		}

		public MaskPack[] newArray(int size) {
			return new MaskPack[size];
		}
	};
}
