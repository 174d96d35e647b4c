/*
 * Stand-in for Tencent LBS search (not served here): suggested places.
 */
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;

import java.util.List;

public class SuggestionResultObject extends BaseObject {
    public List<SuggestionData> data;

    public static class SuggestionData {
        public String title;
        public String address;
        public String adcode;
        public String province;
        public String city;
        public String district;
        public Location location;
    }

    public static class Location {
        public double lat;
        public double lng;
    }
}
