/*
 * Stand-in helper (not part of any SDK): the device position that the location stand-ins
 * (Tencent location, AMap location) report. It comes from the system property
 * "standin.location": "lat,lon" or "lat,lon,cityCode,province,city,district,street", or "none"
 * for no fix. Without the property the fix is the code's default place (Tingkeling.DEF_LAT/DEF_LON,
 * Guangzhou Tianhe).
 */
package standin;

public final class LocationSetting {
    public static final String PROPERTY = "standin.location";
    private static final String DEFAULT = "23.108934,113.324704,440106,广东省,广州市,天河区,天河路";

    public final double latitude;
    public final double longitude;
    public final String cityCode;
    public final String province;
    public final String city;
    public final String district;
    public final String street;

    private LocationSetting(String[] p) {
        latitude = Double.parseDouble(p[0].trim());
        longitude = Double.parseDouble(p[1].trim());
        cityCode = part(p, 2);
        province = part(p, 3);
        city = part(p, 4);
        district = part(p, 5);
        street = part(p, 6);
    }

    private static String part(String[] p, int i) {
        return i < p.length ? p[i].trim() : "";
    }

    /** The current fix, or null when the setting says there is none. */
    public static LocationSetting current() {
        String value = System.getProperty(PROPERTY, DEFAULT);
        if (value.trim().isEmpty() || "none".equals(value.trim())) {
            return null;
        }
        return new LocationSetting(value.split(","));
    }
}
