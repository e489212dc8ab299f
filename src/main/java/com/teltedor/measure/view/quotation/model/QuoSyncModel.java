/*
 * Pairs a sync_flag string with the QuoDataModel quotation payload.
 */
package com.teltedor.measure.view.quotation.model;

import java.io.Serializable;

public class QuoSyncModel implements Serializable {
    public String sync_flag;
    public QuoDataModel data;
}
