/*
 * Holds fixed HTTP addresses as public static constants for web pages and a captcha API request.
 */
package com.jalnolio.c;

public class UrlConfig {
    public static final String ACTIVITY_URL = "http://mobile.homedecor.example/Activity";
    public static final String LICENSE_URL = "http://api.homedecor.example/Home/Apply/license.html";
    public static final String DESIGNS_URL = "http://mobile.homedecor.example/Designs";

    public static final String SERVICEINTRO_URL = "http://mobile.homedecor.example/ServiceIntro/index.html";

    /**
     * Ends with an empty session_id query value, so the session id must be appended directly to
     * this string before it is requested.
     */
    public static final String SINA_CAPTCHA_URL = "http://api.homedecor.example/Api/User/captcha.html?session_id=";

}
