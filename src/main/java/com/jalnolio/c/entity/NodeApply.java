/*
 * Apply-stage node: current schedule, Order list, avatars, and empty-data status with its
 * description.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class NodeApply  {
    public int now_schedule;
    public List<Order> order_list;
    public AvatarList avatar_list;
    public int empty_data_status;
    public String empty_data_desc;
}
