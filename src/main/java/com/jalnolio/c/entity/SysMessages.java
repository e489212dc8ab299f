/*
 * Wraps the list of system messages in msg_list.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class SysMessages {
    public List<SysMessage> msg_list;
}
