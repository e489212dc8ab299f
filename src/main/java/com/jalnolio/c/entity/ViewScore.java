/*
 * One score entry with node, name, description and content, plus lists of labels and images.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class ViewScore {
    public String score_node;
    public String score_name;
    public List<String> score_label;
    public String score_desc;
    public String score_content;
    public List<String> score_img;

}
