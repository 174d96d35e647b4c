/*
 * Lists POI search results as a title plus a "province-city-district" line and, on a tap, hands
 * the chosen TXPoiAddressBean back to the hosting activity. A null result list is shown as empty
 * rather than failing.
 */
package com.weather.spt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.weather.spt.activity.TXPoiKeywordSearchActivity;
import com.weather.spt.bean.TXPoiAddressBean;

import java.util.List;

/**
 * 腾讯地图poi搜索适配
 */
public class TXPoiKeywordSearchAdapter extends RecyclerView.Adapter<TXPoiKeywordSearchAdapter.PoiViewHolder> {

    /**
     * Kept by reference, so the activity can swap in new contents and call notify on this adapter.
     */
    private List<TXPoiAddressBean> poiList;
    private Context context;

    public TXPoiKeywordSearchAdapter(Context context, List<TXPoiAddressBean> poiList) {
        this.poiList = poiList;
        this.context = context;
    }

    @Override
    public PoiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_poi_keyword_search, parent, false);
        return new PoiViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(PoiViewHolder holder, int position) {
        final TXPoiAddressBean address = poiList.get(position);
        holder.titleView.setText(address.getTitle());
        // A result in province A, city B, district C shows "A-B-C". A null part prints as the text
        // "null" through string concatenation.
        holder.addressView.setText(address.getProvince() + "-" + address.getCity() + "-" + address.getDistrict());
        // The context must be a TXPoiKeywordSearchActivity, because a tap casts it and calls
        // onAddressSelected with this row's bean; any other context throws ClassCastException on
        // tap.
        holder.layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TXPoiKeywordSearchActivity) context).onAddressSelected(address);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be created before any search results
        // arrive.
        return poiList != null ? poiList.size() : 0;
    }

    class PoiViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layoutView;
        TextView addressView;
        TextView titleView;

        private PoiViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_detailAddress);
            addressView = (TextView) itemView.findViewById(R.id.tv_content);
            layoutView = (LinearLayout) itemView.findViewById(R.id.ll_item_layout);
        }
    }
}
