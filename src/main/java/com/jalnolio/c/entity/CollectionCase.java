package com.jalnolio.c.entity;

import java.util.List;

/**
 * One class serves both collected cases and clicked cases. Which fields are filled depends on the
 * screen, as the table above lists.
 */
public class CollectionCase {


    /**
     * 新增参数，和不改风格保持一致
     * major_stuff = "123";
     * individual_price = "0";
     * buy_mode = 0;//输入主材购买方式：1 业主自购 2 预付板材价 3 含在总价(直接建议)
     * individual_price = 0;

     *************************************************
     收藏案例的整合配置表
     <table>
     <tr><td>字段列表</td><td>收藏案例</td><td>点击案例</td><td></td></tr>
     <tr><td>ID</td><td>　</td><td>　</td><td></td></tr>
     <tr><td>mark</td><td>　</td><td>　</td><td></td></tr>
     <tr><td>clicks</td>
     <td>No</td>
     <td>　OK</td><td>　</td>
     <td>点击次数和喜欢次数</td></tr>
     <tr><td>name</td><td>　</td><td>　</td><td>  案例名称</td></tr>
     <tr><td>case_detail</td><td></td><td></td><td>  案例详情</td></tr>
     <tr><td>chief_id</td><td></td><td></td><td>经纪ID</td></tr>
     <tr><td>chief_name</td><td></td><td></td><td>  经纪名称</td></tr>
     <tr><td>is_new</td><td></td><td></td><td>是否是新经纪</td></tr>
     <tr><td>pic_url</td><td></td><td>OK</td><td>  案例大图头像</td></tr>
     <tr><td>space</td><td></td><td>OK</td><td>空间个数</td></tr>
     <tr><td>space_count</td><td>OK</td><td></td><td>空间名称 文字形式的</td></tr>
     <tr><td>spaces</td><td>OK</td><td></td><td>空间名称</td></tr>

     <tr><td>city</td><td>OK</td><td></td><td>  城市 北京 b</td></tr>
     <tr><td>amount</td><td>OK</td><td></td><td> 投资金额10W 5-10W</td></tr>
     <tr><td>area</td><td>No</td><td></td><td>  面积78平米</td></tr>
     <tr><td>house_type</td><td>OK</td><td>OK</td>
     <td>  类型，二居 2</td>
     </tr>
     <tr><td>style</td><td>OK</td><td></td><td>  风格 live </td></tr>
     <tr><td>community_name</td><td>OK</td><td></td><td>  小区名称1</td></tr>
     <tr><td>CaseSum</td><td></td><td></td><td>  案例工地数</td></tr>
     <tr><td>user_identity</td><td></td><td></td><td>  0普通用户 1工长 2案例</td></tr>
     <tr><td>is_new</td><td></td><td></td><td>0老用户 1新用户</td></tr>
     </table>
     */
    public String city;

	/**
	 * id : 792
	 * chief_id : 38131
	 * name : asdf
	 * area : 11
	 * house_type : 1
	 * style : asdf
	 * case_detail : ddddd
	 * major : [{"individual_price":"0","num":"2222","shop":"111","num_avg":"0","price":"0","brand":"","remark":"","size":"2231"},{"individual_price":"0","num":"112","shop":"哈克","num_avg":"0","price":"0","brand":"","remark":"","size":"44"}]
	 * minor_stuff : {"info":[],"price":"0"}
	 * price : 1234
	 * space_count : 12
	 * spaces : ["南阳 间 房间"]
	 */

	public String id;
	public String chief_id;
	public String chief_name;
	public String name;
	/**
	 * Holds grouped images. See CollectionCaseImage.
	 */
	public CollectionCaseImage thumb_image;
	public String case_detail;
	/**
	 * A string amount. Parse it before doing any arithmetic.
	 */
	public String price; // 投资金额
	public String spaces;
	public String space_count; // 案例空间数量
	public CollectionCaseStuff minor_stuff;
	public String mark;  // 收藏
	/**
	 * A string count. Parse it before comparing.
	 */
	public String clicks; // 点击
	// 案例
	public String community_name; // 小区名称

	public String pic_url;
	public String area;
	public String house_type;
	public String style;
	public List<CollectionCaseMajor> major;

	public String CaseSum; //工地
	/**
	 * An int that stays 0 when absent, while major_stuff below is a string.
	 */
	public int space_info; //前一个页面新接口返回的空间个数
    public String major_stuff; //前一个页面新接口返回的主材空间个数

    /**
     * A string count. It is not derived from thumb_image.
     */
    public String image_count;

    public String owner_name;
    public String ranks; // 风格


    /**
     * A string flag. Compare it with "0" or "1", not ints.
     */
    public String is_new; //0老用户 1新用户
}
