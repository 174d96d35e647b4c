/*
 * Feeds the grid of the user's places, with the tile count taken from the caller's area list.
 * Weather entries are matched to tiles by index, and a tile with no entry at its index shows no
 * weather. setWeathers, addItem, updateItem and removeItem change that list and redraw.
 * setEditMode redraws to show or hide the delete button, and a tap on it only informs the
 * listener.
 */
package com.weather.spt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.weather.spt.bean.WeatherBean;
import com.weather.spt.db.Area;

import java.util.ArrayList;
import java.util.List;

/**
 * The "my places" grid of EditPlaceActivity: one tile per area (home 200, school 300, city 0, or a
 * "+" placeholder) with its weather. The area list is the caller's, held by reference; the weather
 * list is the adapter's own, index for index beside it. In edit mode a city tile shows a delete
 * button that hands the area to the listener.
 */
public class PlaceGridAdapter extends BaseAdapter {

    public interface OnPlaceActionListener {
        void onAreaSaved(Area area, String operType);
    }

    /**
     * The caller's own list; removeItem removes from it directly.
     */
    private List<Area> areas;
    /**
     * Copied in setWeathers, so later changes to the caller's list do not reach the grid.
     */
    private List<WeatherBean> weathers = new ArrayList<>();
    private OnPlaceActionListener listener;
    private LayoutInflater inflater;
    private boolean editMode;

    public PlaceGridAdapter(Context context, List<Area> areas, OnPlaceActionListener listener) {
        this.areas = areas;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Any area list longer than this list leaves its last tiles without weather.
     */
    public void setWeathers(List<WeatherBean> weathers) {
        this.weathers = new ArrayList<>(weathers);
        notifyDataSetChanged();
    }

    public void addItem(int position, WeatherBean weather) {
        // A position past the end appends: with two entries, addItem(5, w) puts w at index 2.
        weathers.add(Math.min(position, weathers.size()), weather);
        notifyDataSetChanged();
    }

    public void updateItem(int position, WeatherBean weather) {
        // A position past the end is ignored, but the grid is still redrawn.
        if (position < weathers.size()) {
            weathers.set(position, weather);
        }
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Checked against the area list, because that list sets the tile count.
        if (position < 0 || position >= areas.size()) {
            return;
        }
        areas.remove(position);
        // Removing the weather at the same index keeps the two lists aligned for the tiles after
        // it.
        if (position < weathers.size()) {
            weathers.remove(position);
        }
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Object getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_place_grid, parent, false);
        TextView nameView = (TextView) view.findViewById(R.id.place_name);
        TextView weatherView = (TextView) view.findViewById(R.id.place_weather);
        TextView deleteView = (TextView) view.findViewById(R.id.place_delete);
        final Area area = areas.get(position);
        String weatherText = "";
        if (area.isPlaceholderArea()) {
            // The placeholder label is chosen by area type: home, then school, and any other type
            // gets the city label.
            nameView.setText(area.getAreaType() == Area.AREA_TYPE_HOME ? "+ 家" : area.getAreaType() == Area.AREA_TYPE_SCHOOL ? "+ 学校" : "+ 城市");
        } else {
            nameView.setText(area.getName());
            WeatherBean weather = position < weathers.size() ? weathers.get(position) : null;
            // Weather text appears only when the first row exists and has a non-null sk_s, for
            // example sk_t 21 and sk_s S give "21° S".
            if (weather != null && weather.getRows() != null && !weather.getRows().isEmpty()
                    && weather.getRows().get(0).getSk_s() != null) {
                weatherText = weather.getRows().get(0).getSk_t() + "° " + weather.getRows().get(0).getSk_s();
            }
        }
        // Set on every pass, including to "", so a recycled tile never keeps an earlier tile's
        // weather.
        weatherView.setText(weatherText);
        // Only the user's own cities can be removed here; home and schools are edited on their screens.
        boolean removable = editMode && !area.isPlaceholderArea() && area.getAreaType() == Area.AREA_TYPE_OTHER_CITY;
        // The listener is attached even when the button is hidden; a gone view takes no taps.
        deleteView.setVisibility(removable ? View.VISIBLE : View.GONE);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter does not remove the tile itself; the area is marked and passed on,
                // and removeItem must be called to drop it.
                area.setSetting("DeleteForClient");
                listener.onAreaSaved(area, "DeleteForClient");
            }
        });
        return view;
    }
}
