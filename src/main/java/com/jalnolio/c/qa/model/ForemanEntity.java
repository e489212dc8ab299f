/*
 * A plain holder of fourteen public String fields for one person record. Fields such as year_num
 * and contract_last_month are Strings, so any numeric use needs parsing first.
 */
package com.jalnolio.c.qa.model;

public class ForemanEntity {

    public String chief_id;
    public String name;
    public String level;
    public String ranks;
    public String star;
    public String star_type;
    public String star_detail;
    public String tags;
    public String promise;
    public String contract_last_month;
    public String year_num;
    public String verify;
    public String pic_url;
    public String update_time;

}
