/*
 * Maps one row of the houselayout table through ORMLite annotations: a generated id key and a set
 * of text, int and float columns, several of which HouseDbHelper adds with ALTER TABLE when it
 * upgrades an older database. Getters and setters expose most fields. toContentValues turns a
 * record into column-name keys for BaseDao.updateWhere, and toString prints most columns.
 */
package com.teltedor.measure.data;

import android.content.ContentValues;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 房型布局表
 */
@DatabaseTable(tableName = "houselayout")
public class HouseLayoutEntity {

    /**
     * 布局id
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    /**
     * no is stored and printed by toString, but toContentValues leaves it out, so an update built
     * from those values never changes it.
     */
    public void setNo(String no) {
        this.no = no;
    }

    public String getNo() {
        return no;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
 public float getArea() {
        return area;
    }

    public void setArea(float area) {
        this.area = area;
    }

     /**
      * data is sent by toContentValues but left out of toString.
      */
     public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

	/**
	 * Prints id and every column except data, softdata and quotation_data, with string values
	 * quoted. The label reads HouseLayoutTable rather than the class name.
	 */
	@Override
	public String toString() {
		return "HouseLayoutTable{" +
				"id=" + id +
				", no='" + no + '\'' +
				", state='" + state + '\'' +
				", name='" + name + '\'' +
				", userid=" + userid +
				", house_type=" + house_type +
				", area=" + area +
				", yun_flag=" + yun_flag +
				", uuid='" + uuid + '\'' +
				", create_time='" + create_time + '\'' +
				", modify_time='" + modify_time + '\'' +
				", community_name='" + community_name + '\'' +
				", region_name='" + region_name + '\'' +
				", hl_desc='" + hl_desc + '\'' +
				", city_id='" + city_id + '\'' +
				", mobile='" + mobile + '\'' +
				", ownername='" + ownername + '\'' +
				", origin='" + origin + '\'' +
				", version='" + version + '\'' +
				", areas_data='" + areas_data + '\'' +
				", flatData='" + flatData + '\'' +
				", detail_area='" + detail_area + '\'' +
				'}';
	}

     public void setYunFlag(int yun_flag) {
        this.yun_flag = yun_flag;
    }

    public int getYunFlag() {
        return yun_flag;
    }

	public int getHouseType() {
		return house_type;
	}

	public void setHouseType(int house_type) {
		this.house_type = house_type;
	}

	/**
	 * userid maps to the column user_id, and that column name is also the key toContentValues
	 * uses.
	 */
	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	/**
	 * uuid has no getter here and toContentValues omits it, so it reaches the database only
	 * through whole-object writes such as BaseDao.save, insert or update.
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	
	   /**
	    * create_time has no getter, but toContentValues and toString still include it.
	    */
	   public void setCreateTime(String create_time) {
	        this.create_time = create_time;
	    }
	    
	    
	    public void setModifyTime(String modify_time) {
	        this.modify_time = modify_time;
	    }

	    public String getModifyTime() {
	        return modify_time;
	    }

	    
	    public void setCommunityName(String community_name) {
	        this.community_name = community_name;
	    }

	    public String getCommunityName() {
	        return community_name;
	    }
	    
	    
	    public void setRegionName(String region_name) {
	        this.region_name = region_name;
	    }

	    public String getRegionName() {
	        return region_name;
	    }
	    
	    public void setHlDesc(String hl_desc) {
	        this.hl_desc = hl_desc;
	    }

	    public String getHlDesc() {
	        return hl_desc;
	    }
	    
	    
	    public void setCityId(String city_id) {
	        this.city_id = city_id;
	    }

	    public String getCityId() {
	        return city_id;
	    }
	    
	    
	    
	    public void setMobile(String mobile) {
	        this.mobile = mobile;
	    }

	    public String getMobile() {
	        return mobile;
	    }
	    
	    
	    public void setOwnername(String ownername) {
	        this.ownername = ownername;
	    }

	    public String getOwnername() {
	        return ownername;
	    }

	/**
	 * version, origin and softdata are columns that HouseDbHelper adds when upgrading from version
	 * 1.
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public  void setSoftdata(String softdata)
	{
		this.softdata = softdata;
	}

	public String getVersion()
	{
		return version;
	}

	public String getOrigin() {
		return origin;
	}

	public String getSoftdata() {
		return softdata;
	}

	/**
	 * Reads the fields of ht, not of this object, and a null ht gives an empty ContentValues. Keys
	 * are column names, which BaseDao.updateWhere needs because it turns each key into an updated
	 * column. id, no, uuid and areas_data are not included, so such an update leaves them
	 * untouched.
	 */
	public ContentValues toContentValues(HouseLayoutEntity ht){
		ContentValues contentValues = new ContentValues();
		if(ht != null)
		{
			contentValues.put("state", ht.state);
			contentValues.put("name",ht.name);
			// The key is the column name user_id, not the field name userid.
			contentValues.put("user_id",ht.userid);
			contentValues.put("house_type",ht.house_type);
			contentValues.put("area",ht.area);
			contentValues.put("yun_flag",ht.yun_flag);
			contentValues.put("data",ht.data);
			contentValues.put("create_time",ht.create_time);
			contentValues.put("modify_time",ht.modify_time);
			contentValues.put("community_name",ht.community_name);
			contentValues.put("region_name",ht.region_name);
			contentValues.put("hl_desc",ht.hl_desc);
			contentValues.put("city_id",ht.city_id);
			contentValues.put("mobile",ht.mobile);
			contentValues.put("ownername",ht.ownername);
			contentValues.put("origin",ht.origin);
			contentValues.put("version",ht.version);
			contentValues.put("softdata", ht.softdata);
			// quotation_data is a column added by the upgrade from version 1 or 2.
			contentValues.put("quotation_data",ht.quotation_data);
			contentValues.put("area",ht.area);
			contentValues.put("flatData",ht.flatData);
			contentValues.put("detail_area",ht.detail_area);
		}

		return contentValues;
	}

	public String getQuotationData() {
		return quotation_data;
	}

	public String getAreasData() {
		return areas_data;
	}

	public String getFlatData(){ return flatData; }

	/**
	 * flatData and detail_area are added by the upgrade step that every old version runs, together
	 * with the picture table.
	 */
	@DatabaseField(columnName = "flatData")
	private String flatData;

	@DatabaseField(columnName = "no")
	private String no;

	@DatabaseField(columnName = "state")
	private String state;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "user_id")
    private int userid;

