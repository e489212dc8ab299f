/*
 * Foreman profile record with double scores, label and experience lists, integer counts and three
 * typed lists, caselist, decoratinglist and zxxcList, each built from its own static nested class;
 * cartNum matches the count also passed to the list callbacks.
 */
package com.jalnolio.c.cases.model;

import java.util.List;

public class ForemanDetail {

    public int auth;
    public List<String> experience;
    public int ability;
    public int level;
    public String nativePlace;
    public List<String> label;
    public int decoratingCount;
    public String name;
    public int team;
    /**
     * ranks is a String here but a double in ForemanV2, so comparing them needs parsing.
     */
    public String ranks;
    public int caseCount;
    public int experienceYears;
    public String profession;
    public int applyMode;
    public int workNum;
    public String content;
    public String tel;
    public int isWork;
    public List<CaselistEntity> caselist;
    public double chiefPriceScore;
    public String avatar;
    public int applyNum;
    public int commentCount;
    public double chiefServiceScore;
    public double platServiceScore;
    public String works;
    public double platPriceScore;
    public List<DecoratinglistEntity> decoratinglist;
    /**
     * id is an int here, whereas Foreman and ForemanV2 keep id as a String, so matching across
     * them needs a conversion.
     */
    public int id;
    public List<ZxxclistEntity> zxxcList;
    public String style;
    public int cartNum;

    /**
     * Static nested classes hold no reference to a ForemanDetail, so each can be created on its
     * own.
     */
    public static class ZxxclistEntity{
        public String addTime;
        public String picUrl;
        public String summary;
        public String title;
    }

    public static class DecoratinglistEntity{
        public int room;
        public String address;
        public String startDate;
        public int totalAmount;
        public int toilet;
        public int hall;
        public int area;
    }

    public static class CaselistEntity{
        public int area;
        public int cost;
        public String style;
        public String picUrl;
        public String startDate;
        public int caseId;
        public String description;
        public String endDate;
        public String houseType;
    }
}
