/*
 * Supplies the pages of a fragment pager, one page per Area, from an ordered list of PageItem
 * entries. Each entry pairs an area with a HomeWeatherFragment3 that is built the first time the
 * pager asks for its position and is then reused. Each method that changes the list calls
 * notifyDataSetChanged when it finishes. Because getItemPosition reports POSITION_NONE, the pager
 * then drops its pages and asks getItem again, and getItem hands back the cached fragments.
 */
package com.weather.spt.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.google.gson.Gson;
import com.weather.spt.db.Area;
import com.weather.spt.fragment.HomeWeatherFragment3;
import com.weather.spt.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class WeatherAdapter extends FragmentStatePagerAdapter {

    /**
     * Page order is list order; index 0 is the first page, and replaceItems keeps that entry.
     */
    private ArrayList<PageItem> items = new ArrayList<>();

    /**
     * The fragment field stays null until getItem first runs for this entry's position, and is
     * reused after that.
     */
    public class PageItem {
        public Area area;
        public HomeWeatherFragment3 fragment;
        PageItem(Area area) {
            this.area = area;
        }

    }

    Gson gson = new Gson();

    /**
     * Returns null when there are no pages.
     */
    public PageItem getFirstItem() {
        if(items != null && items.size() > 0){
         return  items.get(0);
        }
        return null;
    }

    public WeatherAdapter(Activity activity) {
        super(activity.getFragmentManager());
    }

    public void addItem(Area area) {
        Logger.debug("WeatherAdapter", "addItem: " + area);
        PageItem pageItem = new PageItem(area);
        items.add(pageItem);
        notifyDataSetChanged();
    }

    /**
     * Keeps the current first PageItem, with its cached fragment, and discards the rest, then
     * appends the given areas. When an entry was kept, areas.get(0) is skipped without being
     * compared to it. Example: items [A,B,C] and areas [X,Y,Z] give [A,Y,Z]; with empty items the
     * same call gives [X,Y,Z].
     */
    public void replaceItems(List<Area> areas) {
        Logger.debug("WeatherAdapter", "88-choiceAllItems: Old" + gson.toJson(areas));
        int index = 0;
        boolean hasHomeWeather = false; //是否还有home-weather
        if(items.size() > 0){
            hasHomeWeather = true;
            PageItem  home_weather = items.remove(0);
            items.clear();
            items.add(home_weather);
        }
        for(int i=0;i<areas.size();i++){
            //home-weather在列表中已经存在
            if(i == 0 && hasHomeWeather){
                continue;
            }
            Area area = areas.get(i);
            PageItem pageItem = new PageItem(area);
            items.add(pageItem);
            Logger.debug("WeatherAdapter", "choiceAllItems: " + area);
        }
        notifyDataSetChanged();
    }

    /**
     * Only the first entry with an equal area code is removed; if none matches, the list is
     * unchanged but the pager is still notified.
     */
    public void removeItem(Area area) {
        Logger.debug("WeatherAdapter", "removeItem: " + area);
        Iterator<PageItem> iterator = items.iterator();
        while(iterator.hasNext()) {
            PageItem pi = iterator.next();
            if(pi.area.getAreaCode().equals(area.getAreaCode())) {
                iterator.remove();
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void addItems(List<Area> areas) {
        Logger.debug("WeatherAdapter", "addListItem: " + areas);
        for (Area area : areas) {
            PageItem pageItem = new PageItem(area);
            items.add(pageItem);
            Logger.info("BaseActivity", "area list:"+area.getName()+area.getAreaCode());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The second argument is true only at position 0, and it is fixed when the fragment is
        // first built. An entry that later moves to index 0 keeps the fragment built with false.
        PageItem pageItem = items.get(position);
        if (pageItem.fragment == null) {
            if(position == 0) {
                pageItem.fragment = HomeWeatherFragment3.newInstance(pageItem.area, true, position);
            } else {
                pageItem.fragment = HomeWeatherFragment3.newInstance(pageItem.area, false, position);
            }
        }
        return pageItem.fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
