/*
 * Stand-in for Google Play services' AbstractSafeParcelable (not served here): the Parcelable base
 * that safe-parcel classes extend; subclasses write themselves in writeToParcel.
 */
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

public abstract class AbstractSafeParcelable implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
