/*
 * Measure-stage node: design server flag, dissatisfied flag, avatars, addresses, contract
 * template, schedule, platform link and lists, empty-data state and orders.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class NodeMeasure {
    private String design_server;//是否支持设计方案
    public int dissatisfied;//是否展示不满意接口
    public AvatarList avatar_list;
    public List<DecorationAddress> address_list;

    public String contract_tpl;
    public int now_schedule;
    public String platform_link;
    public int empty_data_status;//空数据状态
    public String empty_data_desc;

    public List<Order> order_list;
    public List<DecorationPlatformSet> platform_list;

    /**
     * design_server is private and has no setter, so code outside the class can only read it
     * through this getter.
     */
    public String getDesign_server() {
        return design_server;
    }
}
