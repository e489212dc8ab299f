/*
 * Construction update with date, author type, contract and counsel ids, stage name and a
 * RecentSituationProject list.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class New4Construction {
    public String date;//":"2018\/11\/10",
    public String author_type_name;//":"发表人(项目经理
    /**
     * author_type and contract_id are strings, even though the sample values beside them are
     * numbers.
     */
    public String author_type;//":1,
    public String contract_id;//":3506,
    public String counsel_id;//":"4450",
    public List<RecentSituationProject> project_list;// [{"project_name":"签约","project_img":"","project_num":1},
    public String stage_name;
}
