/*
 * Collects the app's server and page addresses as constants derived from HOST, so changing the
 * host moves every address at once. The format strings are meant for String.format, and their %s
 * slots take arguments in the order each comment lists. A double passed to %s prints through
 * String.valueOf, so 113.25 becomes "113.25". The prefix constants are completed by the caller.
 */
package com.weather.spt.api.config;

/**
 * Every server address of the com.weather.spt screens, built on the one host setting HOST (the
 * local server here). Formats take their arguments in the order given in each comment.
 */
public class UrlConstants {
    /** The one host setting; the Retrofit base URL too. */
    public static final String HOST = "http://127.0.0.1:18080/spt/";

    /** Substrings of the hosts whose alert pages may be shown. */
    public static final String HOST_PRIMARY = "127.0.0.1:18080";
    /**
     * Checked in the same way as HOST_PRIMARY, as one more allowed host substring.
     */
    public static final String HOST_SECONDARY = "localhost:18080";
    /**
     * A third allowed host substring, used like the other two.
     */
    public static final String HOST_TERTIARY = "10.0.2.2:18080";

    /**
     * Root of every page below. It ends in "/" so page names append directly; for example,
     * String.format(areaUrlFormat, "X") gives PAGE + "area?code=X".
     */
    public static final String PAGE = HOST + "page/";

    /** (String code, double lng, double lat, String city) */
    public static final String RADAR_URL = PAGE + "radar?code=%s&lng=%s&lat=%s&city=%s";
    /**
     * A fixed page with no parameters.
     */
    public static final String WEATHER_TRACK_URL = PAGE + "track";
    /** (String areaCode, String "category_alerttype", boolean) */
    public static final String SCHOOL_SUSPENSION_URL = PAGE + "suspension?code=%s&type=%s&tk=%s";
    /** (String areaCode, String tk_code, is_tk) */
    public static final String warningDetailUrlFormat = PAGE + "stopClassDetail?code=%s&tk_code=%s&is_tk=%s";
    /** (String areaCode) */
    public static final String areaUrlFormat = PAGE + "area?code=%s";
    /** Prefixes; the caller appends code + "00.html". */
    public static final String ALERT_PAGE_URL = PAGE + "alert/";
    public static final String STOP_CLASS_URL = PAGE + "stopClass/";
    public static final String DELAY_CLASS_URL = PAGE + "delayClass/";
    /** (String areaCode, String category, String alertType) */
    public static final String ALERT_GUIDE_URL_FORMAT = PAGE + "alertGuide?code=%s&category=%s&type=%s";
    /** (double lng, double lat) */
    public static final String TYPHOON_URL = PAGE + "typhoon?lng=%s&lat=%s";
    /**
     * These fixed pages take no arguments.
     */
    public static final String ALMANAC_URL = PAGE + "almanac";
    public static final String FAQ_URL = PAGE + "faq";
    public static final String NAVIGABLE_URL = PAGE + "moreProducts";
    public static final String ABOUT_PAGE_URL = PAGE + "about";
    /**
     * An alias holding the very same string, so both names always open the same page; the same
     * holds for appDownloadUrl, privacyAgreementUrl and guideUrl.
     */
    public static final String ABOUT_URL = ABOUT_PAGE_URL;
    public static final String DOWNLOAD_URL = PAGE + "download";
    public static final String appDownloadUrl = DOWNLOAD_URL;
    public static final String USER_PRIVACY_URL = PAGE + "privacy";
    public static final String privacyAgreementUrl = USER_PRIVACY_URL;
    /**
     * Unlike the privacy page, this one has only the lower-case name.
     */
    public static final String serviceAgreementUrl = PAGE + "service";
    public static final String USAGE_GUIDE_URL = PAGE + "guide";
    public static final String guideUrl = USAGE_GUIDE_URL;
    public static final String VIDEO_GUIDE_URL = PAGE + "videoGuide";

    /** Usage log (LogPoster). */
    public static final String LOG_URL = HOST + "log/add";
}
