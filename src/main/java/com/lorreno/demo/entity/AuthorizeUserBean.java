/*
 * Carries a user type, a hide flag, one user record and three separate lists of the same
 * UserInfoBean type, all Serializable.
 */
package com.lorreno.demo.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AuthorizeUserBean implements Serializable {

    public int userType;
    public int isHide;
    public UserInfoBean info;
    public ArrayList<UserInfoBean> list;
    public ArrayList<UserInfoBean> ownerList;
    public ArrayList<UserInfoBean> intentionalOwnerList;

    /**
     * One user's details; authId and uid are long, while id is kept as a string.
     */
    public static class UserInfoBean implements Serializable {
        public String id;
        public String name;
        public String address;
        public String phone;
        public int isAuth;
        public long authId;
        public long uid;
        public String message1;
        public String message2;
        public int authType;
    }
}
