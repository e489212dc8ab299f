/*
 * Construction management node with ids, names, titles and an int status mapped to display text.
 */
package com.jalnolio.c.entity;

public class Manage4Construction {
    public int dynamic_id;
    public String dynamic_node;
    public String dynamic_name;
    public int status;
    public String title;
    public String subtitle;
    public String node;

    /**
     * Maps status 1 to 4 onto statusValue[0..3]; any other value, such as 0 or 5, falls back to
     * statusValue[0], the not-started label.
     */
    public String getStatusValue() {
        return status == 1 ? (statusValue[0]) : (status == 2 ? statusValue[1] : (status == 3 ? statusValue[2] : status == 4 ? statusValue[3] : statusValue[0]));
    }

    public static String[] statusValue = new String[]{"未开始", "去验收", "去评价", "已完成"};
}
