/*
 * Lets the user choose which weather warning types to follow for one area, and at what level,
 * keeping the choices in cityAlerts as "type-level" strings. onCreate binds the views first and
 * then reads the area, the entry code and any earlier choices from the Intent. restoreSelections
 * ticks a box for each of the ten types that has a usable entry and shows that type's highest
 * level; listenersEnabled stays false meanwhile, so these programmatic ticks never reach
 * onCheckedChanged. After that, ticking or unticking a box adds a fixed default entry or removes
 * the type, and tapping a label opens a popup whose chosen level replaces that type's entries.
 * Confirm either hands the list back to the caller (entry 2200) or uploads it and reloads the
 * saved settings into AppState.warningInfo (entry 2210).
 */
package com.weather.spt.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.dorvevio.tingkeling.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.weather.spt.api.client.RetrofitClient;
import com.weather.spt.api.WarningApi;
import com.weather.spt.app.AppState;
import com.weather.spt.bean.ResponseResult;
import com.weather.spt.bean.WarningInformationAdd;
import com.weather.spt.bean.WarningInformationQuery;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.util.PrefsUtil;
import com.weather.spt.util.NetworkUtils;
import com.weather.spt.util.AreaNameUtil;
import com.weather.spt.util.AqiIconUtils;
import com.weather.spt.util.DeviceUtils;

import java.lang.reflect.Field;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 预警设置类型页。
 */
