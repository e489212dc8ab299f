/*
 * Holds one public int status plus the public int constants SUCCESS and FAILED, serializable
 * through BaseBean.
 */
package com.lorreno.demo.entity;

public class StatustBean extends BaseBean {

    /**
     * status : 1      恢复或重置 成功返回为0  1为失败
     */
    public final static int SUCCESS = 1 ;
    public final static int FAILED = 1 ;
    public int status;
}
