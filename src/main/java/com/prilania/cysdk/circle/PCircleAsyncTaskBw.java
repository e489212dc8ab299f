/*
 * Task that does no background work and delivers a null Pair to the owner's onResult on the main
 * thread; the tag string is stored alongside.
 */
package com.prilania.cysdk.circle;

import android.os.AsyncTask;
import android.util.Pair;

class PCircleAsyncTaskBw extends AsyncTask<Void, Void, Pair> {

    private String tag ;

    private PCircleClassBv owner ;

    PCircleAsyncTaskBw(PCircleClassBv own ,String tags){
        tag = tags ;
        owner = own ;
    }

    @Override
    protected Pair doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Pair pair) {
        owner.onResult(pair) ;
    }
}
