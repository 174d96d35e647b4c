/*
 * Renders a list of GrayTestItem as two kinds of rows. The item's type number is used directly as
 * the RecyclerView view type: 1 inflates a title row, and 2 inflates a label/content row with a
 * copy button. getItemViewType, onCreateViewHolder and onBindViewHolder switch on the same
 * numbers, so a holder created for a type is cast back to its matching class when bound. The copy
 * button puts the row's displayed content on the system clipboard and shows a toast naming the
 * label.
 */
package com.weather.spt.graytest;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import co.dorvevio.tingkeling.R;

import java.util.List;

public class GrayTestAdapter extends RecyclerView.Adapter{
    private Context context;
    private List<GrayTestItem> items;
    private LayoutInflater inflater;
    /**
     * Looked up once in the constructor and shared by the click listener of every ContentHolder.
     */
    private ClipboardManager clipboardManager;

    public GrayTestAdapter(Context context, List<GrayTestItem> items) {
        this.context = context;
        // The list is kept by reference, not copied, so the caller's list is what gets displayed.
        this.items = items;
        inflater = LayoutInflater.from(context);
        clipboardManager=(ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type value doubles as the view type, which decides both the layout
        // inflated and the holder class used.
        return items.get(position).getType();
    }

    // 类型1为标题，类型2为内容
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts below hold because onCreateViewHolder built the holder for this same type
        // value.
        switch (getItemViewType(position)) {
            case 1:
                TitleHolder titleHolder = (TitleHolder) holder;
                titleHolder.bind(items.get(position));
                break;
            case 2:
                ContentHolder contentHolder = (ContentHolder) holder;
                contentHolder.bind(items.get(position));
                break;
            // Items with any other type get no binding.
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null unless viewType is 1 or 2.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = new TitleHolder(inflater.inflate(R.layout.item_gray_test_title,parent,false));
                break;
            case 2:
                holder = new ContentHolder(inflater.inflate(R.layout.item_gray_test_content,parent,false));
                break;
            default:
                break;
        }
        return holder;
    }


    class TitleHolder extends RecyclerView.ViewHolder {
        TextView title;

        public TitleHolder(View itemView) {
            super(itemView);
            // The title layout must contain a view with this support-library id for the lookup to
            // find it.
            title=(TextView)itemView.findViewById(android.support.v4.R.id.title);
        }

        public void bind(GrayTestItem item) {
            title.setText(item.getTitle());

        }
    }

    class ContentHolder extends RecyclerView.ViewHolder{

            TextView label;
            TextView content;
            ImageButton copyButton;

        public ContentHolder(View itemView) {
            super(itemView);
            label=(TextView)itemView.findViewById(R.id.label);
            content=(TextView)itemView.findViewById(R.id.content);
            copyButton=(ImageButton)itemView.findViewById(R.id.copy);
        }

        public void bind(GrayTestItem item) {
            label.setText(item.getLabel());
            content.setText(item.getContent());
            // The listener is replaced on every bind, so a recycled row copies its current item
            // rather than the item it showed before.
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is read from the TextView at click time, so it matches whatever was
                    // bound last; the clip label is fixed.
                    ClipData clipData= ClipData.newPlainText("Label",content.getText());
                    clipboardManager.setPrimaryClip(clipData);
                    // The toast shows the row's label followed by a "copied successfully" message.
                    Toast.makeText(context,label.getText()+"复制成功。", Toast.LENGTH_LONG).show();
                }
            });
        }

    }

}
