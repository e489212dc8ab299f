/*
 * Holds a user's profile as public strings, IDs included, with one getter per field. Getter names
 * do not always match the fields: getAvatar returns avatar_url, getFirstName returns first_name,
 * and getCity returns the city name while getCityId returns city_id.
 */
package com.teltedor.measure.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public String user_id;//用户ID
    public String mobile;//手机号
    public String sex;//性别
    public String email;//邮箱
    public String avatar_url;//头像URL
    public String province_id;//所属省份ID
    public String province_name;//所属省份NAME
    public String city_id; //所属城市ID
    public String city;//所属城市NAME
    public String first_name;//用户名

    public String getAvatar() {
        return avatar_url;
    }

    public String getCity() {
        return city;
    }

    public String getCityId() {
        return city_id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getProvinceId() {
        return province_id;
    }

    public String getProvinceName() {
        return province_name;
    }

    public String getSex() {
        return sex;
    }

    public String getUserId() {
        return user_id;
    }
}
