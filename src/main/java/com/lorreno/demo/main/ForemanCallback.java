/*
 * Singleton, created on first access, that holds at most one FlowCallback for charge-button and
 * notification clicks. Setting a callback replaces the previous one, removeCallbacks clears it,
 * and getFlowClick returns null until one is set.
 */
package com.lorreno.demo.main;

public class ForemanCallback {
    private FlowCallback chargeFlowClick;
    private static ForemanCallback instance;

    private ForemanCallback() {

    }

    public static ForemanCallback getInstance() {
        if (instance == null) {
            instance = new ForemanCallback();
        }
        return instance;
    }

    public interface FlowCallback {
        void onChargeBtnClick(String type, String group, int id);

        void onNotificationClick(String title, String msg);
    }

    public FlowCallback getFlowClick() {
        return chargeFlowClick;
    }

    public void setFlowCallback(FlowCallback chargeFlowClick) {
        this.chargeFlowClick = chargeFlowClick;
    }

    public void removeCallbacks(){
        chargeFlowClick = null;
    }

}