public class AlertTypeSetActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    //预警服务对象
    private WarningApi weatherService;

    //已选预警列表
    private List<String> cityAlerts;
    /**
     * Holds the most recently opened level popup. showLevelMenu builds a new one on every label
     * tap and reaches into it by reflection to force its icons.
     */
    private PopupMenu popupMenu;

    /**
     * Set by showProgress and closed by dismissWaitingDialog, which checks for null and isShowing
     * first, so either network callback may call it even when no dialog was opened.
     */
    private ProgressDialog waitingDialog;

    //定义预警选项
    private TextView taifengTextView;
    /**
     * Menu codes for the ten types, passed from onClick to showLevelMenu. Both switches there
     * match the literals 10 to 100, not these fields, so a changed value would match no case: the
     * popup would keep its items as inflated and a selection would update no row. The same code
     * also goes to DeviceUtils.getWarningType and DeviceUtils.addCityAlertByCode.
     */
    static int taifengMenuCode = 10;

    private TextView gaowenTextView;
    static int gaowenMenuCode = 20;

    private TextView baoyuTextView;
    static int baoyuMenuCode = 30;

    private TextView bingbaoTextView;
    static int bingbaoMenuCode = 40;

    private TextView dawuTextView;
    static int dawuMenuCode = 50;

    private TextView hanlengTextView;
    static int hanlengMenuCode = 60;

    private TextView leiyuTextView;
    static int leiyuMenuCode = 70;

    private TextView huoxianTextView;
    static int huoxianMenuCode = 80;

    private TextView huimaiTextView;
    static int huimaiMenuCode = 90;

    private TextView daoluTextView;
    static int daoluMenuCode = 100;

    /**
     * Filled by restoreSelections with the area name for areaCode. buildWarningInfo reads it back
     * as area_name and onClick returns it as areaName, so the text must be set before confirm.
     */
    private TextView cityNameTextView;

    /**
     * Per-type level icons. restoreSelections and updateCityAlert load them through imageLoader
     * from a drawable id, a popup selection copies the chosen item's icon straight in, and an
     * untick clears them to null.
     */
    private ImageView taifengImageView;
    private ImageView gaowenImageView;
    private ImageView baoyuImageView;
    private ImageView bingbaoImageView;
    private ImageView dawuImageView;
    private ImageView hanlengImageView;
    private ImageView leiyuImageView;
    private ImageView huoxianImageView;
    private ImageView huimaiImageView;
    private ImageView daoluImageView;



    /**
     * Per-type enable boxes. Their change events edit cityAlerts only while listenersEnabled is
     * true; restore and popup selections tick them with the flag off so that no second default
     * entry is added.
     */
    private CheckBox taifengCheckBox;
    private CheckBox gaowenCheckBox;
    private CheckBox baoyuCheckBox;
    private CheckBox bingbaoCheckBox;
    private CheckBox dawuCheckBox;
    private CheckBox hanlengCheckBox;
    private CheckBox leiyuCheckBox;
    private CheckBox huoxianCheckBox;
    private CheckBox huimaiCheckBox;
    private CheckBox daoluCheckBox;

    private Button confirmButton;
    private ImageView backImageView;

    //listener enabled
    private boolean listenersEnabled = false;

    //图片加载器
    private ImageLoader imageLoader;

    //城市信息
    private int areaCode;

    //请求入口
    private int requestCode;

    //add umeng
    private final String pageTitle = "自定义预警设置页";

    /**
     * error handler
     */
    private void showErrorDialog(int req_code, String msg, int req_level, int cancel_level, int req_when) {
        // Builds a dialog titled with msg that can't be cancelled by back or outside taps. A
        // req_when of 0 gives only a close button that dismisses it. Any other value gives close,
        // which finishes the activity, and retry, which calls loadWarningInfo again without
        // reopening the waiting dialog. Every caller in this class passes -1, so each failed
        // settings query gets the close-or-retry form.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(msg);
        if (req_when == 0) {
            builder.setNegativeButton(getString(R.string.clos), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface listener, int which) {
                    listener.dismiss();
                }
            });
            builder.show();
        } else {
            builder.setNegativeButton(getString(R.string.clos), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface listener, int which) {
                    AlertTypeSetActivity.this.finish();
                }
            });
            builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface listener, int which) {
                    loadWarningInfo();
                }
            });
            builder.show();
        }
    }

    /**
     * Opens a popup of levels for the type chosen by menuCode, anchored to that type's label. The
     * menu has five slots: item1 carries the b11_5 title and item5 the b11_1 title, so the largest
     * level code comes first, as in the mapping restoreSelections uses. Each type hides the slots
     * it has no level for. Code 10 keeps all five, 40 keeps item4 and item5, 90 keeps only item3,
     * and the other codes keep item3 to item5.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showLevelMenu(View view, final int menuCode){

        // A new popup is built on each call, so items hidden for one type are never carried over
        // to the next.
        popupMenu = new PopupMenu(this, view);
        getMenuInflater().inflate(R.menu.b1101, popupMenu.getMenu());

        Menu menu = popupMenu.getMenu();
        MenuItem item1 = menu.findItem(R.id.item_one);
        MenuItem item2 = menu.findItem(R.id.item_two);
        MenuItem item3 = menu.findItem(R.id.item_three);
        MenuItem item4 = menu.findItem(R.id.item_four);
        MenuItem item5 = menu.findItem(R.id.item_five);
        switch (menuCode){
            case 10:
                item1.setIcon(R.mipmap.a11b01_5);
                item1.setTitle(getResources().getString(R.string.b11_5));
                item2.setIcon(R.mipmap.a11b01_4);
                item2.setTitle(getResources().getString(R.string.b11_4));
                item3.setIcon(R.mipmap.a11b01_3);
                item3.setTitle(getResources().getString(R.string.b11_3));
                item4.setIcon(R.mipmap.a11b01_2);
                item4.setTitle(getResources().getString(R.string.b11_2));
                item5.setIcon(R.mipmap.a11b01_1);
                item5.setTitle(getResources().getString(R.string.b11_1));
                break;
            case 20:
                item1.setVisible(false);
                item2.setVisible(false);
                item3.setIcon(R.mipmap.a11b09_3);
                item3.setTitle(getResources().getString(R.string.b11_3));
                item4.setIcon(R.mipmap.a11b09_2);
                item4.setTitle(getResources().getString(R.string.b11_2));
                item5.setIcon(R.mipmap.a11b09_1);
                item5.setTitle(getResources().getString(R.string.b11_1));
                break;
            case 30:
                item1.setVisible(false);
                item2.setVisible(false);
                item3.setIcon(R.mipmap.a11b03_3);
                item3.setTitle(getResources().getString(R.string.b11_3));
                item4.setIcon(R.mipmap.a11b03_2);
                item4.setTitle(getResources().getString(R.string.b11_2));
                item5.setIcon(R.mipmap.a11b03_1);
                item5.setTitle(getResources().getString(R.string.b11_1));
                break;
            case 40:
                item1.setVisible(false);
                item2.setVisible(false);
                item3.setVisible(false);
                item4.setIcon(R.mipmap.a11b15_2);
                item4.setTitle(getResources().getString(R.string.b11_2));
                item5.setIcon(R.mipmap.a11b15_1);
                item5.setTitle(getResources().getString(R.string.b11_1));
                break;
            case 50:
                item1.setVisible(false);
                item2.setVisible(false);
                item3.setIcon(R.mipmap.a11b17_3);
                item3.setTitle(getResources().getString(R.string.b11_3));
                item4.setIcon(R.mipmap.a11b17_2);
                item4.setTitle(getResources().getString(R.string.b11_2));
                item5.setIcon(R.mipmap.a11b17_1);
                item5.setTitle(getResources().getString(R.string.b11_1));
                break;
            case 60:
                item1.setVisible(false);
                item2.setVisible(false);
                item3.setIcon(R.mipmap.a11b34_3);
                item3.setTitle(getResources().getString(R.string.b11_3));
                item4.setIcon(R.mipmap.a11b34_2);
                item4.setTitle(getResources().getString(R.string.b11_2));
                item5.setIcon(R.mipmap.a11b34_1);
                item5.setTitle(getResources().getString(R.string.b11_1));
                break;
            case 70:
                item1.setVisible(false);
                item2.setVisible(false);
                item3.setIcon(R.mipmap.a11b20_3);
                item3.setTitle(getResources().getString(R.string.b11_3));
                item4.setIcon(R.mipmap.a11b20_2);
                item4.setTitle(getResources().getString(R.string.b11_2));
                item5.setIcon(R.mipmap.a11b20_1);
                item5.setTitle(getResources().getString(R.string.b11_1));
                break;
            case 80:
                item1.setVisible(false);
                item2.setVisible(false);
                item3.setIcon(R.mipmap.a11b25_3);
                item3.setTitle(getResources().getString(R.string.b11_3));
                item4.setIcon(R.mipmap.a11b25_2);
                item4.setTitle(getResources().getString(R.string.b11_2));
                item5.setIcon(R.mipmap.a11b25_1);
                item5.setTitle(getResources().getString(R.string.b11_1));
                break;
            case 90:
                item1.setVisible(false);
                item2.setVisible(false);
                item4.setVisible(false);
                item5.setVisible(false);
                item3.setIcon(R.mipmap.a11b19_3);
                item3.setTitle(getResources().getString(R.string.b11_3));
                break;
            case 100:
                item1.setVisible(false);
                item2.setVisible(false);
                item3.setIcon(R.mipmap.a11b21_3);
                item3.setTitle(getResources().getString(R.string.b11_3));
                item4.setIcon(R.mipmap.a11b21_2);
                item4.setTitle(getResources().getString(R.string.b11_2));
                item5.setIcon(R.mipmap.a11b21_1);
                item5.setTitle(getResources().getString(R.string.b11_1));
                break;
        }

        // On selection, every entry of this type is removed first, so the chosen level replaces
        // whatever the type had before. listenersEnabled is turned off while the box is ticked, so
        // onCheckedChanged does not also add its default entry. It is turned back on before either
        // return.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The type name comes from DeviceUtils.getWarningType for the menu code and must
                // match the type part of the stored entries, because removeCityAlert compares them
                // as exact strings.
                removeCityAlert(DeviceUtils.getWarningType(menuCode));
                listenersEnabled = false;
                switch (menuCode){
                    case 10:
                        taifengCheckBox.setChecked(true);
                        taifengImageView.setImageDrawable(menuItem.getIcon());
                        taifengTextView.setText(menuItem.getTitle());
                        break;
                    case 20:
                        gaowenCheckBox.setChecked(true);
                        gaowenImageView.setImageDrawable(menuItem.getIcon());
                        gaowenTextView.setText(menuItem.getTitle());
                        break;
                    case 30:
                        baoyuCheckBox.setChecked(true);
                        baoyuImageView.setImageDrawable(menuItem.getIcon());
                        baoyuTextView.setText(menuItem.getTitle());
                        break;
                    case 40:
                        bingbaoCheckBox.setChecked(true);
                        bingbaoImageView.setImageDrawable(menuItem.getIcon());
                        bingbaoTextView.setText(menuItem.getTitle());
                        break;
                    case 50:
                        dawuCheckBox.setChecked(true);
                        dawuImageView.setImageDrawable(menuItem.getIcon());
                        dawuTextView.setText(menuItem.getTitle());
                        break;
                    case 60:
                        hanlengCheckBox.setChecked(true);
                        hanlengImageView.setImageDrawable(menuItem.getIcon());
                        hanlengTextView.setText(menuItem.getTitle());
                        break;
                    case 70:
                        leiyuCheckBox.setChecked(true);
                        leiyuImageView.setImageDrawable(menuItem.getIcon());
                        leiyuTextView.setText(menuItem.getTitle());
                        break;
                    case 80:
                        huoxianCheckBox.setChecked(true);
                        huoxianImageView.setImageDrawable(menuItem.getIcon());
                        huoxianTextView.setText(menuItem.getTitle());
                        break;
                    case 90:
                        huimaiCheckBox.setChecked(true);
                        huimaiImageView.setImageDrawable(menuItem.getIcon());
                        huimaiTextView.setText(menuItem.getTitle());
                        // The huimai case passes true as the second argument, the same flag
                        // onCheckedChanged passes for this type through updateCityAlert. Every
                        // other code passes false at the shared call below.
                        DeviceUtils.addCityAlertByCode(cityAlerts, true, menuCode, menuItem.getTitle().toString().trim());
                        listenersEnabled = true;
                        return false;
                    case 100:
                        daoluCheckBox.setChecked(true);
                        daoluImageView.setImageDrawable(menuItem.getIcon());
                        daoluTextView.setText(menuItem.getTitle());
                        break;
                }
                // Reached by every case except 90, and also by a menu code that matched no case,
                // so an entry is added even when no row was updated. The item title is trimmed and
                // becomes the level part of the entry.
                DeviceUtils.addCityAlertByCode(cityAlerts, false, menuCode, menuItem.getTitle().toString().trim());
                listenersEnabled = true;
                return false;
            }
        });

        //通过反射强制显示菜单图标
        try {
            // The forced-icon flag is set on the popup's private mPopup helper, which is read by
            // reflection. If the field is missing or can't be accessed, the stack trace is printed
            // and the menu still opens without forced icons.
            Field field = popupMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            MenuPopupHelper helper = (MenuPopupHelper)field.get(popupMenu);
            helper.setForceShowIcon(true);
        } catch (IllegalAccessException |NoSuchFieldException e) {
            e.printStackTrace();
        }

        popupMenu.show();
    }

    /**
     * 添加预警设置信息
     * @param uid   用户id
     * @param warningInfo  自定义预警设置信息
     */
    private void submitWarningInfo(String uid, WarningInformationAdd warningInfo) {
        // The user cannot cancel this dialog; only dismissWaitingDialog closes it.
        showProgress("添加预警设置信息...");

        // The one setting is wrapped in a list because addWarningSettings takes a list. A
        // successful reply with status 0 leaves the waiting dialog open and chains into
        // loadWarningInfo, whose callback closes it. A non-2xx reply, a non-zero status or a
        // transport failure just closes the dialog, with no message to the user.
        List<WarningInformationAdd> warnings = new ArrayList<>();
        warnings.add(warningInfo);
        Call<ResponseResult> call = RetrofitClient.getRetrofit()
                .create(WarningApi.class)
                .addWarningSettings(uid, warnings);
        call.enqueue(new Callback<ResponseResult>() {
            @Override
            public void onResponse(Call<ResponseResult> call, Response<ResponseResult> response) {
                if (response.isSuccessful()) {
                    if (response.body().getStatus() == 0) {
                        loadWarningInfo();
                        return;
                    }
                }
                dismissWaitingDialog();
            }

            @Override
            public void onFailure(Call<ResponseResult> call, Throwable t) {
                if (t instanceof ConnectException) {
                    NetworkUtils.handleConnectException();
                }
                dismissWaitingDialog();
            }
        });

    }

    /**
     * 更新城市预警拉取信息
     */
    private void updateCityAlert(boolean isChecked, String alert, TextView actionTextView, ImageView alertImageView, boolean isLast){
        // alert is one of the fixed "type-level" defaults from onCheckedChanged; for "暴雨-黄色预警" the
        // split gives type 暴雨 and level 黄色预警. A tick appends that entry through
        // DeviceUtils.addCityAlert and shows its level text and checked icon, without removing
        // other entries of the type first. An untick removes every entry of the type, including a
        // level set from the popup, and puts back the select prompt.
        if (isChecked) {
            String[] alertName = alert.split("-");
            DeviceUtils.addCityAlert(cityAlerts, isLast, alertName[0], alertName[1]);
            actionTextView.setText(DeviceUtils.getLevelText(alertName[1]));
            imageLoader.displayImage("drawable://" + AqiIconUtils.getCheckedWarningIcon(alert), alertImageView);
        } else {
            removeCityAlert(alert.trim().split("-")[0]);
            actionTextView.setText(getResources().getString(R.string.short_select_tip));
            alertImageView.setImageBitmap(null);
        }
    }


    /**
     * Binds each row's box, label and icon, along with the confirm and back controls. Clicks go to
     * onClick and box changes go to onCheckedChanged. This must run before initData, because
     * restoreSelections writes to every one of these views.
     */
    private void initViews(){
        taifengCheckBox = (CheckBox)findViewById(R.id.taifeng_checkbox);
        gaowenCheckBox = (CheckBox)findViewById(R.id.gaowen_checkbox);
        baoyuCheckBox = (CheckBox)findViewById(R.id.baoyu_checkbox);
        bingbaoCheckBox = (CheckBox)findViewById(R.id.bingbao_checkbox);
        dawuCheckBox = (CheckBox)findViewById(R.id.dawu_checkbox);
        hanlengCheckBox = (CheckBox)findViewById(R.id.hanleng_checkbox);
        leiyuCheckBox = (CheckBox)findViewById(R.id.leiyu_checkbox);
        huoxianCheckBox = (CheckBox)findViewById(R.id.huoxian_checkbox);
        huimaiCheckBox = (CheckBox)findViewById(R.id.huimai_checkbox);
        daoluCheckBox = (CheckBox)findViewById(R.id.daolu_checkbox);

        taifengTextView = (TextView)findViewById(R.id.taifeng_textview);
        gaowenTextView = (TextView)findViewById(R.id.gaowen_textview);
        baoyuTextView = (TextView)findViewById(R.id.baoyu_textview);
        bingbaoTextView = (TextView)findViewById(R.id.bingbao_textview);
        dawuTextView = (TextView)findViewById(R.id.dawu_textview);
        hanlengTextView = (TextView)findViewById(R.id.hanleng_textview);
        leiyuTextView = (TextView)findViewById(R.id.leiyu_textview);
        huoxianTextView = (TextView)findViewById(R.id.huoxian_textview);
        daoluTextView = (TextView)findViewById(R.id.daolu_textview);
        huimaiTextView = (TextView)findViewById(R.id.huimai_textview);
        cityNameTextView = (TextView)findViewById(R.id.city_name_textview);

        confirmButton = (Button)findViewById(R.id.bt_confirm);
        backImageView = (ImageView)findViewById(R.id.back);

        taifengImageView = (ImageView)findViewById(R.id.taifeng_ImageView);
        gaowenImageView = (ImageView)findViewById(R.id.gaowen_ImageView);
        baoyuImageView = (ImageView)findViewById(R.id.baoyu_ImageView);
        bingbaoImageView = (ImageView)findViewById(R.id.bingbao_ImageView);
        dawuImageView = (ImageView)findViewById(R.id.dawu_ImageView);
        hanlengImageView = (ImageView)findViewById(R.id.hanleng_ImageView);
        leiyuImageView = (ImageView)findViewById(R.id.leiyu_ImageView);
        huoxianImageView = (ImageView)findViewById(R.id.huoxian_ImageView);
        huimaiImageView = (ImageView)findViewById(R.id.huimai_ImageView);
        daoluImageView = (ImageView)findViewById(R.id.daolu_ImageView);

        confirmButton.setOnClickListener(this);
        backImageView.setOnClickListener(this);

        taifengTextView.setOnClickListener(this);
        gaowenTextView.setOnClickListener(this);
        baoyuTextView.setOnClickListener(this);
        bingbaoTextView.setOnClickListener(this);
        dawuTextView.setOnClickListener(this);
        hanlengTextView.setOnClickListener(this);
        leiyuTextView.setOnClickListener(this);
        huoxianTextView.setOnClickListener(this);
        huimaiTextView.setOnClickListener(this);
        daoluTextView.setOnClickListener(this);

        taifengCheckBox.setOnCheckedChangeListener(this);
        gaowenCheckBox.setOnCheckedChangeListener(this);
        baoyuCheckBox.setOnCheckedChangeListener(this);
        bingbaoCheckBox.setOnCheckedChangeListener(this);
        dawuCheckBox.setOnCheckedChangeListener(this);
        hanlengCheckBox.setOnCheckedChangeListener(this);
        leiyuCheckBox.setOnCheckedChangeListener(this);
        huoxianCheckBox.setOnCheckedChangeListener(this);
        huimaiCheckBox.setOnCheckedChangeListener(this);
        daoluCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * Rebuilds the rows from cityAlerts. The ten names in warning are matched against the type
     * part of each entry, and their order fixes the switch below: index 0 drives the taifeng row,
     * and so on up to index 9 for daolu. Entries with any other type name are ignored. Only the
     * display is reduced to one level per type; cityAlerts itself keeps every entry.
     */
    private void restoreSelections(){

        String[] warning = new String[]{"台风", "高温", "暴雨", "冰雹", "大雾","寒冷","雷雨大风","森林火险","灰霾","道路结冰"};
        // Level strings indexed by level code minus one: code 1 shows b11_1 and code 5 shows
        // b11_5.
        int[] warnlevel = new int[]{R.string.b11_1, R.string.b11_2, R.string.b11_3,R.string.b11_4,R.string.b11_5};
        String[] levelName = new String[warning.length];
        int[] levelTemp = new int[warning.length];

        // The area name comes from AreaNameUtil for areaCode, which is 0 when the Intent carried
        // none.
        cityNameTextView.setText(AreaNameUtil.getAreaName(getApplication(), areaCode));

        //handle warn and level：取每种预警已选的最高等级
        for (int i=0; i<warning.length; i++) {
            // A levelTemp of 0 means no usable entry was found. Level codes are compared as ints
            // and the largest wins. For example, two 暴雨 entries whose levels parse to 2 and 4
            // leave levelTemp[2] at 4 and levelName[2] at the second entry, and the row text
            // becomes warnlevel[3], the b11_4 string. An entry whose level code fails to parse is
            // skipped once its stack trace is printed.
            levelName[i] = null;
            levelTemp[i] = 0;
            int warntemp = 0;

            for(String levelweather : cityAlerts){
                String[] weatherinfo = levelweather.trim().split("-");
                 if (warning[i].equals(weatherinfo[0])) {
                     try {
                         warntemp = Integer.parseInt(DeviceUtils.getLevelCode(weatherinfo[1]));
                         if (warntemp > levelTemp[i]) {
                             levelTemp[i] = warntemp;
                             levelName[i] = levelweather;
                         }
                     } catch (Exception e) {
                         e.printStackTrace();
                     }
                 }

            }
        }

        // Ticking boxes here never reaches updateCityAlert, because listenersEnabled stays false
        // until the end of this method. Rows whose levelTemp is 0 are left untouched.
        for (int i=0; i<warning.length; i++) {
            switch(i){
                case 0:
                    if (levelTemp[i] != 0){
                        taifengCheckBox.setChecked(true);
                        taifengTextView.setText(getResources().getString(warnlevel[levelTemp[i]-1]));
                        // The saved-icon lookup is given the whole stored entry, not just its
                        // level, and this holds in every case below.
                        imageLoader.displayImage("drawable://" + AqiIconUtils.getSavedWarningIcon(levelName[i]), taifengImageView);
                    }
                    break;
                case 1:
                    if (levelTemp[i] != 0){
                        gaowenCheckBox.setChecked(true);
                        gaowenTextView.setText(getResources().getString(warnlevel[levelTemp[i]-1]));
                        imageLoader.displayImage("drawable://" + AqiIconUtils.getSavedWarningIcon(levelName[i]), gaowenImageView);
                    }
                    break;
                case 2:
                    if (levelTemp[i] != 0){
                        baoyuCheckBox.setChecked(true);
                        baoyuTextView.setText(getResources().getString(warnlevel[levelTemp[i]-1]));
                        imageLoader.displayImage("drawable://" + AqiIconUtils.getSavedWarningIcon(levelName[i]), baoyuImageView);
                    }
                    break;
                case 3:
                    if (levelTemp[i] != 0){
                        bingbaoCheckBox.setChecked(true);
                        bingbaoTextView.setText(getResources().getString(warnlevel[levelTemp[i]-1]));
                        imageLoader.displayImage("drawable://" + AqiIconUtils.getSavedWarningIcon(levelName[i]), bingbaoImageView);
                    }
                    break;
                case 4:
                    if (levelTemp[i] != 0){
                        dawuCheckBox.setChecked(true);
                        dawuTextView.setText(getResources().getString(warnlevel[levelTemp[i]-1]));
                        imageLoader.displayImage("drawable://" + AqiIconUtils.getSavedWarningIcon(levelName[i]), dawuImageView);
                    }
                    break;
                case 5:
                    if (levelTemp[i] != 0){
                        hanlengCheckBox.setChecked(true);
                        hanlengTextView.setText(getResources().getString(warnlevel[levelTemp[i]-1]));
                        imageLoader.displayImage("drawable://" + AqiIconUtils.getSavedWarningIcon(levelName[i]), hanlengImageView);
                    }
                    break;
                case 6:
                    if (levelTemp[i] != 0){
                        leiyuCheckBox.setChecked(true);
                        leiyuTextView.setText(getResources().getString(warnlevel[levelTemp[i]-1]));
                        imageLoader.displayImage("drawable://" + AqiIconUtils.getSavedWarningIcon(levelName[i]), leiyuImageView);
                    }
                    break;
                case 7:
                    if (levelTemp[i] != 0){
                        huoxianCheckBox.setChecked(true);
                        huoxianTextView.setText(getResources().getString(warnlevel[levelTemp[i]-1]));
                        imageLoader.displayImage("drawable://" + AqiIconUtils.getSavedWarningIcon(levelName[i]), huoxianImageView);
                    }
                    break;
                case 8:
                    if (levelTemp[i] != 0){
                        huimaiCheckBox.setChecked(true);
                        huimaiTextView.setText(getResources().getString(warnlevel[levelTemp[i]-1]));
                        imageLoader.displayImage("drawable://" + AqiIconUtils.getSavedWarningIcon(levelName[i]), huimaiImageView);
                    }
                    break;
                case 9:
                    if (levelTemp[i] != 0){
                        daoluCheckBox.setChecked(true);
                        daoluTextView.setText(getResources().getString(warnlevel[levelTemp[i]-1]));
                        imageLoader.displayImage("drawable://" + AqiIconUtils.getSavedWarningIcon(levelName[i]), daoluImageView);
                    }
                    break;
                default:
                    break;
            }
        }

        // Only from this point on do box changes edit cityAlerts.
        listenersEnabled = true;
    }

    /**
     * Reads the entry code, the earlier selection and the area code from the Intent. A missing
     * list becomes an empty ArrayList, so cityAlerts is an ArrayList in every case; the cast on
     * the confirm path relies on this. restoreSelections runs last because it needs both
     * imageLoader and the list to be set.
     */
    private void initData(){
        Intent intent = getIntent();
        requestCode = intent.getIntExtra("requestCode",0);
        cityAlerts = intent.getStringArrayListExtra("cityAlert");
        if (cityAlerts == null) {
            cityAlerts = new ArrayList<>();
        }
        areaCode = intent.getIntExtra("areaCode", 0);
        imageLoader = ImageLoader.getInstance();
        weatherService = RetrofitClient.getRetrofit().create(WarningApi.class);

        restoreSelections();
    }

    /**
     * Drops every entry whose trimmed type part equals alert, whatever its level, so a type with
     * three stored levels loses all three. The iterator's own remove lets the list shrink during
     * the walk without a ConcurrentModificationException.
     */
    private void removeCityAlert(String alert){
        Iterator<String> iterator = cityAlerts.iterator();
        while(iterator.hasNext()){
            String cityAlert = iterator.next();
            if(cityAlert.trim().split("-")[0].equals(alert)){
                iterator.remove();
            }
        }
    }

    /**
     * 拉取预警设置信息
     */
    private void loadWarningInfo() {
        // Queries the saved settings for the stored userId and this device's client id. The
        // response callback closes the waiting dialog before anything else, because
        // submitWarningInfo leaves it open across this call. The error dialog's retry button calls
        // this method again.
        weatherService.queryWarningSettings(PrefsUtil.getString("userId", getApplication()), DeviceUtils.getClientId(this)).enqueue(new Callback<WarningInformationQuery>() {
            @Override
            public void onResponse(Call<WarningInformationQuery> call, Response<WarningInformationQuery> response) {
                dismissWaitingDialog();
                if(response.isSuccessful()){
                    if(response.body().getStatus() == 0){
                        // AppState.warningInfo holds the last good query. Any failure clears it
                        // to null so old settings are not kept.
                        AppState.warningInfo = response.body();
                    }else{
                        AppState.warningInfo = null;
                        showErrorDialog(1,"获取预警设置信息失败，请重试？",-1,-1,-1);
                    }
                }else{
                    AppState.warningInfo = null;
                    showErrorDialog(1,"获取预警设置信息失败，请重试？",-1,-1,-1);
                }
            }

            @Override
            public void onFailure(Call<WarningInformationQuery> call, Throwable t) {
                // A transport failure leaves AppState.warningInfo as it was. Only the non-2xx and
                // non-zero-status branches above reset it to null.
                if(t instanceof ConnectException){
                    NetworkUtils.handleConnectException();
                }
                dismissWaitingDialog();
                showErrorDialog(1,"获取预警设置信息失败，请重试？",-1,-1,-1);
            }
        });

    }

    /**
     * 隐藏等待框
     */
    private void dismissWaitingDialog() {
        // Checking isShowing means a second call, or a call when showProgress never ran, does
        // nothing.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    /**
     * 构造自定义预警设置信息
     * @return 自定义预警信息对象
     */
    public WarningInformationAdd buildWarningInfo(){
        // Turns each cityAlerts entry into a WeatherBean by splitting it on "-" and mapping the
        // type and level names to codes through DeviceUtils, so several levels of one type give
        // several beans. The rest of the request holds app type 2, the displayed area name,
        // areaCode as a string, and the client id. onClick calls this only when the list is not
        // empty.
        List<WarningInformationAdd.WeatherBean> weathers = new ArrayList<>();
        WarningInformationAdd.WeatherBean bean;
        String[] split;
        for (String s : cityAlerts) {
            bean = new WarningInformationAdd.WeatherBean();
            split = s.trim().split("-");
            bean.setWeather_type(DeviceUtils.getWeatherTypeCode(split[0]));
            bean.setWeather_level(DeviceUtils.getLevelCode(split[1]));
            weathers.add(bean);
        }

        WarningInformationAdd warningInformationAdd = new WarningInformationAdd();
        warningInformationAdd.setApp_type(2);
        warningInformationAdd.setArea_name(cityNameTextView.getText().toString());
        warningInformationAdd.setArea_code(String.valueOf(areaCode));
        warningInformationAdd.setClient_id(DeviceUtils.getClientId(this));
        warningInformationAdd.setWeather(weathers);

        return warningInformationAdd;
    }

    /**
     * 显示等待框
     *
     * @param msg 等待提示
     */
    @Override
    protected void showProgress(String msg) {
        // Indeterminate and not cancelable. Each call replaces the reference that dismissWaitingDialog
        // closes.
        waitingDialog = ProgressDialog.show(this, "温馨提示", msg, true, false);
        waitingDialog.show();

    }

    /**
     * Each box maps to a fixed default "type-level" string that a direct tick adds; any other
     * level can come only from the popup. Only huimai passes true as the last argument, matching
     * the flag the popup passes for menu code 90. Events while listenersEnabled is false are
     * dropped without any change to the list.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (listenersEnabled) {
            switch (compoundButton.getId()) {
                case R.id.taifeng_checkbox:
                    updateCityAlert(isChecked, "台风-白色预警", taifengTextView, taifengImageView, false);
                    break;
                case R.id.gaowen_checkbox:
                    updateCityAlert(isChecked, "高温-黄色预警", gaowenTextView, gaowenImageView, false);
                    break;
                case R.id.baoyu_checkbox:
                    updateCityAlert(isChecked, "暴雨-黄色预警", baoyuTextView, baoyuImageView, false);
                    break;
                case R.id.bingbao_checkbox:
                    updateCityAlert(isChecked,"冰雹-橙色预警", bingbaoTextView, bingbaoImageView, false);
                    break;
                case R.id.dawu_checkbox:
                    updateCityAlert(isChecked, "大雾-黄色预警", dawuTextView, dawuImageView, false);
                    break;
                case R.id.hanleng_checkbox:
                    updateCityAlert(isChecked, "寒冷-黄色预警", hanlengTextView, hanlengImageView, false);
                    break;
                case R.id.leiyu_checkbox:
                    updateCityAlert(isChecked, "雷雨大风-黄色预警", leiyuTextView, leiyuImageView, false);
                    break;
                case R.id.huoxian_checkbox:
                    updateCityAlert(isChecked, "森林火险-黄色预警", huoxianTextView, huoxianImageView, false);
                    break;
                case R.id.daolu_checkbox:
                    updateCityAlert(isChecked,"道路结冰-黄色预警", daoluTextView, daoluImageView, false);
                    break;
                case R.id.huimai_checkbox:
                    updateCityAlert(isChecked, "灰霾-黄色预警", huimaiTextView, huimaiImageView, true);
                    break;
            }
        }
    }

    /**
     * Back just finishes the page. The label taps below each open the level popup for their own
     * type, using the matching menu code.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.bt_confirm:
                // Confirm needs at least one entry. With entry code 2200, the list, area name and
                // area code go back as result 2202 and the page closes. With 2210 the selection is
                // uploaded and the page stays open. With any other code, including the default 0,
                // nothing happens.
                if (cityAlerts.size() > 0){
                    Intent intent = new Intent();
                    // The cast holds because initData only ever assigns an ArrayList to
                    // cityAlerts.
                    intent.putStringArrayListExtra("cityAlertData", (ArrayList<String>)cityAlerts);
                    intent.putExtra("areaName", cityNameTextView.getText().toString());
                    intent.putExtra("areaCode",areaCode);
                    // Entry 2210 uploads the selection but neither sets a result nor closes the
                    // page. On success the settings are reloaded into AppState.warningInfo.
                    if (requestCode == 2210) {
                           if (cityAlerts.size() > 0) {
                                WarningInformationAdd warningInformationAdd = buildWarningInfo();

                                //上传自定义预警信息
                                String uid = PrefsUtil.getString("userId", getApplication());
                                submitWarningInfo(uid,warningInformationAdd);
                            } else {
                                Toast.makeText(getApplication(), "请至少选择一项", Toast.LENGTH_SHORT).show();
                            }
                    } else if (requestCode == 2200) {
                        setResult(2202,intent);
                        finish();
                    }
                }else{
                    Toast.makeText(getApplication(), "请至少选择一项", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.taifeng_textview:
                showLevelMenu(taifengTextView, taifengMenuCode);
                break;
            case R.id.gaowen_textview:
                showLevelMenu(gaowenTextView, gaowenMenuCode);
                break;
            case R.id.baoyu_textview:
                showLevelMenu(baoyuTextView, baoyuMenuCode);
                break;
            case R.id.bingbao_textview:
                showLevelMenu(bingbaoTextView, bingbaoMenuCode);
                break;
            case R.id.dawu_textview:
                showLevelMenu(dawuTextView, dawuMenuCode);
                break;
            case R.id.hanleng_textview:
                showLevelMenu(hanlengTextView, hanlengMenuCode);
                break;
            case R.id.leiyu_textview:
                showLevelMenu(leiyuTextView, leiyuMenuCode);
                break;
            case R.id.huoxian_textview:
                showLevelMenu(huoxianTextView, huoxianMenuCode);
                break;
            case R.id.daolu_textview:
                showLevelMenu(daoluTextView, daoluMenuCode);
                break;
            case R.id.huimai_textview:
                showLevelMenu(huimaiTextView, huimaiMenuCode);
                break;
            default:
                break;
        }
    }

    /**
     * The views are bound before initData because initData ends in restoreSelections, which fills
     * those views. pageName is a field inherited from BaseActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_type_set);
        pageName = "alertTypeSet";

        //init view
        initViews();
        //init data
        initData();
    }

        /**
         * Ends the analytics page named by pageTitle. It pairs with the onPageStart call in
         * onResume, which uses the same title.
         */
        @Override
        protected void onPause() {
            super.onPause();
            MobclickAgent.onPageEnd(pageTitle);
            MobclickAgent.onPause(this);
        }

        /**
         * Starts the analytics page under pageTitle before the session resumes. The matching end
         * is in onPause.
         */
        @Override
        protected void onResume() {
            super.onResume();
            MobclickAgent.onPageStart(pageTitle);
            MobclickAgent.onResume(this);
        }
}
