/*
 * RecyclerView adapter that shows Province names in item_place rows and forwards taps and long
 * presses to optional listeners as the row view plus its position. Rows get the theme's
 * selectableItemBackground for touch feedback. The provinces list is stored as passed in, so an
 * owner that edits it must notify the adapter itself.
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

import com.weather.spt.bean.Province;

import java.util.List;

public class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.PlaceViewHolder> {

    private List<Province> provinces;
    private LayoutInflater inflater;
    private PlaceItemClickListener itemClickListener;
    private PlaceItemLongClickListener itemLongClickListener;

    public PlaceAdapter(Context mcontext, List<Province> provinces) {
        this.provinces = provinces;
        this.inflater = LayoutInflater.from(mcontext);
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_place, parent, false);
        PlaceViewHolder holder = new PlaceViewHolder(view);
        TypedValue typedValue = new TypedValue();
        // With resolveRefs=true the selectable background attribute resolves to a drawable id in
        // typedValue.resourceId, which is applied as the row background.
        inflater.getContext().getTheme().resolveAttribute(android.support.design.R.attr.selectableItemBackground, typedValue, true);
        view.setBackgroundResource(typedValue.resourceId);
        return holder;
    }

    @Override
    public void onBindViewHolder(final PlaceViewHolder holder, int position) {
        holder.nameView.setText(provinces.get(position).getProvinceName());
        // The listener is checked when the row is bound, so one set after binding reaches only
        // rows bound later. A null listener leaves any handler a recycled view already had.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up when the tap happens, so it reflects the latest
                    // layout even if the list shifted after binding.
                    int position = holder.getLayoutPosition();
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
        // A long-press handler is attached only when itemLongClickListener is non-null at bind
        // time, following the same rule as taps.
        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getLayoutPosition();
                    itemLongClickListener.onItemLongClick(holder.itemView, position);
                    // Returning true consumes the long press, so no plain click fires after it.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since its size is read directly.
        return provinces.size();
    }

    public void setOnItemClickListener(PlaceItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface PlaceItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface PlaceItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    class PlaceViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;

        public PlaceViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_place);
        }
    }
}
