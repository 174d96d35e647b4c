/*
 * Flattens a map of city to area to alerts into one list row per area. The constructor walks both
 * map levels once and fills two lists index for index: the row title "city area" and that area's
 * alerts. getView writes one line per alert.
 */
package com.weather.spt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.weather.spt.bean.AlertInfo;
import com.weather.spt.bean.Area;
import com.weather.spt.bean.City;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The active alerts grouped by city and area: one row per area, titled "city area", listing the
 * titles of its alerts.
 */
public class AlertInfoAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * names.get(i) and alerts.get(i) always describe the same area; both are filled together and
     * never changed afterwards.
     */
    private final List<String> names = new ArrayList<>();
    private final List<List<AlertInfo>> alerts = new ArrayList<>();

    public AlertInfoAdapter(Context context, Map<City, Map<Area, List<AlertInfo>>> alertsByArea) {
        inflater = LayoutInflater.from(context);
        // Rows appear in the order the given maps iterate their entries.
        for (Map.Entry<City, Map<Area, List<AlertInfo>>> city : alertsByArea.entrySet()) {
            for (Map.Entry<Area, List<AlertInfo>> area : city.getValue().entrySet()) {
                names.add(city.getKey().getCityName() + " " + area.getKey().getAreaName());
                alerts.add(area.getValue());
            }
        }
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the area's whole alert list, not a single alert.
        return alerts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and both of its texts are set again below.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_alert_info, parent, false);
        ((TextView) view.findViewById(R.id.alert_area)).setText(names.get(position));
        StringBuilder titles = new StringBuilder();
        for (AlertInfo alert : alerts.get(position)) {
            // Each line is the title, two spaces and the publish date, with a newline before every
            // line but the first: "A  d1\nB  d2". An empty alert list leaves the text empty.
            titles.append(titles.length() == 0 ? "" : "\n").append(alert.getTitle()).append("  ").append(alert.getPublishDate());
        }
        ((TextView) view.findViewById(R.id.alert_titles)).setText(titles);
        return view;
    }
}
