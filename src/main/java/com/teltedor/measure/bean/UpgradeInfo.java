/*
 * Holds an upgrade check result: an int flag plus description, version and URL strings.
 */
package com.teltedor.measure.bean;

import java.io.Serializable;

public class UpgradeInfo implements Serializable {
    public int updateflag;

    public String des;
    public String updateversion;
    public String updateurl;
}
