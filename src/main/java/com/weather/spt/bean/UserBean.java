/*
 * Holds one user's account data in plain fields with getters, grouping profile fields in
 * UserInfoBean and account contact fields in UserCenterBean. Only the two nested parts have
 * setters on the outer bean, so other code changes a user by editing or replacing those parts,
 * while status, mobile, user_id and photo keep the values they were first filled with. Every class
 * here implements Serializable because Java serialization of the outer bean also writes both
 * nested objects, and it would fail on any part that was not Serializable.
 */
package com.weather.spt.bean;

import java.io.Serializable;

/**
 * A user as the user server returns it (info, update and avatar upload). Passed as the extra
 * "userInfo" and posted on EventBus, so it and its parts are Serializable.
 */
public class UserBean implements Serializable {
    /**
     * Reads 0 when the reply carries no status.
     */
    private int status;
    private String mobile;
    private String user_id;
    /**
     * Separate from user_info's photo; nothing here copies one into the other.
     */
    private String photo;
    private UserInfoBean user_info;
    private UserCenterBean user_center;

    public int getStatus() {
        return status;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUser_id() {
        return user_id;
    }

    /** The avatar URL of an upload reply. */
    public String getPhoto() {
        return photo;
    }

    public UserInfoBean getUser_info() {
        return user_info;
    }

    public void setUser_info(UserInfoBean user_info) {
        this.user_info = user_info;
    }

    public UserCenterBean getUser_center() {
        return user_center;
    }

    public void setUser_center(UserCenterBean user_center) {
        this.user_center = user_center;
    }

    /**
     * Profile part of the user. Every field is a String, so sex and bindStatus are codes compared
     * as text, and any value the reply lacks stays null.
     */
    public static class UserInfoBean implements Serializable {
        private String photo;
        private String nickname;
        private String sex;
        private String province;
        private String city;
        /** "0" bound to WeChat, "1" not bound. */
        private String bindStatus;

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getBindStatus() {
            return bindStatus;
        }

        public void setBindStatus(String bindStatus) {
            this.bindStatus = bindStatus;
        }
    }

    /**
     * Account part. Only email has a setter, and its mobile is kept apart from the outer bean's
     * mobile.
     */
    public static class UserCenterBean implements Serializable {
        private String account;
        private String email;
        private String mobile;

        public String getAccount() {
            return account;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
