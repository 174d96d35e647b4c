package com.weather.spt.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A Serializable record with an id, title, type, topic id, operator, date string, content and a
 * list of FattachBean attachments. toString prints every field for logging.
 */
public class TelecastBean implements Serializable{

    /**
     * Defaults to 0 when not set, as does ftopicid.
     */
    private int fid;

    private String ftitle;

    private String ftype;

    private int ftopicid;

    private String foper;

    /**
     * Kept as text; nothing here parses or formats it.
     */
    private String fdate;

    private String fcontent;

    /**
     * Null when unset; toString then prints "null" for it.
     */
    private List<FattachBean> fattach;

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public String getFtitle() {
        return ftitle;
    }

    public void setFtitle(String ftitle) {
        this.ftitle = ftitle;
    }

    public String getFtype() {
        return ftype;
    }

    public void setFtype(String ftype) {
        this.ftype = ftype;
    }

    public int getFtopicid() {
        return ftopicid;
    }

    public void setFtopicid(int ftopicid) {
        this.ftopicid = ftopicid;
    }

    public String getFoper() {
        return foper;
    }

    public void setFoper(String foper) {
        this.foper = foper;
    }

    public String getFdate() {
        return fdate;
    }

    public void setFdate(String fdate) {
        this.fdate = fdate;
    }

    public String getFcontent() {
        return fcontent;
    }

    public void setFcontent(String fcontent) {
        this.fcontent = fcontent;
    }

    public List<FattachBean> getFattach() {
        return fattach;
    }

    public void setFattach(List<FattachBean> fattach) {
        this.fattach = fattach;
    }

    @Override
    public String toString() {
        // The attachment list is printed with the list's toString. FattachBean has no toString
        // override, so each attachment shows as its class name and hash code.
        return "TelecastBean{" +
                "fid=" + fid +
                ", ftitle='" + ftitle + '\'' +
                ", ftype='" + ftype + '\'' +
                ", ftopicid=" + ftopicid +
                ", foper='" + foper + '\'' +
                ", fdate='" + fdate + '\'' +
                ", fcontent='" + fcontent + '\'' +
                ", fattach=" + fattach +
                '}';
    }

    /**
     * Must be Serializable because TelecastBean is and holds a list of these; otherwise Java
     * serialization fails with NotSerializableException.
     */
    public static class FattachBean implements Serializable {

        private int id;

        private String url;

        private String thumburl;

        private String type;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getThumburl() {
            return thumburl;
        }

        public void setThumburl(String thumburl) {
            this.thumburl = thumburl;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
