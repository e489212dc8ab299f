/*
 * Serializable auxiliary cost line: info text, labor, price and hydropower amounts kept as
 * strings, and accessories text.
 */
package com.jalnolio.c.entity;

import java.io.Serializable;

public class MinorStuff implements Serializable {
    public String info;//#":"拆除、垃圾清运、车辆费、搬运费、税费。",
    public String labor_cost;//#":"0.00",
    public String price;//#":"0.00",
    public String hydropower;//#":"0.00",
    public String accessories;//#":"无"
}
