/*
 * Home screen data: icons, ads, messages, cases, focus banners, topics, quizzes, nearby
 * construction, decoration tips, quotations, camera and management entries, plus user state flags.
 */
package com.jalnolio.c.entity;

import java.util.List;

public class Homepage {
    public static int INT_USER_STATE_GENERAL = 0;
    public static int INT_USER_STATE_CONTRACT = 1;
    public static int INT_USER_STATE_MEASURE = 2;
    public static int INT_USER_STATE_SIGN_PAY = 3;
    /**
     * Labels indexed by the INT_USER_STATE_* values 0 to 3; for example INT_USER_STATE_MEASURE is
     * 2, so USER_TYPE_VALUE[2] is the measure-user label. A new state needs a label at the
     * matching index, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    public static String[] USER_TYPE_VALUE = {"普通用户", "合同用户", "测量用户", "合同待签约"};

    public List<HomepageIcon> icon;
    public HomepageAD activity;
    public List<SysMessage> message;
    public int state;
    public List<CaseInfo> case_list;
    public ContractNotice contract_notice;
    public List<HomepageFocus> focus;
    public HotTopic hot_topic;

    public List<ChiefInfo> star_chief;

    // 热点答题
    public List<HotQuiz> hot_quiz;
    public FreeDesign free_design;

    // 城市开工
    public List<NearConstruction> near_construction;

    // 装修锦囊
    public List<HomepageDecorate> decorate_strategy;

    public String is_owner;
    public String measure_link;
    public int is_measure;
    
    public QuantityQuotation quantity_quotation;
    public Camera camera;
    public List<ConstructionManagement> construction_management;
    public int index_state;
    public List<RecentSituation> recent_situation;
    public List<HomepageIcon> icon_new;
}
