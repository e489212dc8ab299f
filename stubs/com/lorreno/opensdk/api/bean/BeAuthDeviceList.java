/*
 * Stand-in for the camera-cloud SDK's (com.lorreno.opensdk, not served) reply bean of the same name:
 * only the fields the app reads. Business fills it from the cloud stand-in's JSON reply.
 */
package com.lorreno.opensdk.api.bean;

import java.util.List;

public class BeAuthDeviceList {
    public static class Response {
        public ResponseData data;
    }

    public static class ResponseData {
        public List<DevicesElement> devices;

        public static class DevicesElement {
            public String deviceId;
            public int channelId;
            public String ability;
            public String name;
            public int status;
            public String channelPicUrl;
        }
    }
}
