/*
 * Fills the product grid from either the server products or the built-in items. Once setProducts
 * is given a non-null list, every method uses it in place of the items. handleClick opens a
 * product's page in the web view, or, for a built-in item, the screen its name selects.
 */
package com.weather.spt.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.bumptech.glide.Glide;
import com.weather.spt.activity.AlmanacActivity;
import com.weather.spt.activity.CommWebViewActivity;
import com.weather.spt.api.config.UrlConstants;
import com.weather.spt.bean.MoreProductBean;

import java.util.List;
import java.util.Map;

/**
 * The product grid: the server's products once set, else the built-in items (maps with "img" and
 * "name"). A tap opens the product's page, or the built-in item's screen.
 */
public class ProductAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Each map needs "img" as an Integer drawable id and "name" as a String, or the casts in
     * getView and handleClick fail.
     */
    private final List<Map<String, Object>> items;
    private List<MoreProductBean> products;

    public ProductAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
    }

    public void setProducts(List<MoreProductBean> products) {
        // No notifyDataSetChanged here, so the grid shows the new list only after the caller
        // notifies it.
        this.products = products;
    }

    @Override
    public int getCount() {
        return products != null ? products.size() : items.size();
    }

    @Override
    public Object getItem(int position) {
        return products != null ? products.get(position) : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_product, parent, false);
        ImageView image = (ImageView) view.findViewById(R.id.product_img);
        TextView name = (TextView) view.findViewById(R.id.product_name);
        if (products != null) {
            MoreProductBean product = products.get(position);
            name.setText(product.getTitle());
            Glide.with(image).load(product.getPdImageUrl()).into(image);
        } else {
            // The built-in image is a drawable resource, set directly without Glide.
            image.setImageResource((Integer) items.get(position).get("img"));
            name.setText((String) items.get(position).get("name"));
        }
        return view;
    }

    public void handleClick(int position) {
        if (products != null) {
            // The page title is the product title and the address comes from getHttpsAddres.
            CommWebViewActivity.start(context, products.get(position).getTitle(), products.get(position).getHttpsAddres());
            return;
        }
        String name = (String) items.get(position).get("name");
        // Built-in items are matched by their shown name, and a name matched by no branch does
        // nothing.
        if ("天气追踪".equals(name)) {
            CommWebViewActivity.start(context, name, UrlConstants.WEATHER_TRACK_URL);
        } else if ("黄历".equals(name) || "台风路径".equals(name)) {
            Intent intent = new Intent(context, AlmanacActivity.class);
            // The typhoon item opens the same activity as the almanac, told apart only by this
            // action string.
            if ("台风路径".equals(name)) {
                intent.setAction("12111");
            }
            context.startActivity(intent);
        }
    }
}
