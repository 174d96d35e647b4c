/*
 * RecyclerView adapter that shows matching Area names in item_place_detail rows and hands taps and
 * long presses to optional listeners, each with the row view and its position. Every row uses the
 * theme's selectableItemBackground for touch feedback. The areas list is stored as given, not
 * copied, so whoever changes it must call notify on this adapter.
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

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder> {

    private List<Area> areas;
    private LayoutInflater inflater;
    private SearchItemClickListener itemClickListener;
    private SearchItemLongClickListener itemLongClickListener;

    public SearchResultAdapter(Context context, List<Area> areas) {
        this.areas = areas;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates item_place_detail, unlike the other place adapters, so the name view is looked
        // up by item_place_detail in the holder.
        View view = inflater.inflate(R.layout.item_place_detail, parent, false);
        SearchResultViewHolder holder = new SearchResultViewHolder(view);
        TypedValue outValue = new TypedValue();
        // The selectable background attribute is resolved through references, so
        // outValue.resourceId names the drawable set as the row background.
        inflater.getContext().getTheme().resolveAttribute(android.support.design.R.attr.selectableItemBackground, outValue, true);
        view.setBackgroundResource(outValue.resourceId);
        return holder;
    }

    @Override
    public void onBindViewHolder(final SearchResultViewHolder holder, int position) {
        holder.nameView.setText(areas.get(position).getAreaName());
        // The click listener is read at bind time. Rows bound before it was set get no handler,
        // and recycled views keep any earlier one.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's layout position is read on each tap, so after items are
                    // inserted above, the listener still receives the current index.
                    int position = holder.getLayoutPosition();
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
        if (itemLongClickListener != null) {
            // A long-press handler is set only if itemLongClickListener exists when the row is
            // bound.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getLayoutPosition();
                    itemLongClickListener.onItemLongClick(holder.itemView, position);
                    // Returning true marks the long press as handled, which stops a click from
                    // also firing.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since its size is read without a check.
        return areas.size();
    }

    public void setOnItemClickListener(SearchItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public interface SearchItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface SearchItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    class SearchResultViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;

        public SearchResultViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_place_detail);
        }
    }
}
