/*
 * Stand-in for the camera-cloud SDK's (com.lorreno.opensdk, not served) reply bean of the same name:
 * only the fields the app reads. Business fills it from the cloud stand-in's JSON reply.
 */
package com.lorreno.opensdk.api.bean;

public class FrameReverseStatus {
    public static class Response {
        public ResponseData data;
    }

    public static class ResponseData {
        public String direction;
    }
}
