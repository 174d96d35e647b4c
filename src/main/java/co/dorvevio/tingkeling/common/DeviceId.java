/*
 * Picks one identifier string for the device at construction time. It tries the subscriber id
 * first, then the device id, then an MD5 hash of the Wi-Fi MAC address, and it also records the
 * network and SIM operator names. All fields are static, so every instance and every setter read
 * and write the same values. A later constructor call overwrites whatever an earlier one stored.
 */
package co.dorvevio.tingkeling.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

public class DeviceId {

    private static String deviceid = null;

    private static String operator = null;

    private static String simope = null;

    /**
     * The constructor never sets this field; it changes only through setAuthtype.
     */
    private static String authtype = null;


    public DeviceId(Context con) {
        TelephonyManager tel = (TelephonyManager)con.getSystemService(Context.TELEPHONY_SERVICE);

        // Any exception here, such as a missing TelephonyManager, is printed and skipped. deviceid
        // then keeps whatever an earlier instance stored, or null, and the check below decides
        // whether to fall back.
        try {

            //キャリアの取得
            operator = tel.getNetworkOperatorName();
            simope = tel.getSimOperatorName();

            // 端末IDを取得
            deviceid = tel.getSubscriberId();

            if (deviceid == null) {

                deviceid = tel.getDeviceId();

            }

            // A missing subscriber and device id becomes this placeholder, which the check after
            // the try block replaces with the hashed MAC.
            if (deviceid == null || deviceid.length() <= 0) {
                deviceid = "111111111110111";
            }

        } catch(Exception e) {
            e.printStackTrace();
        }

        // 上手くIDが取れない場合は、MACアドレスを代わりとする
        if (deviceid == null
                || deviceid.length() <= 0
                || deviceid.equals("111111111110111")) {
            // The fallback can itself be null, because getWifiAddress returns null when any of its
            // steps throws.
            deviceid = getWifiAddress(con);
        }

    }

    /**
     * WiFi端末のMACアドレスをMD5でハッシュ化して取得
     */
    public static String getWifiAddress(Context con) {
        String wifiaddress = null;

        try{
            WifiManager manager = (WifiManager)con.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = manager.getConnectionInfo();

            String macaddress = wifiInfo.getMacAddress();

            // MD5方式でハッシュ化
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(macaddress.getBytes());
            byte[] hash = md5.digest();

            // Each digest byte is masked to 0–255 and appended as hex without zero padding, so a
            // byte of 0x05 adds "5". The 16-byte digest therefore yields 16 to 32 characters.
            StringBuffer hexString = new StringBuffer();

            String h;
            for (int i=0; i<hash.length; i++) {
                h = Integer.toHexString(0xFF & hash[i]);

                hexString.append(h);

            }

            wifiaddress = hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wifiaddress;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        DeviceId.deviceid = deviceid;
    }

    public String getSimope() {
        return simope;
    }

    public void setSimope(String simope) {
        DeviceId.simope = simope;
    }

    public String getAuthtype() {
        return authtype;
    }

    public void setAuthtype(String authtype) {
        DeviceId.authtype = authtype;
    }

    /**
     * @param operator the operator to set
     */
    public void setOperator(String operator) {
        DeviceId.operator = operator;
    }

    /**
     * @return the operator
     */
    public String getOperator() {
        return operator;
    }
}
