/*
 * Completion-stage node combining addresses, dynamic filters and entries, plan views, empty-data
 * status, contract, order, quota and design ids, chief details, schedule, share data and gauge
 * state.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class NodeCompletion {
    public String house_num;
    public List<DecorationAddress> address_list;
    public List<DynamicFilter> dynamic_filter;
    public String measure_id;
    public List<NodeDynamic> dynamic_list;
    public String view_plan;
    public String view_afw_plan;
    public int empty_data_status;//空数据状态
    public String empty_data_desc;
    public int contract_id;//合同id
    public String contract_sn;
    public String contract_tpl;
    public int order_id;//订单id
    public int quota_id;
    public int quota_type;//报价类型
    public int design_id;//设计方案id
    public String chief_id;//管家id
    public String chief_name;//	管家姓名
    public String chief_mobile;
    public String pic_url;//管家头像

    public int now_schedule;//现在的进度
    public String share_url;
    public String share_desc;
    public String contract_detail_link;

    /**
     * gauge_id is a long here but an int in NodeContract, so copying it between the two needs a
     * cast.
     */
    public long gauge_id;
    public int gauge_status;//合同按钮的状态
    public String afw_quota_id;
    public String owner_tel;
}
