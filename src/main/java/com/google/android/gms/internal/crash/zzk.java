package com.google.android.gms.internal.crash;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import unnamed.StringPairCreator;
import unnamed.SafeParcelWriter;

public final class zzk extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzk> CREATOR = new StringPairCreator();
    private String a;
    private String b;

    public zzk(String a, String b) {
        this.a = a;
        this.b = b;
    }


    /**
     * Writes the object fields to the parcel
     *
     * @param out   The parcel to which the object is written
     * @param flags Additional flags about how the object should be written
     */
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // Fields must be written between the header calls; finishing with beginPos records the
        // object's length. Ids 2 and 3 tag the two strings, and the CREATOR must read the same
        // ids.
        int beginPos = SafeParcelWriter.beginObjectHeader(out);

        SafeParcelWriter.writeString(out, 2, this.a, false);
        SafeParcelWriter.writeString(out, 3, this.b, false);

        SafeParcelWriter.finishObjectHeader(out, beginPos);
    }
}
