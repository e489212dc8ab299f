/*
 * Serializable record of one chief on an order: contact, lock and status fields, measure, quota,
 * design, gauge and contract ids, plan and payment links, chat id and flags. toString renders
 * every field, with string values in single quotes.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

public class OrderChief implements Serializable {
    /**
     * chief_id, design_id, quota_id, contract_id and rating_id are ints, while measure_id,
     * afw_quota_id and contract_copy_id are strings, so compare each kind accordingly.
     */
    public int chief_id;
    public String pic_url;
    public int chief_lock;
    public String chief_mobile;
    public String name;//":"项目经理",
    public String chief_name;
    public String chief_order_status;//":"",

    public String measure_desc_status;
    public String measure_desc_attach;
    public String quota_desc_status;

    public String complete_desc;

    public String measure_id;
    public int design_id;
    public int quota_id;
    public int quota_type;

    public String view_plan;
    public String loan_link;
    public int rating_id;
    public boolean contract_payment;
    public int is_changes;

    /**
     * gauge_id is a long here, matching NodeCompletion but not NodeContract, where it is an int.
     */
    public long gauge_id;
    public String house_num;
    public int gauge_status;
    public int chief_status;
    /**
     * Typed as Object, so Java serialization of this class succeeds only when the held value is
     * null or is itself Serializable.
     */
    public Object pay_link_params;
    public boolean urging;
    public String afw_quota_id;
    public String contract_copy_id;
    public String chat_id;
    public int contract_id;
    public String construction_payment_link;
    public String view_afw_plan;
    public String new_quota_desc_status;
    public int is_platform;
    /**
     * Defaults to "0" rather than null, so it reads "0" until something assigns it.
     */
    public String user_identity="0";

    /**
     * Lists all 35 fields, in an order that differs from their declarations, so a new field must
     * be added here by hand. Null strings print as 'null' inside quotes, and pay_link_params uses
     * its own toString.
     */
    @Override
    public String toString() {
        return "OrderChief{" +
                "pic_url='" + pic_url + '\'' +
                ", chief_id=" + chief_id +
                ", chief_lock=" + chief_lock +
                ", chief_mobile='" + chief_mobile + '\'' +
                ", name='" + name + '\'' +
                ", chief_name='" + chief_name + '\'' +
                ", chief_order_status='" + chief_order_status + '\'' +
                ", measure_desc_status='" + measure_desc_status + '\'' +
                ", measure_desc_attach='" + measure_desc_attach + '\'' +
                ", quota_desc_status='" + quota_desc_status + '\'' +
                ", measure_id='" + measure_id + '\'' +
                ", design_id=" + design_id +
                ", quota_id=" + quota_id +
                ", quota_type=" + quota_type +
                ", view_plan='" + view_plan + '\'' +
                ", loan_link='" + loan_link + '\'' +
                ", rating_id=" + rating_id +
                ", is_changes=" + is_changes +
                ", gauge_id=" + gauge_id +
                ", house_num='" + house_num + '\'' +
                ", gauge_status=" + gauge_status +
                ", afw_quota_id='" + afw_quota_id + '\'' +
                ", view_afw_plan='" + view_afw_plan + '\'' +
                ", user_identity='" + user_identity + '\'' +
                ", new_quota_desc_status='" + new_quota_desc_status + '\'' +
                ", chief_status=" + chief_status +
                ", chat_id='" + chat_id + '\'' +
                ", construction_payment_link='" + construction_payment_link + '\'' +
                ", urging=" + urging +
                ", contract_payment=" + contract_payment +
                ", contract_copy_id='" + contract_copy_id + '\'' +
                ", contract_id=" + contract_id +
                ", complete_desc='" + complete_desc + '\'' +
                ", pay_link_params=" + pay_link_params +
                ", is_platform=" + is_platform +
                '}';
    }
}
