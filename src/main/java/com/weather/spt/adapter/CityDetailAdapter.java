/*
 * RecyclerView adapter that lists City names in item_place rows and passes a tapped row's position
 * to an optional CityItemClickListener. Rows use the theme's selectableItemBackground, item ids
 * are positions, and the list is kept by reference, so changes to it need a notify call.
 */
package com.weather.spt.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.weather.spt.bean.City;

import java.util.List;

public class CityDetailAdapter extends RecyclerView.Adapter<CityDetailAdapter.CityViewHolder> {

    private List<City> cities;
    private LayoutInflater inflater;
    private CityItemClickListener itemClickListener;

    public CityDetailAdapter(Context context, List<City> cities) {
        this.cities = cities;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_place, parent, false);
        CityViewHolder holder = new CityViewHolder(view);
        TypedValue outValue = new TypedValue();
        // The attribute is resolved with references followed, so outValue.resourceId is the
        // drawable set as the row background and gives the pressed-state feedback.
        inflater.getContext().getTheme().resolveAttribute(android.support.design.R.attr.selectableItemBackground, outValue, true);
        view.setBackgroundResource(outValue.resourceId);
        return holder;
    }

    @Override
    public void onBindViewHolder(final CityViewHolder holder, int position) {
        holder.nameView.setText(cities.get(position).getCityName());
        // A handler is attached only when a listener was set before this bind. With a null
        // listener nothing is cleared, so a recycled view keeps its earlier handler.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // holder.getLayoutPosition() at click time gives the row's current index,
                    // which may differ from the position passed to this bind.
                    int position = holder.getLayoutPosition();
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id: the first city has id 0 and the fifth has id 4.
        return position;
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    public void setOnItemClickListener(CityItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface CityItemClickListener {
        void onItemClick(View view, int position);
    }

    class CityViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public CityViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_place);
        }
    }
}
