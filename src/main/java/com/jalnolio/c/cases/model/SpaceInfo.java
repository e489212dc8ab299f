/*
 * Serializable space entry of a case; its images follow the design images in CaseDetail.getImages.
 */
package com.jalnolio.c.cases.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SpaceInfo implements Serializable{
    public String id;
    public String space;
    public String description;
    public ArrayList<String> images;
}
