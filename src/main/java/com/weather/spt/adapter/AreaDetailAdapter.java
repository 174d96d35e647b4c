/*
 * RecyclerView adapter that shows each Area's name in an item_place row and reports row taps to an
 * optional listener. Every row gets the theme's selectableItemBackground for touch feedback, and
 * each item id is its position. The list is stored as given, not copied, so the owner must call
 * the notify methods after changing it.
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

import com.weather.spt.bean.Area;

import java.util.List;

public class AreaDetailAdapter extends RecyclerView.Adapter<AreaDetailAdapter.AreaViewHolder> {

    private List<Area> areas;
    private LayoutInflater inflater;
    private AreaItemClickListener itemClickListener;

    public AreaDetailAdapter(Context mcontext, List<Area> areas) {
        this.areas = areas;
        this.inflater = LayoutInflater.from(mcontext);
    }

    @Override
    public AreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_place, parent, false);
        AreaViewHolder holder = new AreaViewHolder(view);
        // resolveAttribute with resolveRefs=true leaves the drawable's id in outValue.resourceId,
        // which becomes the row background.
        TypedValue outValue = new TypedValue();
        inflater.getContext().getTheme().resolveAttribute(android.support.design.R.attr.selectableItemBackground, outValue, true);
        view.setBackgroundResource(outValue.resourceId);
        return holder;
    }

    @Override
    public void onBindViewHolder(final AreaViewHolder holder, int position) {
        holder.nameView.setText(areas.get(position).getAreaName());
        // The listener is read at bind time. One set later reaches only rows bound afterwards, and
        // with a null listener a recycled row keeps whatever handler it had before.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time, so it
                    // still matches the row after items above it move.
                    int position = holder.getLayoutPosition();
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so row 3 has id 3, and ids follow the positions when items
        // shift.
        return position;
    }

    @Override
    public int getItemCount() {
        return areas.size();
    }

    public void setOnItemClickListener(AreaItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface AreaItemClickListener {
        void onItemClick(View view, int position);
    }

    class AreaViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;

        public AreaViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_place);
        }
    }
}
