/*
 * Measures, in pixels, how far a scrollable view has moved: the offset from the top when
 * isSlidingUp is true, otherwise the distance still left before the bottom. ScrollView is measured
 * exactly; ListView and RecyclerView are estimated by assuming every row is as tall as the visible
 * row used. A null view, another view type, a list with no children or a list with no adapter
 * gives 0.
 */
package com.weather.spt.CustomSlidingPanel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

public class ScrollableViewHelper {

    public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {
        if (scrollableView == null) {
            return 0;
        }

        else if (scrollableView instanceof ScrollView) {
            if (isSlidingUp) {
                return scrollableView.getScrollY();
            } else {
                ScrollView scrollView = (ScrollView) scrollableView;
                View child = scrollView.getChildAt(0);
                // Example: child bottom 2000, view height 800 and scrollY 500 give 2000 - 1300 =
                // 700 pixels left below.
                return (child.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
            }
        }

        else if (scrollableView instanceof ListView && ((ListView) scrollableView).getChildCount() > 0) {
            ListView listView = (ListView) scrollableView;
            final ListAdapter adapter = listView.getAdapter();
            if (adapter == null) {
                return 0;
            }

            if (isSlidingUp) {
                final View child = listView.getChildAt(0);
                // Rows above the first visible one are counted at this row's height, plus the part
                // hidden above the top: position 3, height 100 and top -20 give 300 + 20 = 320.
                return listView.getFirstVisiblePosition() * child.getHeight() - child.getTop();
            } else {
                final View child = listView.getChildAt(listView.getChildCount() - 1);
                final int lastItem = listView.getLastVisiblePosition();
                int adapterCount = adapter.getCount();
                // Items after the last visible one; for example, 10 items with last visible
                // position 6 leave 3.
                int remaining = adapterCount - lastItem - 1;
                // With 3 remaining, height 100, last child bottom 950 and list bottom 900, the
                // result is 300 + 950 - 900 = 350.
                return remaining * child.getHeight() + child.getBottom() - listView.getBottom();
            }
        }

        else if (scrollableView instanceof RecyclerView && ((RecyclerView) scrollableView).getChildCount() > 0) {
            RecyclerView recyclerView = (RecyclerView) scrollableView;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();

            if (adapter == null) {
                return 0;
            }

            if (isSlidingUp) {
                final View child = recyclerView.getChildAt(0);
                int itemPosition = recyclerView.getChildLayoutPosition(child);
                // Same estimate as in the ListView case, but the heights and the top include item
                // decorations.
                return itemPosition * layoutManager.getDecoratedMeasuredHeight(child) - layoutManager.getDecoratedTop(child);
            } else {
                final View child = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                final int childBottom = layoutManager.getDecoratedBottom(child);
                // Counts the items after the last attached child; their height is estimated from
                // that child's decorated height.
                int remainingItems = adapter.getItemCount() - recyclerView.getChildLayoutPosition(child) - 1;
                int remainingHeight = remainingItems * layoutManager.getDecoratedMeasuredHeight(child);
                return childBottom + remainingHeight - recyclerView.getBottom();
            }
        }

        else return 0;
    }


}
