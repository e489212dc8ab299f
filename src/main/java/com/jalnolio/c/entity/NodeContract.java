/*
 * Contract-stage node: pending payment, contract lines, work money terms, fees, addresses, first
 * payment, ids, schedule, dynamics, plan views, gauge state, share link and payment link
 * parameters.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class NodeContract {
    public String contract_pending_payment;
    public String contract_pay_desc;
    public String measure_id;
    public int contract_node;
    public String chief_id;
    public String chief_name;
    public String pic_url;
    public int contract_id;
    public List<ContractLine> contract_line;
    public ContractWorkMoney contract_work_money;
    /**
     * jianli_fee, room_service and the service_fee entries are MoneyTermContent, so
     * getServiceParams and getContractPayMentTerm can convert them.
     */
    public MoneyTermContent jianli_fee;

    public List<DecorationAddress> address_list;
    public FirstPayment first_payment;
    public List<MoneyTermContent> service_fee;
    public MoneyTermContent room_service;

    public String contract_desc;
    public String contract_sn;
    public String owner_id;
    public String owner_tel;
    public int order_id;
    public String house_num;
    public int quota_type;
    public int quota_id;
    public int conceal;
    public int now_schedule;
    public String contract_detail_link;
    public List<DynamicFilter> dynamic_filter;
    public List<NodeDynamic> dynamic_list;

    public String view_afw_plan;
    public String view_plan;

    public int gauge_status;
    public int gauge_id;
    public int design_id;
    public String afw_quota_id;
    public String chief_mobile;

    public String share_url;

    public String empty_data_desc;
    public int empty_data_status;

    /**
     * Declared as Object, so whatever value it holds must be checked with instanceof before use.
     */
    public Object pay_link_params;
}
