package com.weather.spt.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A Serializable holder for a login result: status, description, token, user id, mobile, alarm
 * push status, and a DataBean. The DataBean carries the user, the user's area, and children and
 * home lists. For the user and area it reuses nested types from LoginUserBean, so changes to those
 * types change this shape too.
 */
public class WXLoginBean implements Serializable{

    private DataBean data;
    private int alarm_push_status;
    private String desc;
    private String mobile;
    private int status;
    private String token;
    /**
     * An int here, while WarningInformationQuery.ListBean stores user_id as a String, so comparing
     * the two needs a conversion.
     */
    private int user_id;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getAlarm_push_status() {
        return alarm_push_status;
    }

    public void setAlarm_push_status(int alarm_push_status) {
        this.alarm_push_status = alarm_push_status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /**
     * Serializable because it is a field of WXLoginBean. Serializing a WXLoginBean only succeeds
     * if LoginUserBean's nested types, ChildrenBean and HomeBean are Serializable too.
     */
    public static class DataBean implements Serializable {

        private LoginUserBean.DataBean.UserBean user;
        private LoginUserBean.DataBean.UserAreaBean user_area;
        /**
         * Both lists are null when unset.
         */
        private List<ChildrenBean> children;
        private List<HomeBean> home;

        public LoginUserBean.DataBean.UserBean getUser() {
            return user;
        }

        public void setUser(LoginUserBean.DataBean.UserBean user) {
            this.user = user;
        }

        public LoginUserBean.DataBean.UserAreaBean getUser_area() {
            return user_area;
        }

        public void setUser_area(LoginUserBean.DataBean.UserAreaBean user_area) {
            this.user_area = user_area;
        }

        public List<ChildrenBean> getChildren() {
            return children;
        }

        public void setChildren(List<ChildrenBean> children) {
            this.children = children;
        }

        public List<HomeBean> getHome() {
            return home;
        }

        public void setHome(List<HomeBean> home) {
            this.home = home;
        }
    }
}
