/*
 * Groups three config sections: a tip with title, description and phone, watch count and minute
 * limits, and an auth count limit.
 */
package com.lorreno.demo.entity;

public class ConfigBean extends BaseBean {

    public TipBean tip;
    public OverageLimitReachedBean overageLimitReached;
    public OverageLimitAuthBean overageLimitAuth;

    public static class TipBean {
        public String title;
        public String desc;
        public String phone;
    }

    public static class OverageLimitReachedBean {
        public int watchTimes;
        public int watchMinutes;
    }

    public static class OverageLimitAuthBean {
        public int authTimes;
    }
}
