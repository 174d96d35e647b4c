/*
 * Parses the bundled region list once into a province, city and area tree plus a flat code-to-name
 * map, then answers name lookups and groups alert records by city and area. load fills both
 * structures in one pass and every public lookup calls it first, so only the first call reads the
 * asset. Codes are decimal: the city code is the province code plus two digits, the area code the
 * city code plus two. groupAlerts takes city titles from the names map but keeps the area name
 * that comes with each alert.
 */
package com.weather.spt.util;

import android.content.Context;

import com.weather.spt.bean.AlertInfo;
import com.weather.spt.bean.AlertMean;
import com.weather.spt.bean.Area;
import com.weather.spt.bean.City;
import com.weather.spt.bean.Province;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Names of regions by code, read from the asset region.txt that ships with the app: one
 * "code name" a line, 2 digits a province, 4 a city, 6 an area (district or county), each
 * under the lines before it. Guangdong (44) is the app's home province.
 */
public class AreaNameUtil {
    public static final int HOME_PROVINCE = 44;

    private static List<Province> provinces;
    /**
     * Filled only as a side effect of load, so lookups call load before reading it.
     */
    private static final Map<Integer, String> names = new HashMap<>();

    /**
     * synchronized so two threads cannot both parse the file. Whatever was read before an
     * IOException is kept and returned by later calls without a new read.
     */
    private static synchronized List<Province> load(Context context) {
        if (provinces != null) {
            return provinces;
        }
        List<Province> list = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                context.getAssets().open("region.txt"), StandardCharsets.UTF_8))) {
            Province province = null;
            City city = null;
            String line;
            while ((line = in.readLine()) != null) {
                // Splits at the first space only, so a name may itself contain spaces; lines
                // without a space are skipped.
                String[] parts = line.trim().split(" ", 2);
                if (parts.length < 2) {
                    continue;
                }
                int code = Integer.parseInt(parts[0]);
                names.put(code, parts[1]);
                // The code's digit count, not its value, picks the level; a city line attaches to
                // the last province seen and an area line to the last city, so children must
                // follow their parent in the file.
                if (parts[0].length() == 2) {
                    province = new Province();
                    province.setProvinceId(code);
                    province.setProvinceName(parts[1]);
                    province.setCityList(new ArrayList<City>());
                    list.add(province);
                } else if (parts[0].length() == 4 && province != null) {
                    city = new City();
                    city.setCityId(code);
                    city.setCityName(parts[1]);
                    city.setAreaList(new ArrayList<Area>());
                    province.getCityList().add(city);
                } else if (city != null) {
                    Area area = new Area();
                    area.setAreaId(code);
                    area.setAreaName(parts[1]);
                    city.getAreaList().add(area);
                }
            }
        } catch (IOException e) {
            Logger.error("AreaNameUtil", "region data: " + e);
        }
        provinces = list;
        return provinces;
    }

    /** All provinces with their cities and areas. */
    public static List<Province> getProvinces(Context context) {
        return load(context);
    }

    /** The app's home province, Guangdong. */
    public static Province getProvince(Context context) {
        for (Province p : load(context)) {
            if (p.getProvinceId() == HOME_PROVINCE) {
                return p;
            }
        }
        return null;
    }

    /** The name of a province, city or area code ("" when unknown); "440100" is read as city 4401. */
    public static String getAreaName(Context context, int code) {
        load(context);
        String name = names.get(code);
        // A six-digit code ending in 00 that is not itself listed falls back to its city: 440100
        // gives the name of 4401.
        if (name == null && code % 100 == 0) {
            name = names.get(code / 100);
        }
        return name == null ? "" : name;
    }

    /** The name one level up: an area's city, a city's province ("" when unknown). */
    public static String getParentAreaName(Context context, int code) {
        load(context);
        // An area such as 440106 goes to its city 4401; a six-digit code ending in 00 such as
        // 440100 goes to province 44, and a four-digit city code such as 4401 also to 44.
        if (code >= 100000 && code % 100 != 0) {
            return getAreaName(context, code / 100);
        }
        return getAreaName(context, code >= 100000 ? code / 10000 : code / 100);
    }

    /** The city the radar page is asked for: the area's city. */
    public static String getRadarAreaName(Context context, int code) {
        // 440106 is looked up as city 4401; shorter codes are looked up as they are.
        return code >= 100000 ? getAreaName(context, code / 100) : getAreaName(context, code);
    }

    /**
     * What an alert code such as "211B34" (level 2, category 11B34) means, from the alert type
     * and level names.
     */
    public static AlertMean getAlertMean(Context context, String code) {
        AlertMean mean = new AlertMean();
        mean.setAlertCode(code);
        // The first character is the level and the rest the category: "211B34" gives level "2" and
        // category "11B34", so the meaning reads "寒冷橙色预警". A null or one-character code leaves
        // only the code set.
        if (code != null && code.length() > 1) {
            String level = code.substring(0, 1);
            String category = code.substring(1);
            mean.setAlertType(level);
            mean.setCategory(category);
            mean.setAlertMean(DeviceUtils.getWeatherTypeName(category) + DeviceUtils.getWeatherLevelName(level));
        }
        return mean;
    }

    /**
     * The alerts by city and area, named from the region data, in the order they come. With a
     * list of the user's areas only the alerts of those areas are kept.
     */
    public static Map<City, Map<Area, List<AlertInfo>>> groupAlerts(Context context, List<AlertInfo> alerts,
                                                                    List<com.weather.spt.db.Area> areas) {
        // Null areas means no filter; an empty list makes an empty set, which drops every alert.
        Set<String> wanted = null;
        if (areas != null) {
            wanted = new HashSet<>();
            for (com.weather.spt.db.Area a : areas) {
                wanted.add(a.getAreaCode());
            }
        }
        Map<Integer, City> cities = new HashMap<>();
        Map<Integer, Area> areaById = new HashMap<>();
        Map<City, Map<Area, List<AlertInfo>>> groups = new LinkedHashMap<>();
        for (AlertInfo alert : alerts) {
            String code = alert.getAreaCode();
            // Codes are matched to the user's areas as whole strings, and codes shorter than four
            // characters are skipped.
            if (code == null || code.length() < 4 || (wanted != null && !wanted.contains(code))) {
                continue;
            }
            int areaId = Integer.parseInt(code);
            // The first four digits name the city: alert 440106 lands under city 4401.
            int cityId = Integer.parseInt(code.substring(0, 4));
            City city = cities.get(cityId);
            if (city == null) {
                city = new City();
                city.setCityId(cityId);
                city.setCityName(getAreaName(context, cityId));
                cities.put(cityId, city);
                // The cities map hands back the same City object for later alerts of that city, so
                // they reach the same inner map; LinkedHashMap keeps cities and areas in
                // first-seen order.
                groups.put(city, new LinkedHashMap<Area, List<AlertInfo>>());
            }
            Area area = areaById.get(areaId);
            if (area == null) {
                area = new Area();
                area.setAreaId(areaId);
                area.setAreaName(alert.getAreaName());
                areaById.put(areaId, area);
                groups.get(city).put(area, new ArrayList<AlertInfo>());
            }
            groups.get(city).get(area).add(alert);
        }
        return groups;
    }
}
