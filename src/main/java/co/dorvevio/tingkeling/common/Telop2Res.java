/*
 * Holds three lookup tables from codes to drawable resource ids, built once when the class loads,
 * plus telop2num, which folds a code into one of the group numbers used in the mainbg keys.
 * telop2res is keyed by "mainbg_GG_VV" strings, where GG is a two-digit group and VV a variant
 * from 00 to 04. telop2dayres and telop2nightres are keyed by the code itself and share the same
 * key set. The maps are public, static and mutable, so a put by any caller changes them for the
 * whole process.
 */
package co.dorvevio.tingkeling.common;

import android.support.v4.util.ArrayMap;

import co.dorvevio.tingkeling.R;

public class Telop2Res {

    /**
     * Static fields run their initialisers in textual order on first use of the class, so all
     * three maps are filled before any caller can read them.
     */
    public static ArrayMap<String, Integer> telop2res = initMainBg();
    public static ArrayMap<Integer, Integer> telop2dayres = initDay();
    /**
     * Has the same 34 keys as telop2dayres: 0 to 31, 53 and 999.
     */
    public static ArrayMap<Integer, Integer> telop2nightres = initNight();

    /**
     * Eleven groups (00, 01, 02, 03, 04, 07, 10, 13, 17, 18, 20) times five variants give 55
     * entries. These groups are exactly the values telop2num can return.
     */
    private static final ArrayMap<String, Integer> initMainBg() {
        ArrayMap<String, Integer> d2 = new ArrayMap<>();
        // Each key is mainbg_ followed by the group as two digits, an underscore and the variant.
        // ArrayMap.get returns null for a group or variant not listed.
        d2.put("mainbg_00_00", R.drawable.mainbg_00_00);
        d2.put("mainbg_00_01", R.drawable.mainbg_00_01);
        d2.put("mainbg_00_02", R.drawable.mainbg_00_02);
        d2.put("mainbg_00_03", R.drawable.mainbg_00_03);
        d2.put("mainbg_00_04", R.drawable.mainbg_00_04);
        d2.put("mainbg_01_00", R.drawable.mainbg_01_00);
        d2.put("mainbg_01_01", R.drawable.mainbg_01_01);
        d2.put("mainbg_01_02", R.drawable.mainbg_01_02);
        d2.put("mainbg_01_03", R.drawable.mainbg_01_03);
        d2.put("mainbg_01_04", R.drawable.mainbg_01_04);
        d2.put("mainbg_02_00", R.drawable.mainbg_02_00);
        d2.put("mainbg_02_01", R.drawable.mainbg_02_01);
        d2.put("mainbg_02_02", R.drawable.mainbg_02_02);
        d2.put("mainbg_02_03", R.drawable.mainbg_02_03);
        d2.put("mainbg_02_04", R.drawable.mainbg_02_04);
        d2.put("mainbg_03_00", R.drawable.mainbg_03_00);
        d2.put("mainbg_03_01", R.drawable.mainbg_03_01);
        d2.put("mainbg_03_02", R.drawable.mainbg_03_02);
        d2.put("mainbg_03_03", R.drawable.mainbg_03_03);
        d2.put("mainbg_03_04", R.drawable.mainbg_03_04);
        d2.put("mainbg_04_00", R.drawable.mainbg_04_00);
        d2.put("mainbg_04_01", R.drawable.mainbg_04_01);
        d2.put("mainbg_04_02", R.drawable.mainbg_04_02);
        d2.put("mainbg_04_03", R.drawable.mainbg_04_03);
        d2.put("mainbg_04_04", R.drawable.mainbg_04_04);
        // The groups jump from 04 to 07 because telop2num never returns 5 or 6; the later gaps
        // have the same cause.
        d2.put("mainbg_07_00", R.drawable.mainbg_07_00);
        d2.put("mainbg_07_01", R.drawable.mainbg_07_01);
        d2.put("mainbg_07_02", R.drawable.mainbg_07_02);
        d2.put("mainbg_07_03", R.drawable.mainbg_07_03);
        d2.put("mainbg_07_04", R.drawable.mainbg_07_04);
        d2.put("mainbg_10_00", R.drawable.mainbg_10_00);
        d2.put("mainbg_10_01", R.drawable.mainbg_10_01);
        d2.put("mainbg_10_02", R.drawable.mainbg_10_02);
        d2.put("mainbg_10_03", R.drawable.mainbg_10_03);
        d2.put("mainbg_10_04", R.drawable.mainbg_10_04);
        d2.put("mainbg_13_00", R.drawable.mainbg_13_00);
        d2.put("mainbg_13_01", R.drawable.mainbg_13_01);
        d2.put("mainbg_13_02", R.drawable.mainbg_13_02);
        d2.put("mainbg_13_03", R.drawable.mainbg_13_03);
        d2.put("mainbg_13_04", R.drawable.mainbg_13_04);
        d2.put("mainbg_17_00", R.drawable.mainbg_17_00);
        d2.put("mainbg_17_01", R.drawable.mainbg_17_01);
        d2.put("mainbg_17_02", R.drawable.mainbg_17_02);
        d2.put("mainbg_17_03", R.drawable.mainbg_17_03);
        d2.put("mainbg_17_04", R.drawable.mainbg_17_04);
        d2.put("mainbg_18_00", R.drawable.mainbg_18_00);
        d2.put("mainbg_18_01", R.drawable.mainbg_18_01);
        d2.put("mainbg_18_02", R.drawable.mainbg_18_02);
        d2.put("mainbg_18_03", R.drawable.mainbg_18_03);
        d2.put("mainbg_18_04", R.drawable.mainbg_18_04);
        d2.put("mainbg_20_00", R.drawable.mainbg_20_00);
        d2.put("mainbg_20_01", R.drawable.mainbg_20_01);
        d2.put("mainbg_20_02", R.drawable.mainbg_20_02);
        d2.put("mainbg_20_03", R.drawable.mainbg_20_03);
        d2.put("mainbg_20_04", R.drawable.mainbg_20_04);
        return d2;
    }

