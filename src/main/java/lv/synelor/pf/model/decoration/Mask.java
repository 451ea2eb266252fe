/*
 * Decoration that is always created as free, whatever the caller passes, and reports its simple
 * class name as its type.
 */
package lv.synelor.pf.model.decoration;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Mask extends Decoration implements Serializable {

	/**
	 * Resolves to "Mask" from the class name, so renaming the class changes the type string.
	 */
	public static final String TYPE = Mask.class.getSimpleName();

	public Mask(String packId, int index, String name, boolean local) {
		super(packId, index, name, true, local);
	}

	@Override
	public String getType() {
		return TYPE;
	}

	private Mask(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<Mask> CREATOR = new Parcelable.Creator<Mask>() {
		public Mask createFromParcel(Parcel source) {
			return new Mask(source);
		}

		public Mask[] newArray(int size) {
			return new Mask[size];
		}
	};

}
