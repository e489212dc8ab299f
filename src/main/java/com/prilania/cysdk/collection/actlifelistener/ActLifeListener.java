/*
 * Callbacks for each Activity lifecycle stage; onCreate receives the saved-state Bundle, and the
 * interface is one kind of ActListener.
 */
package com.prilania.cysdk.collection.actlifelistener;

import android.os.Bundle;

public interface ActLifeListener extends ActListener {


    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onStart();


    public abstract void onResume();

    public abstract void onStop();


    public abstract void onPause();


    public abstract void onDestroy();


}
