/*
 * Holds two lists of ads, banner and paster, each entry an image string and a link string, all
 * serializable through BaseBean.
 */
package com.lorreno.demo.entity;

import java.util.ArrayList;

public class ADBean extends BaseBean {

    public ArrayList<BannerAdBean> bannerAd;
    public ArrayList<PasterAdBean> pasterAd;

    public static class BannerAdBean extends BaseBean {
        public String url;
        public String img;
    }

    public static class PasterAdBean extends BaseBean {
        public String url;
        public String img;
    }
}
