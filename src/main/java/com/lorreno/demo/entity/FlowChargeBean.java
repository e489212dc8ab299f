/*
 * Serializable record of a phone's plan and usage data, all strings except the int
 * currentRatePlan.
 */
package com.lorreno.demo.entity;

public class FlowChargeBean extends BaseBean {

    public String phone;
    public String buyDate;
    public String expectDate;
    public String cycleDate;
    public String dataSurplus;
    public String ratePlan;
    public int currentRatePlan;
    public String dataUsage;
    public String residualRate;
}
