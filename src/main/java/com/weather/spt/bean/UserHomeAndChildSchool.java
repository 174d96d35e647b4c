/*
 * Plain holder that AddHomePresenter fills with Gson from the home-and-children reply, so the
 * field names status, data, home and children must stay the same as the reply's keys.
 */
package com.weather.spt.bean;

import java.util.List;

/**
 * The user's home and children ({data:{home:[], children:[]}}), as the server answers it and as
 * the pref "HomeAndSchoolBean" stores it.
 */
public class UserHomeAndChildSchool {

    /**
     * Reads 0 when absent. AddHomePresenter builds this bean only from a reply whose status is 0
     * or missing.
     */
    private int status;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Null, not empty, when the reply has no such array.
         */
        private List<HomeBean> home;
        private List<ChildrenBean> children;

        public DataBean() {
        }

        public List<HomeBean> getHome() {
            return home;
        }

        public void setHome(List<HomeBean> home) {
            this.home = home;
        }

        public List<ChildrenBean> getChildren() {
            return children;
        }

        public void setChildren(List<ChildrenBean> children) {
            this.children = children;
        }
    }
}
