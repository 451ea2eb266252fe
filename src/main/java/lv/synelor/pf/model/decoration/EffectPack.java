/*
 * Pack of Effect items with the type name "effectpack", built from a parcel through a private
 * constructor that CREATOR exposes.
 */
package lv.synelor.pf.model.decoration;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EffectPack extends DecorationsPack<Effect> {

    public static final String TYPE = "effectpack";
    
    public EffectPack(String id, String packId, String name, int count, MultiImage image,
            Uri url, ArrayList<Effect> decorations, boolean local, String marketId, 
            boolean shareToDownload,	boolean showAdToDownload) {
        super(id, packId, name, count, image, url, decorations, local, marketId, 
        		shareToDownload, showAdToDownload);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * Always uses the pack id and skips the legacy numeric id lookup that the base class would try
     * first.
     */
    @Override
    public String getStoragePath() {
        return getPackId();
    }
    
    

	/**
	 * All fields come from the base parcel constructor, because this class adds none of its own.
	 */
	private EffectPack(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<EffectPack> CREATOR = new Parcelable.Creator<EffectPack>() {
        public EffectPack createFromParcel(Parcel source) {
            return new EffectPack(source);
        }

        public EffectPack[] newArray(int size) {
            return new EffectPack[size];
        }
    };
}
