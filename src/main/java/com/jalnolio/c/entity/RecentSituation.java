/*
 * Records one recent contract stage entry with its date, stage, author type and a list of attached
 * projects.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class RecentSituation {
    public String contract_id;
    public String counsel_id;
    public String date;
    public String stage;
    public String stage_name;
    public String author_type_name;
    public String author_type;
    public List<RecentSituationProject> project_list;
}
