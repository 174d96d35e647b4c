/*
 * Pins the answers of the static util helpers on a Robolectric application context against fixed
 * expected values. The tests share nothing except that context's preferences store.
 */
package com.weather.spt.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The rules the com.weather.spt screens rest on: prefs, region names, alert mapping, signature. */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void prefsGiveNullForAMissingKeyAndOneValueUnderEveryForm() {
        assertNull(PrefsUtil.getString("never_written_key", context));
        // The pairs put/getBoolean and putValue/get read back what the other pair wrote, so both
        // method families reach one store.
        PrefsUtil.put("isLogin", true, context);
        PrefsUtil.putValue("userId", "42", context);
        assertEquals(true, PrefsUtil.getBoolean("isLogin", false, context));
        assertEquals("42", PrefsUtil.get("userId", context));
        // remove takes several keys at once. Afterwards getValue gives null and getBoolean falls
        // back to its default of false.
        PrefsUtil.remove(context, "userId", "isLogin");
        assertNull(PrefsUtil.getValue("userId", context));
        assertFalse(PrefsUtil.getBoolean("isLogin", false, context));
    }

    @Test
    public void regionNamesByCode() {
        // Both four- and six-digit codes resolve: 4401 and 440100 give the same city. The parent
        // of 440106 is that city, and the parent of 4401 is the province.
        assertEquals("天河区", AreaNameUtil.getAreaName(context, 440106));
        assertEquals("广州市", AreaNameUtil.getAreaName(context, 4401));
        assertEquals("广州市", AreaNameUtil.getAreaName(context, 440100));
        assertEquals("广州市", AreaNameUtil.getParentAreaName(context, 440106));
        assertEquals("广东省", AreaNameUtil.getParentAreaName(context, 4401));
        assertEquals("深圳市", AreaNameUtil.getRadarAreaName(context, 440305));
        // An unknown code yields an empty string, not null.
        assertEquals("", AreaNameUtil.getAreaName(context, 999999));
        assertEquals(21, AreaNameUtil.getProvince(context).getCityList().size());
    }

    @Test
    public void alertTypeAndLevelMapBothWays() {
        // The name and code lookups invert each other for these pairs, for both type and level.
        assertEquals("雷雨大风", DeviceUtils.getWeatherTypeName("11B20"));
        assertEquals("11B20", DeviceUtils.getWeatherTypeCode("雷雨大风"));
        assertEquals("蓝色预警", DeviceUtils.getWeatherLevelName("4"));
        assertEquals("4", DeviceUtils.getWeatherLevelCode("蓝色预警"));
        assertEquals("台风", DeviceUtils.getWarningType(10));
        assertEquals("道路结冰", DeviceUtils.getWarningType(100));
        // convertWeatherType and toWeatherCode round-trip a type code, and normalizeLevel and
        // toLevelCode do the same for a level.
        assertEquals("11B01", DeviceUtils.toWeatherCode(DeviceUtils.convertWeatherType("11B01")));
        assertEquals("5", DeviceUtils.toLevelCode(DeviceUtils.normalizeLevel("5")));
        assertEquals("台风-白色预警", DeviceUtils.getAllWarningTypes().get(0));
    }

    @Test
    public void signatureCheckRefusesAnotherCertificate() {
        // A checker given a fingerprint other than the app's own signing certificate must report
        // false.
        assertFalse(new SignatureChecker(context, "A8:18:10:76:FF:5C:73:13:5C:F9:2F:C4:04:AF:79:BF:47:B9:C4:B6").verify());
    }
}
