/*
 * Carries one answer on a detail page: the author's id, name and avatar, a support count and a
 * support flag, a creation time string, the text, the answer id, picture strings and
 * QuestionContentEntity items.
 */
package com.jalnolio.c.qa.model;

import java.io.Serializable;
import java.util.List;

public class DetailAnswerEntity implements Serializable {

    private String owner_id;
    private String owner_name;
    private String avatar;
    private int supports;
    private String create_time;
    private String description;
    private int answer_id;
    private boolean is_support;
    private List<String> pic_url;
    private List<QuestionContentEntity> content_pic;

    public String getOwner_id() {
        return owner_id;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getSupports() {
        return supports;
    }

    public String getCreate_time() {
        return create_time;
    }

    public List<String> getPic_url() {
        return pic_url;
    }

    public boolean is_support() {
        return is_support;
    }

    /**
     * This is the class's only setter, so the support flag can change on an instance already held.
     * Setting it leaves supports unchanged.
     */
    public void setIs_support(boolean is_support) {
        this.is_support = is_support;
    }

    public String getDescription() {
        return description;
    }

    public List<QuestionContentEntity> getContent_pic() {
        return content_pic;
    }

    public int getAnswer_id() {
        return answer_id;
    }
}
