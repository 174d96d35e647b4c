/*
 * Saved place record mapped by xUtils to the "Area" table, also passed between components as a
 * Parcelable and storable as Serializable. Each @Column field is a table column, keyed by id;
 * setting, areaType and placeholderArea carry no annotation and are held only in the object.
 * Parceling writes and reads ten fields in one fixed order. BaseActivity reads lat, lng and
 * areaCode back from JSON and parses them as numbers.
 */
package com.weather.spt.db;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "Area")
public class Area implements Parcelable, java.io.Serializable {

    /**
     * Area type codes held in areaType; a new Area starts as AREA_TYPE_OTHER_CITY.
     */
    public static final int AREA_TYPE_OTHER_CITY = 0;
    public static final int AREA_TYPE_POSITION = 100;
    public static final int AREA_TYPE_HOME = 200;
    public static final int AREA_TYPE_SCHOOL = 300;
    public static final int AREA_TYPE_SCHOOL_ONE = 399;
    public static final int AREA_TYPE_SCHOOL_TWO = 400;
    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "areaname")
    private String areaName;

    @Column(name = "areacode")
    private String areaCode;

    @Column(name = "cid")
    private int cid;

    @Column(name = "district")
    private String district;

    @Column(name = "city")
    private String city;

    @Column(name = "province")
    private String province;

    /**
     * Coordinates are kept as text; callers such as BaseActivity convert them with
     * Double.parseDouble, so a non-numeric value fails there, not here.
     */
    @Column(name = "lat")
    private String lat;

    @Column(name = "lng")
    private String lng;

    private String setting;

    private int areaType = AREA_TYPE_OTHER_CITY;


    /**
     * Package-private flag with no column and no place in the parcel, so it does not survive a
     * database round trip or a Parcel copy.
     */
    boolean placeholderArea;

    public Area() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: cid, id, areaName, areaCode,
     * province, city, district, lat, lng, areaType. Adding or reordering a field on one side
     * without the other shifts every later value.
     */
    protected Area(Parcel in) {
        cid = in.readInt();
        id = in.readInt();
        areaName = in.readString();
        areaCode = in.readString();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        lat = in.readString();
        lng = in.readString();
        areaType = in.readInt();
    }

    /**
     * Parcelable factory that Android uses to rebuild Area instances from a Parcel and to size
     * arrays of them.
     */
    public static final Creator<Area> CREATOR = new Creator<Area>() {
        @Override
        public Area createFromParcel(Parcel in) {
            return new Area(in);
        }

        @Override
        public Area[] newArray(int size) {
            return new Area[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Name accessors read and write the areaName field, stored in column "areaname".
     */
    public String getName() {
        return areaName;
    }

    public void setName(String name) {
        this.areaName = name;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }


    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    /**
     * City accessors map to the field city and column "city".
     */
    public String getCityName() {
        return city;
    }

    public void setCityName(String cityName) {
        this.city = cityName;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getSetting() {
        return setting;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }

    public int getAreaType() {
        return areaType;
    }

    public void setAreaType(int areaType) {
        this.areaType = areaType;
    }

    public boolean isPlaceholderArea() {
        return placeholderArea;
    }

    public void setPlaceholderArea(boolean placeholderArea) {
        this.placeholderArea = placeholderArea;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * setting and placeholderArea are not written, so the copy made by the parcel constructor has
     * setting null and placeholderArea false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cid);
        dest.writeInt(id);
        dest.writeString(areaName);
        dest.writeString(areaCode);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeInt(areaType);
    }

    @Override
    public String toString() {
        return "Area{" +
                "id=" + id +
                ", areaName='" + areaName + '\'' +
                ", areaCode='" + areaCode + '\'' +
                ", cid=" + cid +
                ", district='" + district + '\'' +
                ", city='" + city + '\'' +
                ", province='" + province + '\'' +
                ", lat='" + lat + '\'' +
                ", lng='" + lng + '\'' +
                ", setting='" + setting + '\'' +
                ", areaType=" + areaType +
                ", placeholderArea=" + placeholderArea +
                '}';
    }
}
