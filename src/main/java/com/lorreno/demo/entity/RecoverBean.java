package com.lorreno.demo.entity;

public class RecoverBean extends BaseBean{

    /**
     * status : 1     0: 未恢复  1恢复成功
     */

    public int status;
}
