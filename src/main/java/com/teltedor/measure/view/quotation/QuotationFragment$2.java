package com.teltedor.measure.view.quotation;

import com.teltedor.measure.floorplan.Room;

import java.util.Comparator;

class QuotationFragment$2 implements Comparator<Room> {
    final QuotationFragment fragment;


    QuotationFragment$2(QuotationFragment quotationFragment) {
        fragment = quotationFragment;
    }

    /**
     * Compares index positions in the order string, so "客厅2" sorts before "主卧". A name not found
     * gets -1 and sorts first. indexOf matches substrings, so "书房" takes the position of "客卧书房".
     */
    public int compare(Room room1, Room room2) {
        String funcName1 = room1.funcName;
        String funcName2 = room2.funcName;
        String replaceName1 = funcName1.replaceAll("[0-9]", "");
        String replaceName2 = funcName2.replaceAll("[0-9]", "");
        return "门厅 客厅 餐厅 客餐厅 走廊 主卧 次卧 客卧书房 儿童房 老人房 阳台 露台 主卫 次卫 客卫 厨房 中厨 西厨 玄关储物间 保姆间 衣帽间 影音室 多功能室 入室花园 步入室衣柜 其它".indexOf(replaceName1) - "门厅 客厅 餐厅 客餐厅 走廊 主卧 次卧 客卧书房 儿童房 老人房 阳台 露台 主卫 次卫 客卫 厨房 中厨 西厨 玄关储物间 保姆间 衣帽间 影音室 多功能室 入室花园 步入室衣柜 其它".indexOf(replaceName2);
    }
}
