/*
 * Supplies one text cell per city name to a GridView. getItem returns the name string itself.
 */
package com.weather.spt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import java.util.List;

/**
 * City names for a GridView, one text cell each.
 */
public class CityAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied.
     */
    private List<String> cityNames;
    private LayoutInflater inflater;

    public CityAdapter(Context context, List<String> cityNames) {
        this.cityNames = cityNames;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return cityNames.size();
    }

    @Override
    public Object getItem(int position) {
        return cityNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of item_place_detail must be a TextView, because both new and recycled cells
        // are cast to it.
        TextView view = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.item_place_detail, parent, false));
        view.setText(cityNames.get(position));
        return view;
    }
}
