/*
 * Serializable wrapper whose only field is an untyped Object pay_link_params.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

public class PayLinkParams implements Serializable {
    public Object pay_link_params;
}
