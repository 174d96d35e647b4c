/*
 * Lays out a horizontal row of five equal-weight columns inflated from tidal_item: a header column
 * with tide, time and height captions, then four columns for tide entries. setData counts how many
 * of the bean's four tide times are non-empty, fills that many columns from tide 1 upward and
 * hides the rest. Each column's TextViews are looked up once and cached in a TidalItemHolder
 * stored as the view's tag.
 */
package com.weather.spt.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.weather.spt.bean.TidalBean;
import com.weather.spt.util.DeviceUtils;

import java.util.ArrayList;

public class TidalView  extends LinearLayout {

    int screenWidth;
    int screenHeight;
    LayoutInflater inflater;
    ArrayList items;
    View[] itemViews;

    public TidalView(Context context) {
        this(context,null);
    }

    public TidalView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TidalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void addHeaderRow()
    {
        // Inflated without a parent, so the XML root's layout params are dropped and replaced by
        // the weight-1, zero-width params set below.
        View headerView =  inflater.inflate(R.layout.tidal_item, null);
        TextView mTitleTextView = (TextView) headerView.findViewById(R.id.tidal_title_textview);
        TextView mTimeTextView = (TextView) headerView.findViewById(R.id.tidal_time_textview);
        TextView mCmTextView = (TextView) headerView.findViewById(R.id.tidal_cm_textview);
        mTitleTextView.setText("潮汐");
        mTimeTextView.setText("时间");
        mCmTextView.setText("潮高(cm)");
        // TextView.setTextSize(float) takes sp, so this caption is 14sp whatever size the XML
        // sets.
        mCmTextView.setTextSize(14);
        LinearLayout.LayoutParams resParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        resParams.weight = 1;
        headerView.setLayoutParams(resParams);
        addView(headerView);
    }

    private void initLayout(Context context) {

        screenWidth = DeviceUtils.getScreenWidth(getContext());
        screenHeight = DeviceUtils.getScreenHeight(getContext());

        items = new ArrayList();
        //获得LayoutInflater对象
        inflater = LayoutInflater.from(getContext());
        setGravity(Gravity.LEFT);
        setOrientation(HORIZONTAL);

        addHeaderRow();

        // Four entry columns, matching the four tide fields that setData reads.
        itemViews = new View[4];
        LayoutInflater inflater = LayoutInflater.from(context);
        for(int i = 0; i < 4; i++) {
            itemViews[i] = inflater.inflate(R.layout.tidal_item, null);
            // Zero width with weight 1 splits the row evenly between the header and the four
            // columns.
            LayoutParams resParams = new LayoutParams(0,LayoutParams.WRAP_CONTENT);
            resParams.weight = 1;
            addView(itemViews[i],resParams);
        }

    }

    /**
     * Caches the three TextViews of one column, so findViewById runs only the first time that
     * column is filled.
     */
    class TidalItemHolder {
        TextView titleView;
        TextView timeView;
        TextView heightView;
    }

    /**
     * 解析总天气潮汐数据
     */
    public void setData(TidalBean tidalBean) {

        // tidalBean must be non-null. counts only tallies non-empty times; column i is then filled
        // from tide i+1, whichever of the four fields were set.
        int counts = 0;

        if(!TextUtils.isEmpty(tidalBean.getTide1_time())) {
            counts++;
        }

        if(!TextUtils.isEmpty(tidalBean.getTide2_time())){
            counts++;
        }

        if(!TextUtils.isEmpty(tidalBean.getTide3_time())) {
            counts++;
        }

        if(!TextUtils.isEmpty(tidalBean.getTide4_time())) {
            counts++;
        }
        for(int i = 0; i < counts; i++) {
            View itemView = itemViews[i];
            // A column hidden by an earlier call is made visible again before it is reused.
            itemView.setVisibility(VISIBLE);
            TidalItemHolder itemHolder = (TidalItemHolder) itemView.getTag();
            if (itemHolder == null) {
                itemHolder = new TidalItemHolder();
                itemHolder.titleView = (TextView) itemView.findViewById(R.id.tidal_title_textview);
                itemHolder.timeView = (TextView) itemView.findViewById(R.id.tidal_time_textview);
                itemHolder.heightView = (TextView) itemView.findViewById(R.id.tidal_cm_textview);
                itemView.setTag(itemHolder);
            }
            switch (i) {
                case 0:
                    itemHolder.titleView.setText(tidalBean.getTide1_type());
                    itemHolder.timeView.setText(tidalBean.getTide1_time());
                    itemHolder.heightView.setText(String.valueOf(tidalBean.getTide1_height()));
                    break;
                case 1:
                    itemHolder.titleView.setText(tidalBean.getTide2_type());
                    itemHolder.timeView.setText(tidalBean.getTide2_time());
                    itemHolder.heightView.setText(String.valueOf(tidalBean.getTide2_height()));
                    break;
                case 2:
                    itemHolder.titleView.setText(tidalBean.getTide3_type());
                    itemHolder.timeView.setText(tidalBean.getTide3_time());
                    itemHolder.heightView.setText(String.valueOf(tidalBean.getTide3_height()));
                    break;
                case 3:
                    itemHolder.titleView.setText(tidalBean.getTide4_type());
                    itemHolder.timeView.setText(tidalBean.getTide4_time());
                    itemHolder.heightView.setText(String.valueOf(tidalBean.getTide4_height()));
                    break;
                default:
                    break;
            }
        }
        // Hides columns counts to 3 while counting down: counts 2 hides indexes 3 and 2, and
        // counts 4 hides none.
        for(int i = 4; i > counts; i--) {
            itemViews[i-1].setVisibility(GONE);
        }
    }
}
