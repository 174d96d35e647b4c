/*
 * Fills the current-weather panel from a MainData object: text fields, a school-closure icon, up
 * to three warning icons and an air-quality icon that toggles an AqiBalloonView. The child icon
 * views are looked up in a runnable posted from the constructor, so setData, startIntroAnim and
 * hideAllButtons depend on that runnable having run first. Icon clicks report a MenuType ordinal
 * and the area id to the listener stored by setData. startIntroAnim scales in the top block and
 * then fades in the visible icons one after another. setFailedToGetData hides the content and
 * shows the failure view.
 */
package co.dorvevio.tingkeling.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.dorvevio.tingkeling.MenuType;
import co.dorvevio.tingkeling.R;
import co.dorvevio.tingkeling.anim.ModAlphaAnim;
import co.dorvevio.tingkeling.data.AqiData;
import co.dorvevio.tingkeling.data.DataClassBase;
import co.dorvevio.tingkeling.data.MainData;

public class CurrentWeatherView extends RelativeLayout {

    /**
     * Intro timing in milliseconds: the top block waits 400 and then scales in over 300.
     */
    private static final int ANIM_1_OFFSET = 400, ANIM_1_DURATION = 300;
    /**
     * Icon fades start 1000 after the intro begins, and each later visible icon waits 20 more;
     * each fade runs 400.
     */
    private static final int ANIM_2_DURATION = 400, ANIM_2_OFFSET = 1000,
            ANIM_2_SPAN = 20;

    /**
     * Ordinals are passed to the listener so the receiver can tell a warning tap from a
     * school-closure tap.
     */
    private final int WARN_MENU = MenuType.WARN.ordinal();
    private final int CLOSE_SCHOOL = MenuType.CLOSE_SCHOOL.ordinal();

    private Context context;
    private ImageViewTap iv_close_school, iv_warn_aqi;
    private final int WARN_ARRAY_SIZE = 3;

    /**
     * Three warning slots that line up with ivResId; slot j shows the code in warn[j].
     */
    private ImageViewTap[] iv_warn = new ImageViewTap[WARN_ARRAY_SIZE];
    private int[] ivResId = new int[] { R.id.iv_warn_01, R.id.iv_warn_02,
            R.id.iv_warn_03 };
    private AqiBalloonView aqi_balloon_view;

    public interface OnWarnIconSelectedListener {
        public void onWarnItemSelected(int menuType, String contentId);

    }

