/*
 * Receives a permission request's result: its code, the permissions asked for, and their grant
 * results.
 */
package com.prilania.cysdk.collection.actlifelistener;

import android.support.annotation.NonNull;

public interface ActPermissionListener extends ActListener {
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);


}
