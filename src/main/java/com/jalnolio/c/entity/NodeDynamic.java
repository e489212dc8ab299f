/*
 * One dynamic feed entry: int type and operation, label, description, normal and large picture
 * lists, time, stage name, node, mark, ids and reviews.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class NodeDynamic {
    public int dynamic_type;// ": "1",
    public String dynamic_label;// ": "系统",
    public int dynamic_operate;// ": 2,
    public String comment_count;

    public String dynamic_desc;// ": "您的管家完成了动态发布，请腾出领域出查收",
    public List<String> dynamic_pic;
    public List<String> dynamic_large_pic;
    public String dynamic_time;// ": "10小时以前",
    public String dynamic_name;// ": "签约阶段",
    public String dynamic_node;//动态节点
    public long dynamic_markid;// ": 11,
    public int dynamic_id;
    public String dynamic_reviews;//评论

}
