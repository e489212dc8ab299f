/*
 * Serializable reply holding only a timestamp, kept as a string.
 */
package com.teltedor.measure.view.quotation.model;

import java.io.Serializable;

public class QuoSyncRespModel implements Serializable {
    public String timestamp;
}
