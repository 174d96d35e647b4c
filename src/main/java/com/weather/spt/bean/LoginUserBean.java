/*
 * Read-only sign-in reply, filled by field name: only getters exist, so values come from parsing
 * alone.
 */
package com.weather.spt.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The sign-in answer (login by password, bind mobile): status, token, user id and the user's home,
 * children and cities.
 */
public class LoginUserBean {
    private int status;
    private String desc;
    private String token;
    /**
     * An int here, while CityBean.user_id is a String, so convert before comparing.
     */
    private int user_id;
    /**
     * Null when the reply has no data key.
     */
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }

    public String getToken() {
        return token;
    }

    public int getUser_id() {
        return user_id;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * The user's saved cities, children and home lists, each null when its key is missing.
     */
    public static class DataBean {
        private UserAreaBean user_area;
        private List<ChildrenBean> children;
        private List<HomeBean> home;

        public UserAreaBean getUser_area() {
            return user_area;
        }

        public List<ChildrenBean> getChildren() {
            return children;
        }

        public List<HomeBean> getHome() {
            return home;
        }

        /** The user part of a WeChat sign-in; no field of it is read. */
        public static class UserBean implements Serializable {
        }

        /**
         * Wraps the city list one level deeper: getData().getUser_area().getList().
         */
        public static class UserAreaBean implements Serializable {
            private List<CityBean> list;

            public List<CityBean> getList() {
                return list;
            }
        }
    }
}
