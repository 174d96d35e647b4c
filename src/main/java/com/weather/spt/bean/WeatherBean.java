/*
 * Mirrors the weather reply as nested, read-only beans. Gson writes the private fields by
 * reflection, so most classes have getters only, and a renamed field would stop being filled. The
 * top level holds a list of RowsBean. Each row has scalar readings plus nested lists for the daily
 * and hourly forecast, six-minute rain, warnings and radar frames. Every nested class is
 * Serializable because writing a WeatherBean to a stream also writes all of its rows and their
 * lists.
 */
package com.weather.spt.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The weather server's reply for one area. Gson fills the fields by their JSON names; saveTime is
 * stamped on the client when the bean is cached.
 */
public class WeatherBean implements Serializable {

    /**
     * BackgroundHelper reads only the first row and returns early when this list is empty. A reply
     * without the key leaves it null.
     */
    private List<RowsBean> rows;
    private List<String> now_summarys;
    private String srt;
    private String sst;
    private String ln_sdt;
    /**
     * Stays 0 until setSaveTime is called, which is the only setter in the whole tree.
     */
    private long saveTime;

    public List<RowsBean> getRows() {
        return rows;
    }

    public List<String> getNow_summarys() {
        return now_summarys;
    }

    public String getSrt() {
        return srt;
    }

    public String getSst() {
        return sst;
    }

    public String getLn_sdt() {
        return ln_sdt;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    /**
     * Primitive fields (sk_h, sk_p, sk_lng, sk_lat, is_tk, pm_aqi_city) read 0, 0.0 or false when
     * the reply omits them, so those defaults cannot be told apart from real zero values. String
     * and list fields read null instead.
     */
    public static class RowsBean implements Serializable {
        private String sk_t;
        /**
         * BackgroundHelper searches this text for weather characters to choose a rain, cloudy,
         * night or sunny background. A null here is treated as text that matches nothing.
         */
        private String sk_s;
        private int sk_h;
        private String sk_w;
        private int sk_p;
        /**
         * BackgroundHelper takes characters 11 and 12 as the hour, which fits a yyyy-MM-dd HH:mm
         * value. Text shorter than 13 characters makes it assume hour 12.
         */
        private String sk_time;
        private double sk_lng;
        private double sk_lat;
        private String r;
        /**
         * The getter is named getIs_tk rather than isIs_tk. Gson ignores getters and uses the
         * field name, so the JSON key stays is_tk.
         */
        private boolean is_tk;
        private String tk_code;
        private String tk_name;
        /**
         * An int, unlike the other pm_ fields, which are Strings, so only this one arrives already
         * parsed as a number.
         */
        private int pm_aqi_city;
        private String pm_q_city;
        private String pm_pm25;
        private String pm_pm10;
        private String pm_co;
        private String pm_so2;
        private String pm_no2;
        private String pm_o3;
        private String pm_aqi_city_rank;
        private String f_et;
        /**
         * The list fields keep the JSON array order, and each one is null when its key is missing.
         */
        private List<FRowsBean> f_rows;
        private List<GBean> g;
        private List<Qpf6minBean> qpf6min;
        private String qpf6min_summary;
        private List<YjrowsBean> yjrows;
        private List<CappiBean> cappi;

        public String getSk_t() {
            return sk_t;
        }

        public String getSk_s() {
            return sk_s;
        }

        public int getSk_h() {
            return sk_h;
        }

        public String getSk_w() {
            return sk_w;
        }

        public int getSk_p() {
            return sk_p;
        }

        public String getSk_time() {
            return sk_time;
        }

        public double getSk_lng() {
            return sk_lng;
        }

        public double getSk_lat() {
            return sk_lat;
        }

        public String getR() {
            return r;
        }

        public boolean getIs_tk() {
            return is_tk;
        }

        public String getTk_code() {
            return tk_code;
        }

        public String getTk_name() {
            return tk_name;
        }

        public int getPm_aqi_city() {
            return pm_aqi_city;
        }

        public String getPm_q_city() {
            return pm_q_city;
        }

        public String getPm_pm25() {
            return pm_pm25;
        }

        public String getPm_pm10() {
            return pm_pm10;
        }

        public String getPm_co() {
            return pm_co;
        }

        public String getPm_so2() {
            return pm_so2;
        }

        public String getPm_no2() {
            return pm_no2;
        }

        public String getPm_o3() {
            return pm_o3;
        }

        public String getPm_aqi_city_rank() {
            return pm_aqi_city_rank;
        }

        public String getF_et() {
            return f_et;
        }

        public List<FRowsBean> getF_rows() {
            return f_rows;
        }

        public List<GBean> getG() {
            return g;
        }

        public List<Qpf6minBean> getQpf6min() {
            return qpf6min;
        }

        public String getQpf6min_summary() {
            return qpf6min_summary;
        }

        public List<YjrowsBean> getYjrows() {
            return yjrows;
        }

        public List<CappiBean> getCappi() {
            return cappi;
        }

        /** One half-day of the daily forecast: temperature and air quality text. */
        public static class FRowsBean implements Serializable {
            private String t;
            private String aqi_s;

            public String getT() {
                return t;
            }

            public String getAqi_s() {
                return aqi_s;
            }
        }

        /** One step of the hourly forecast. */
        public static class GBean implements Serializable {
            private String t;
            private String i;
            private String aqi_s;
            private String dt;

            public String getT() {
                return t;
            }

            public String getI() {
                return i;
            }

            public String getAqi_s() {
                return aqi_s;
            }

            public String getDt() {
                return dt;
            }
        }

        /** Rain in one six-minute step. */
        public static class Qpf6minBean implements Serializable {
            private String r;
            private String dt;

            public String getR() {
                return r;
            }

            public String getDt() {
                return dt;
            }
        }

        /** One warning signal. */
        public static class YjrowsBean implements Serializable {
            private String yjseverity_cnname;
            private String category;
            private String yjtitle;
            private String publishdate;
            private String sender_cnname;
            private String yjicon;
            private String yjseverity;
            private String content;
            private String areacode;
            private String alerttype;

            public String getYjseverity_cnname() {
                return yjseverity_cnname;
            }

            public String getCategory() {
                return category;
            }

            public String getYjtitle() {
                return yjtitle;
            }

            public String getPublishdate() {
                return publishdate;
            }

            public String getSender_cnname() {
                return sender_cnname;
            }

            public String getYjicon() {
                return yjicon;
            }

            public String getYjseverity() {
                return yjseverity;
            }

            public String getContent() {
                return content;
            }

            public String getAreacode() {
                return areacode;
            }

            public String getAlerttype() {
                return alerttype;
            }
        }

        /** One radar frame: its time and image URL. */
        public static class CappiBean implements Serializable {
            private String dt;
            private String url;

            public String getDt() {
                return dt;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