    /**
     * Folds a code into its group number. Codes 1 to 3 map to themselves and the rest are merged:
     * 5 gives 4, 22 gives 7, 25 gives 10 and 53 gives 20. Every code from 1 to 31, and 53, has a
     * case. Code 0, code 999 and any other value fall to the default and give 0, which matches the
     * mainbg_00 group.
     */
    public static int telop2num(int telop) {
        int num = 0;

        switch (telop) {
            case 1:
                num = 1;
                break;
            case 2:
                num = 2;
                break;
            case 3:
                num = 3;
                break;
            // Codes 4 and 5 share group 4.
            case 4:
            case 5:
                num = 4;
                break;
            // Codes 6 to 9 share group 7 with 19, 21 and 22, so codes outside a plain range can
            // land in the same background group.
            case 6:
            case 7:
            case 8:
            case 9:
            case 19:
            case 21:
            case 22:
                num = 7;
                break;
            case 10:
            case 11:
            case 12:
            case 23:
            case 24:
            case 25:
                num = 10;
                break;
            case 13:
            case 14:
            case 15:
            case 16:
            case 26:
            case 27:
                num = 13;
                break;
            case 17:
            case 28:
                num = 17;
                break;
            case 18:
                num = 18;
                break;
            // Codes 20 and 29 to 31 fall here together with 53, the only listed code above 31.
            case 20:
            case 29:
            case 30:
            case 31:
            case 53:
                num = 20;
                break;
            // Unlisted codes return 0. This includes 999, even though 999 has its own entry in the
            // day and night maps.
            default:
                break;
        }
        return num;
    }


