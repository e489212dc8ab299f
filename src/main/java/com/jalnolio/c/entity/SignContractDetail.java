/*
 * Serializable detail of a signed contract, with owner and engineering info held in the nested
 * classes below, chief info, and payment terms split into a first payment, service fee and stage
 * amount lists, work money and single fee items.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;
import java.util.List;

public class SignContractDetail implements Serializable {

    public String contract_id;
    public String contract_details_url;
    public OwnerInfoBean owner_info;
    public EngineeringInfoBean engineering_info;
    public OrderChief chief_info;
    public FirstPayment first_payment;
    public List<MoneyTermContent> service_fee;
    public List<MoneyTermContent> contract_money_stage;
    public ContractWorkMoney contract_work_money;
    public MoneyTermContent jianli_fee;
    public MoneyTermContent room_service;
    public int __version;

    /**
     * Being static, this nested class can be created without a SignContractDetail instance.
     */
    public static class OwnerInfoBean {
        public String identityid;
        public String avatar;
        public String owner_name;
        public String owner_mobile;
    }

    public static class EngineeringInfoBean {
        public String address;
        public String building_area;
        public String decoration_style;
        public String time_limit;
    }
}
