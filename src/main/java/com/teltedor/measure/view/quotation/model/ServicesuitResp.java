/*
 * Response carrying servicesuit as a raw string; ServiceSuit pairs a room type with service
 * strings.
 */
package com.teltedor.measure.view.quotation.model;

import java.io.Serializable;

public class ServicesuitResp implements Serializable{
    public String servicesuit;                  //服务套餐

    public static class ServiceSuit{
        public String room_type;
        public String[] services;
    }
}