    public CurrentWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        findViews();
    }

    // 警报圖示無法在inflate 後馬上取得, 需要等inflate 完成後才行
    private void findViews() {

        // Posting puts the lookup on the message queue, so it runs after the constructor returns
        // and the children exist.
        post(new Runnable() {

            @Override
            public void run() {
                iv_close_school = (ImageViewTap) findViewById(R.id.iv_noschool);
                for (int i = 0; i < WARN_ARRAY_SIZE; i++)
                    iv_warn[i] = (ImageViewTap) findViewById(ivResId[i]);
                iv_warn_aqi = (ImageViewTap) findViewById(R.id.iv_aqi);
                aqi_balloon_view = (AqiBalloonView) findViewById(R.id.aqi_balloon_view);
            }
        });

    }

    /**
     * The click handlers read this field when they fire, so a later setData with another listener
     * also redirects clicks on icons wired earlier.
     */
    public OnWarnIconSelectedListener mCallback;

    public void setData(final MainData mainData,
            OnWarnIconSelectedListener listener) {

        // The listener is stored before the null check, so a call with null data still replaces
        // it.
        mCallback = listener;

        if (mainData == null)
            return;

        findAndSetText(R.id.current_date, mainData.getStrDate());
        findAndSetText(R.id.old_calendar, mainData.getOld_calendar());
        setTemp(mainData.getTemp());
        findAndSetText(R.id.cur_weather, mainData.getWxcn());
        setSunriseSunset(mainData.getSunrise(), mainData.getSunset());
        setHumidity(mainData.getHum());
        findAndSetText(R.id.cur_wind, mainData.getWindcn());
        setUpdateTime(mainData.getUpdateTime());

        // Removes the extra font padding above and below the temperature and weather text.
        setIncludeFontPadding(R.id.cur_temp);
        setIncludeFontPadding(R.id.cur_weather);

        final String[] warn = mainData.getWarn();

        // adjust 警報圖示
        if (mainData.isGuangdong()) {
            // Only the closure state gets a click handler, which reports CLOSE_SCHOOL with the
            // area id; otherwise the tingkexinhao_0 image is shown.
            if (mainData.isSchool()) {
                iv_close_school.setImageResource(R.drawable.tingkexinhao_1);
                iv_close_school.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mCallback.onWarnItemSelected(CLOSE_SCHOOL,
                                mainData.getAreaid());
                    }
                });
            } else {
                iv_close_school.setImageResource(R.drawable.tingkexinhao_0);
            }
            iv_close_school.setVisibility(View.VISIBLE);
        } else {
            iv_close_school.setVisibility(View.GONE);
        }

        // Each non-empty code becomes the drawable name "warn_" plus the code in lower case, so a
        // code "Ab" resolves to warn_ab. If no such drawable exists (id 0), the slot is made
        // visible but its image and listener are left as they were. With no warnings at all, every
        // slot is hidden.
        if (warn != null && warn.length > 0) {
            for (int j = 0; j < WARN_ARRAY_SIZE; j++) {
                if (TextUtils.isEmpty(warn[j])) {
                    iv_warn[j].setVisibility(View.GONE);
                } else {
                    iv_warn[j].setVisibility(View.VISIBLE);
                    String warncode = String.format("warn_%s", warn[j])
                            .toLowerCase();
                    int imgId = getResources().getIdentifier(warncode,
                            "drawable", context.getPackageName());
                    if (imgId != 0) {
                        iv_warn[j].setImageResource(imgId);
                        iv_warn[j].setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mCallback.onWarnItemSelected(WARN_MENU,
                                        mainData.getAreaid());
                            }
                        });
                    }
                }
            }
        } else {
            for (int i = 0; i < WARN_ARRAY_SIZE; i++)
                iv_warn[i].setVisibility(View.GONE);
        }

        // aqi 空氣品質
        final AqiData aqi = mainData.getAqiData();
        // The rank picks the drawable "aqi" plus the rank, so rank 3 resolves to aqi3. If that
        // drawable is missing, the icon is hidden. If it exists, a tap toggles the balloon, and
        // the balloon is filled with the AQI and PM2.5 values.
        if (aqi == null) {
            iv_warn_aqi.setVisibility(View.GONE);
        } else {
            int rank = aqi.getRank();
            String warncode = String.format("aqi%d", rank);
            int imgId = getResources().getIdentifier(warncode, "drawable",
                    context.getPackageName());
            if (imgId != 0) {
                iv_warn_aqi.setImageResource(imgId);
                iv_warn_aqi.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        aqi_balloon_view.onoff();
                    }
                });
                iv_warn_aqi.setVisibility(View.VISIBLE);
                aqi_balloon_view.setAqi(aqi.getAqi_val(), aqi.getAqi_level(),
                        aqi.getAqi_rank());
                aqi_balloon_view.setPm25(aqi.getPm25_val(), aqi.getPm25_rank());
            } else {
                iv_warn_aqi.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The NODATA sentinel shows "-%". Otherwise 65 becomes "湿度: 65%", because "%%" prints a
     * literal percent sign.
     */
    private void setHumidity(int hum) {
        if (hum == DataClassBase.NODATA)
            findAndSetText(R.id.cur_humidity, "湿度: -%");
        else
            findAndSetText(R.id.cur_humidity, "湿度: %d%%", hum);
    }

    private void setUpdateTime(String updateTime) {

        // An empty time falls back to "--:--" before it is put into the update_time string
        // resource.
        if (TextUtils.isEmpty(updateTime))
            updateTime = "--:--";

        String val = getResources().getString(R.string.update_time, updateTime);
        findAndSetText(R.id.text_update, val);

    }

    /**
     * "%3.1f" keeps one decimal, so 23.46 shows as "23.5°"; NODATA shows "-°".
     */
    private void setTemp(double temp) {
        if (temp == DataClassBase.NODATA)
            findAndSetText(R.id.cur_temp, "-°");
        else
            findAndSetText(R.id.cur_temp, "%3.1f°", temp);
    }

    /**
     * Each missing time is replaced by the R.string.def placeholder on its own.
     */
    private void setSunriseSunset(String sunrise, String sunset) {

        if (TextUtils.isEmpty(sunrise))
            sunrise = getResources().getString(R.string.def);

        if (TextUtils.isEmpty(sunset))
            sunset = getResources().getString(R.string.def);

        findAndSetText(R.id.sunset_sunrise, "日出: %s 日落: %s", sunrise, sunset);
    }

    /**
     * A view that isn't found is skipped without error. Empty text shows R.string.def. A
     * two-String call picks this overload, so a literal such as "-%" is never run through
     * String.format.
     */
    private void findAndSetText(int id, String text) {

        TextView tv = (TextView) findViewById(id);
        if (tv != null) {
            if (TextUtils.isEmpty(text))
                tv.setText(R.string.def);
            else
                tv.setText(text);
        }
    }

    /**
     * Formats first, so the formatted result also goes through the empty-text check.
     */
    private void findAndSetText(int id, String format, Object... args) {
        findAndSetText(id, String.format(format, args));
    }

    private void setIncludeFontPadding(int id) {

        TextView tv = (TextView) findViewById(id);
        if (tv != null)
            tv.setIncludeFontPadding(false);
    }

    /**
     * The top block grows from zero size, pivoting on its left edge and vertical centre. cnt
     * counts the visible icons in this order: school (only when isGuangdong), the three warnings,
     * then AQI. For example, if the school icon and the first warning are visible, the other
     * warnings are hidden and AQI is visible, the delays are 1000, 1020 and 1040.
     */
    public void startIntroAnim(boolean isGuangdong) {

        View top_main_obs = findViewById(R.id.top_main_obs);

        ScaleAnimation scaleAnim = new ScaleAnimation(0, 1, 0, 1,
                ScaleAnimation.RELATIVE_TO_SELF, 0,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

        scaleAnim.setDuration(ANIM_1_DURATION);
        scaleAnim.setStartOffset(ANIM_1_OFFSET);
        scaleAnim.setInterpolator(new DecelerateInterpolator());
        top_main_obs.startAnimation(scaleAnim);

        int cnt = 0;
        if (iv_close_school != null && isGuangdong)
            cnt = startIconAnim(iv_close_school, cnt);

        if (iv_warn != null) {
            for (int i = 0; i < iv_warn.length; i++)
                cnt = startIconAnim(iv_warn[i], cnt);
        }

        if (iv_warn_aqi != null)
            startIconAnim(iv_warn_aqi, cnt);

    }

    // delay block
    private int startIconAnim(View v, int cnt) {

        // Hidden icons are skipped and don't advance the count, so the visible icons are staggered
        // with no gaps.
        if (v.getVisibility() == View.VISIBLE) {
            v.startAnimation(new ModAlphaAnim(0, 1, ANIM_2_OFFSET + ANIM_2_SPAN
                    * cnt, ANIM_2_DURATION));
            cnt++;
        }
        return cnt;
    }

    /**
     * Shows only the failure view: the buttons and every text field are set to GONE.
     */
    public void setFailedToGetData() {

        hideAllButtons();
        gone(R.id.current_date);
        gone(R.id.old_calendar);
        gone(R.id.cur_temp);
        gone(R.id.cur_weather);
        gone(R.id.sunset_sunrise);
        gone(R.id.cur_humidity);
        gone(R.id.cur_wind);
        gone(R.id.text_update);
        View v = findViewById(R.id.failed_to_get_data);
        if (v != null)
            v.setVisibility(View.VISIBLE);
    }

    private void gone(int id) {
        View v = findViewById(id);
        if (v != null)
            v.setVisibility(View.GONE);
    }

    /**
     * The null checks cover calls made before the posted lookup has assigned the icon fields.
     */
    private void hideAllButtons() {

        // 隱藏以下按鈕
        if (iv_close_school != null)
            iv_close_school.setVisibility(View.GONE);

        if (iv_warn != null) {
            for (int i = 0; i < iv_warn.length; i++)
                iv_warn[i].setVisibility(View.GONE);
        }
        if (iv_warn_aqi != null)
            iv_warn_aqi.setVisibility(View.GONE);
    }

    // 關掉顯示中的AQI balloon
    public void closeAqiBalloon() {
        // onoff toggles, so checking for VISIBLE first makes this call only ever close the
        // balloon.
        if (aqi_balloon_view != null) {
            if (aqi_balloon_view.getVisibility() == View.VISIBLE)
                aqi_balloon_view.onoff();
        }
    }
}
