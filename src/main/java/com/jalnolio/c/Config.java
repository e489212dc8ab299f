package com.jalnolio.c;

/**
 * App-side switches (the server hosts are in com.jalnolio.common.Config).
 */
public class Config {

    /**
     * The home page's middle advert; its close button clears it for the rest of the run.
     */
    public static boolean ADVERT_HOME_BANNER_SHOW = true;

    /**
     * The foreman detail advert; its close button clears it for the rest of the run.
     */
    public static boolean ADVERT_FOREMAN_DETAIL_SHOW = true;

    public static class User {

        /**
         * Whether the guide shows on every start; otherwise it shows once per version.
         */
        public static boolean isShowGuide() {
            return false;
        }
    }
}
