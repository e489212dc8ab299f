/*
 * Serializable home page data: a list of banners that starts empty rather than null. Each Banner
 * carries a type, title, link, picture URL and scrambleId.
 */
package com.jalnolio.c.model;

import java.io.Serializable;
import java.util.ArrayList;

public class HomepageInfo implements Serializable {

    public ArrayList<Banner> banners = new ArrayList<>();

    public static class Banner implements Serializable{
        public String type;
        public String title;
        public String link;
        public String scrambleId;
        public String picUrl;
    }
}
