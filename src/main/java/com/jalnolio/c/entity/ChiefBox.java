/*
 * A chief list with a reason and a count, plus a cart count.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class ChiefBox {

    // 上级(购物车)请求工长数据
    public String reason;
    public int count;
    public List<ChiefInfo> chief_list;

    // 下级订单明细
    public int cart_num;

}
