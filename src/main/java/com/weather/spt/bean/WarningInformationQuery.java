/*
 * Holds a status, a description, an alarm_push_status flag and a list of ListBean records. Each
 * record gives an id, status, area, app type, user id, client id and its weather entries. toString
 * is defined only on ListBean.
 */
package com.weather.spt.bean;

import java.util.List;

/**
 * 预/警===查询
 */

public class WarningInformationQuery {

    /**
     * Same name and type as the field in WXLoginBean; both default to 0.
     */
    private int alarm_push_status;
    private String desc;
    private int status;
    /**
     * Null when unset, so callers must check it before iterating.
     */
    private List<ListBean> list;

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Has the same area_code, area_name, app_type, client_id and weather fields as
     * WarningInformationAdd, plus an id, a status and a user id.
     */
    public static class ListBean {

        private int id;
        private int status;
        private String area_code;
        private String area_name;
        private int app_type;
        /**
         * A String here, while WXLoginBean.user_id is an int.
         */
        private String user_id;
        private String client_id;
        private List<WeatherBean> weather;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getArea_code() {
            return area_code;
        }

        public void setArea_code(String area_code) {
            this.area_code = area_code;
        }

        public String getArea_name() {
            return area_name;
        }

        public void setArea_name(String area_name) {
            this.area_name = area_name;
        }

        public int getApp_type() {
            return app_type;
        }

        public void setApp_type(int app_type) {
            this.app_type = app_type;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getClient_id() {
            return client_id;
        }

        public void setClient_id(String client_id) {
            this.client_id = client_id;
        }

        public List<WeatherBean> getWeather() {
            return weather;
        }

        public void setWeather(List<WeatherBean> weather) {
            this.weather = weather;
        }

        /**
         * weather_level is an int here but a String in WarningInformationAdd.WeatherBean; e.g. "2"
         * there corresponds to 2 here.
         */
        public static class WeatherBean {

            private int weather_level;
            private String weather_type;

            public int getWeather_level() {
                return weather_level;
            }

            public void setWeather_level(int weather_level) {
                this.weather_level = weather_level;
            }

            public String getWeather_type() {
                return weather_type;
            }

            public void setWeather_type(String weather_type) {
                this.weather_type = weather_type;
            }
        }

        @Override
        public String toString() {
            // The weather list prints with the list's toString; WeatherBean has no toString
            // override, so its entries show as class name and hash code.
            return "ListBean{" +
                    "id=" + id +
                    ", status=" + status +
                    ", area_code='" + area_code + '\'' +
                    ", area_name='" + area_name + '\'' +
                    ", app_type=" + app_type +
                    ", user_id='" + user_id + '\'' +
                    ", client_id='" + client_id + '\'' +
                    ", weather=" + weather +
                    '}';
        }
    }
}
