/*
 * Public-field holder for one project's measuring status, designer and foreman contacts, work
 * time, image and offer maps, and its quotation.
 */
package com.jalnolio.c.model;

import java.util.HashMap;

public class ProjectInfo {
    public boolean hasMeasured;
    public String title;
    public String designerName;
    public String designerTel;
    public String foremanName;
    public String foremanTel;
    public String workTime;
    /**
     * Both keys and values are strings; nothing here fixes what the keys mean.
     */
    public HashMap<String, String> imgList;
    public String imgTitle;
    public HashMap<String, String> offerList;
    public String foremanID;
    public String foremanICON;
    public String quotationID;
    public String quotationTitle;

    /**
     * Explicitly starts false, the same value hasMeasured gets by default.
     */
    public boolean hasNewQuotation = false;
}
