/*
 * Serializable payment term that can be turned into a ServiceParams or a ContractPayMentTerm.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

public class MoneyTermContent implements Serializable {
    public String desc;
    public String name;
    public String pay_term;
    public String pay_name;
    public double pay_amount;
    public int id;
    public String notify;
    public String value;

    public int able;
    public int checked;
    /**
     * Builds a new ServiceParams from id, name, value, notify, able and checked; desc, pay_term,
     * pay_name and pay_amount are not carried over.
     */
    public ServiceParams getServiceParams(){
        ServiceParams serviceParams=new ServiceParams();
        serviceParams.id=this.id;
        serviceParams.name=this.name;
        serviceParams.value= this.value;
        serviceParams.notify=this.notify;
        serviceParams.able=this.able;
        serviceParams.checked=this.checked;
        return serviceParams;
    }

    /**
     * Builds a new ContractPayMentTerm from name, value and notify only, so id, able, checked and
     * the pay fields are dropped.
     */
    public ContractPayMentTerm getContractPayMentTerm(){
        ContractPayMentTerm payMentTerm=new ContractPayMentTerm();
        payMentTerm.name=this.name;
        payMentTerm.value= this.value;
        payMentTerm.notify=this.notify;
        return payMentTerm;
    }
}
