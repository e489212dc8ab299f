/*
 * Plain holder pairing a last visited URL with its time string.
 */
package com.prilania.cysdk.beans;

public class H5Page {

    public String lastUrl;
    public String lastTime;

    public H5Page() {

    }

    public H5Page(String url, String time) {
        lastUrl = url;
        lastTime = time;
    }


}