    /**
     * Keyed by the raw code rather than the group, so each of codes 0 to 31 and 53 has its own day
     * drawable. get on any other key returns null, and unboxing that null into an int throws
     * NullPointerException.
     */
    private static final ArrayMap<Integer, Integer> initDay() {
        ArrayMap<Integer, Integer> top2daytop = new ArrayMap<>();

        top2daytop.put(0, R.drawable.day_00);
        top2daytop.put(1, R.drawable.day_01);
        top2daytop.put(2, R.drawable.day_02);
        top2daytop.put(3, R.drawable.day_03);
        top2daytop.put(4, R.drawable.day_04);
        top2daytop.put(5, R.drawable.day_05);
        top2daytop.put(6, R.drawable.day_06);
        top2daytop.put(7, R.drawable.day_07);
        top2daytop.put(8, R.drawable.day_08);
        top2daytop.put(9, R.drawable.day_09);
        top2daytop.put(10, R.drawable.day_10);
        top2daytop.put(11, R.drawable.day_11);
        top2daytop.put(12, R.drawable.day_12);
        top2daytop.put(13, R.drawable.day_13);
        top2daytop.put(14, R.drawable.day_14);
        top2daytop.put(15, R.drawable.day_15);
        top2daytop.put(16, R.drawable.day_16);
        top2daytop.put(17, R.drawable.day_17);
        top2daytop.put(18, R.drawable.day_18);
        top2daytop.put(19, R.drawable.day_19);
        top2daytop.put(20, R.drawable.day_20);
        top2daytop.put(21, R.drawable.day_21);
        top2daytop.put(22, R.drawable.day_22);
        top2daytop.put(23, R.drawable.day_23);
        top2daytop.put(24, R.drawable.day_24);
        top2daytop.put(25, R.drawable.day_25);
        top2daytop.put(26, R.drawable.day_26);
        top2daytop.put(27, R.drawable.day_27);
        top2daytop.put(28, R.drawable.day_28);
        top2daytop.put(29, R.drawable.day_29);
        top2daytop.put(30, R.drawable.day_30);
        top2daytop.put(31, R.drawable.day_31);
        top2daytop.put(53, R.drawable.day_53);
        // 999 maps to telop_999, the same drawable the night map uses, so this code looks the same
        // by day and by night.
        top2daytop.put(999, R.drawable.telop_999);

        return top2daytop;
    }

    /**
     * Mirrors initDay with night drawables for the same keys; a code added to one map must also be
     * added to the other to keep the key sets equal.
     */
    private static final ArrayMap<Integer, Integer> initNight() {
        ArrayMap<Integer, Integer> top2nighttop = new ArrayMap<>();

        top2nighttop.put(0, R.drawable.night_00);
        top2nighttop.put(1, R.drawable.night_01);
        top2nighttop.put(2, R.drawable.night_02);
        top2nighttop.put(3, R.drawable.night_03);
        top2nighttop.put(4, R.drawable.night_04);
        top2nighttop.put(5, R.drawable.night_05);
        top2nighttop.put(6, R.drawable.night_06);
        top2nighttop.put(7, R.drawable.night_07);
        top2nighttop.put(8, R.drawable.night_08);
        top2nighttop.put(9, R.drawable.night_09);
        top2nighttop.put(10, R.drawable.night_10);
        top2nighttop.put(11, R.drawable.night_11);
        top2nighttop.put(12, R.drawable.night_12);
        top2nighttop.put(13, R.drawable.night_13);
        top2nighttop.put(14, R.drawable.night_14);
        top2nighttop.put(15, R.drawable.night_15);
        top2nighttop.put(16, R.drawable.night_16);
        top2nighttop.put(17, R.drawable.night_17);
        top2nighttop.put(18, R.drawable.night_18);
        top2nighttop.put(19, R.drawable.night_19);
        top2nighttop.put(20, R.drawable.night_20);
        top2nighttop.put(21, R.drawable.night_21);
        top2nighttop.put(22, R.drawable.night_22);
        top2nighttop.put(23, R.drawable.night_23);
        top2nighttop.put(24, R.drawable.night_24);
        top2nighttop.put(25, R.drawable.night_25);
        top2nighttop.put(26, R.drawable.night_26);
        top2nighttop.put(27, R.drawable.night_27);
        top2nighttop.put(28, R.drawable.night_28);
        top2nighttop.put(29, R.drawable.night_29);
        top2nighttop.put(30, R.drawable.night_30);
        top2nighttop.put(31, R.drawable.night_31);
        top2nighttop.put(53, R.drawable.night_53);
        // Uses the same telop_999 resource as initDay.
        top2nighttop.put(999, R.drawable.telop_999);
        return top2nighttop;
    }

}
