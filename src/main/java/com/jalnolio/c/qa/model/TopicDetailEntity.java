/*
 * Holds everything for a detail screen in one Serializable object: author, title, description,
 * pictures and content items, type and value strings, views, creation time, labels, an
 * advertisement, the first answers with their total count, a share link and a collected flag. All
 * fields are private with getters only, so the object reflects exactly what was loaded into it.
 */
package com.jalnolio.c.qa.model;

import java.io.Serializable;
import java.util.List;

public class TopicDetailEntity implements Serializable {

    private String owner_id;
    private String owner_name;
    private String avatar;
    private String title;
    private String description;
    private List<String> pic_url;
    private List<QuestionContentEntity> content_pic;
    private String type;
    private String value;
    private int views;
    private String create_time;
    private List<QALabelEntity> label;
    private QaAdvertisementEntity ad;
    /**
     * The answer count is stored apart from content_answer and is not computed from that list's
     * size.
     */
    private int content_answer_num;
    private List<DetailAnswerEntity> content_answer;
    private String share_url;
    private boolean is_collection;

    public String getOwner_id() {
        return owner_id;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getPic_url() {
        return pic_url;
    }

    public List<QuestionContentEntity> getContent_pic() {
        return content_pic;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getViews() {
        return views;
    }

    public List<QALabelEntity> getLabel() {
        return label;
    }

    public QaAdvertisementEntity getAd() {
        return ad;
    }

    public int getContent_answer_num() {
        return content_answer_num;
    }

    public List<DetailAnswerEntity> getContent_answer() {
        return content_answer;
    }

    public String getShare_url() {
        return share_url;
    }

    /**
     * is_collection has no setter, so a change of collected state is not recorded in this object.
     */
    public boolean is_collection() {
        return is_collection;
    }

}
