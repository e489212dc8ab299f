/*
 * Maps one photo record tied to a house onto an ORMLite table. The c_ string constants serve as
 * the table name and as each @DatabaseField column name, so queries built with the same constants
 * match the mapping. newInstance fills a new row with defaults and one shared creation and
 * modification time. The public fields and the getters and setters expose the row, and parse2Json
 * turns it into JSON with Gson.
 */
package com.teltedor.measure.bean;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = HousePicModel.c_tableName)
public class HousePicModel implements Serializable {
    public static final String c_tableName = "scenePhoto";
    public static final String c_no = "no";
    public static final String c_houseno = "houseNo";
    public static final String c_createtime = "createTime";
    public static final String c_modifytime = "modifyTime";
    public static final String c_descfile = "descFile";
    public static final String c_picurl = "picUrl";
    public static final String c_localurl = "localUrl";

    public static final String c_picname = "picName";
    public static final String c_drawnpicurl = "drawnPicUrl";
    public static final String c_ismodify = "isModify";
    public static final String c_delete = "delete";
    public static final String c_uploadimg = "uploadImg";

    /**
     * Primary key: id = true makes ORMLite use this value for id-based lookups, updates and
     * deletes, so two rows must not share a no.
     */
    @DatabaseField(columnName = c_no, id = true)
    public String no;  //ID

    @DatabaseField(columnName = c_houseno)
    public String houseNo;
    @DatabaseField(columnName = c_createtime)
    public String createTime;

    @DatabaseField(columnName = c_modifytime)
    public String modifyTime; //更新时间
    @DatabaseField(columnName = c_ismodify)
    public int isModify;   //修改状态

    @DatabaseField(columnName = c_descfile)
    public String descFile;    //本地文件的description

    @DatabaseField(columnName = c_localurl)
    public String localUrl;  //本地picture url

    @DatabaseField(columnName = c_picname)
    public String picName;     //场景图名称

    @DatabaseField(columnName = c_picurl)
    public String picUrl;      //场景图url

    @DatabaseField(columnName = c_drawnpicurl)
    public String drawnPicUrl; //绘制结果图url

    /**
     * Not set by newInstance, so a fresh row keeps the int default 0.
     */
    @DatabaseField(columnName = c_delete)
    public int isDelete;//删除标识

    @DatabaseField(columnName = c_uploadimg)
    public int uploadImg;//图片上传状态

    /**
     * Both timestamps come from one clock reading, in whole seconds as a decimal string: 5,999 ms
     * gives "5" because the long division truncates. isModify and uploadImg start at 1, the text
     * fields start as empty strings and picName as a fixed placeholder, while localUrl stays null
     * and isDelete stays 0.
     */
    public static HousePicModel newInstance(String no, String houseNo) {
        HousePicModel model = new HousePicModel();
        model.no = no;
        model.houseNo = houseNo;
        long time = System.currentTimeMillis() / 1000L;
        model.createTime = String.valueOf(time);
        model.modifyTime = String.valueOf(time);
        model.isModify = 1;
        model.descFile = "";
        model.picName = "未命名";
        model.picUrl = "";
        model.drawnPicUrl = "";
        model.uploadImg = 1;
        return model;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public String getDescFile() {
        return descFile;
    }

    public String getHouseNo() {
        return houseNo;
    }

    public int getIsDelete() {
        return this.isDelete;
    }

    public int getIsModify() {
        return isModify;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public String getNo() {
        return no;
    }

    public String getPicName() {
        return picName;
    }

    /**
     * Gson serializes the instance fields and skips the static column-name constants. With default
     * settings a null field, such as an unset localUrl, is left out of the output.
     */
    public String parse2Json() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDescFile(String descFile) {
        this.descFile = descFile;
    }

    public void setHouseNo(String houseNo) {
        this.houseNo = houseNo;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public void setIsModify(int isModify) {
        this.isModify = isModify;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }
}
