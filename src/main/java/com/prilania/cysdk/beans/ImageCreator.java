/*
 * Parcelable.Creator that rebuilds a ScreenshotParcelable from a Parcel through its protected
 * constructor and allocates typed arrays of the requested size.
 */
package com.prilania.cysdk.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageCreator implements Parcelable.Creator<ScreenshotParcelable> {

    @Override
    public ScreenshotParcelable createFromParcel(Parcel source) {
        return new ScreenshotParcelable( source );
    }

    @Override
    public ScreenshotParcelable[] newArray(int size) {
        return new ScreenshotParcelable[size];
    }
}
