/*
 * Decoration that pairs an item with a GPUFilter value and reports the type "effect".
 */
package lv.synelor.pf.model.decoration;

import android.os.Parcel;
import android.os.Parcelable;

import lv.synelor.pf.ui.main.effect.GPUFilter;

public class Effect extends Decoration {

    public static final String TYPE = "effect";

    private GPUFilter mGPUFilter = GPUFilter.SCREEN_BLEND_FILTER;

    public Effect(String packId, int index, String name, GPUFilter gpuFilter, boolean free, boolean local) {
        super(packId, index, name, free, local);
        mGPUFilter = gpuFilter;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public GPUFilter getGPUFilter() {
        return mGPUFilter;
    }

    public void setGPUFilter(GPUFilter gpuFilter){
    	mGPUFilter = gpuFilter;
    }
    
    /**
     * The filter is stored by its enum ordinal after the base fields, so reordering the GPUFilter
     * constants changes what earlier parcels decode to.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mGPUFilter.ordinal());
    }

    /**
     * The base fields must be read first to match the write order; the trailing int indexes
     * GPUFilter.values(), and an out-of-range value throws.
     */
    public Effect(Parcel in) {
        super(in);
        mGPUFilter = GPUFilter.values()[in.readInt()];
    }

    public static final Parcelable.Creator<Effect> CREATOR = new Parcelable.Creator<Effect>() {
        public Effect createFromParcel(Parcel source) {
            return new Effect(source);
        }

        public Effect[] newArray(int size) {
            return new Effect[size];
        }
    };
}