    @DatabaseField(columnName = "house_type")
    private int house_type;

    @DatabaseField(columnName = "area")
    private float area;

	/**
	 * areas_data has a getter but no setter in this class, and toContentValues does not send it.
	 */
	@DatabaseField(columnName = "areas_data")
	private String areas_data;//房屋面积信息

    @DatabaseField(columnName = "yun_flag")
    private int yun_flag;

    /**
     * uuid，唯一标识符
     */
    @DatabaseField(columnName = "uuid")
    private String uuid;

    /**
     * 创建数据库记录的时间
     */
    @DatabaseField(columnName = "create_time")
    private String create_time;

    /**
     * 修改或新增时间
     */
    @DatabaseField(columnName = "modify_time")
    private String modify_time;

    @DatabaseField(columnName = "data")
    private String data;

    @DatabaseField(columnName = "community_name")
    private String community_name;

    @DatabaseField(columnName = "region_name")
    private String region_name;

    @DatabaseField(columnName = "hl_desc")
    private String hl_desc;
    
    @DatabaseField(columnName = "city_id")
    private String city_id;

    @DatabaseField(columnName = "mobile")
    private String mobile;

    @DatabaseField(columnName = "ownername")
    private String ownername;

	@DatabaseField(columnName = "origin")
	private String origin;

	@DatabaseField(columnName = "version")
	private String version;

	/**
	 * Like areas_data, this field has a getter but no setter here.
	 */
	@DatabaseField(columnName = "quotation_data")
	private String quotation_data;//报价数据的Json

	@DatabaseField(columnName = "softdata")
	private String softdata;

	/**
	 * detail_area is printed by toString and sent by toContentValues, but this class gives it no
	 * getter or setter.
	 */
	@DatabaseField(columnName = "detail_area")
	private String detail_area;
}
