/*
 * Shows one row per alert of a list, with title, publish date, content and an icon that Glide
 * loads. When attachHttp is set, each title is prefixed with the alert's area name.
 */
package com.weather.spt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.bumptech.glide.Glide;
import com.weather.spt.bean.AlertInfo;

import java.util.List;

/**
 * The alerts of one area, one row each: icon, title, publish date and text. Alerts attached from
 * the network (attachHttp) name their area in the row too.
 */
public class AlertInfoAdapter2 extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, not copied, so the rows reflect the caller's list as it is when the view
     * next redraws.
     */
    private final List<AlertInfo> alerts;
    private final boolean attachHttp;

    public AlertInfoAdapter2(Context context, List<AlertInfo> alerts, boolean attachHttp) {
        this.context = context;
        this.alerts = alerts;
        this.attachHttp = attachHttp;
    }

    @Override
    public int getCount() {
        return alerts.size();
    }

    @Override
    public Object getItem(int position) {
        return alerts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_alert_info2, parent, false);
        // With attachHttp the title reads "area title", for example "X Y" for area X and title Y.
        AlertInfo alert = alerts.get(position);
        ((TextView) view.findViewById(R.id.alert_title)).setText(attachHttp ? alert.getAreaName() + " " + alert.getTitle() : alert.getTitle());
        ((TextView) view.findViewById(R.id.alert_time)).setText(alert.getPublishDate());
        ((TextView) view.findViewById(R.id.alert_publish)).setText(alert.getContent());
        // Glide starts a new load for each bound row, so a recycled row shows this alert's icon
        // and not the previous one's.
        Glide.with(context).load(alert.getIcon()).into((ImageView) view.findViewById(R.id.alert_icon));
        return view;
    }
}
