/*
 * A pull-to-refresh scroll view that wraps an inflated root layout with header, content and footer
 * slots and adds that root as its only child. Move events that start at the top grow the header's
 * visible height (damped by 1.8), and a release either starts a refresh or load-more through the
 * XScrollListener callback or just animates back. The return animations share one Scroller;
 * scrollTarget tells computeScroll whether each frame goes to the header height or the footer
 * margin. After onRefresh the caller must call stopRefresh, which collapses the header and
 * restores touch if the lock was on.
 */
package com.weather.spt.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

public class XScrollView extends ScrollView implements AbsListView.OnScrollListener {
    /**
     * -1 means no Y has been recorded; every action other than down or move resets it, and the
     * next event reseeds it.
     */
    private float lastTouchY = -1;
    private boolean pullRefreshEnabled = true;
    private boolean refreshing = false;
	private boolean pullLoadEnabled = true;
    /**
     * When true, onScrollChanged starts load-more as soon as the content's bottom exactly meets
     * the viewport's bottom, with no pull needed.
     */
    private boolean autoLoadEnabled = false; 
    private boolean loadingMore = false;
    private boolean useScrollLock = false;
    private boolean touchEnabled = true;


	private AbsListView.OnScrollListener scrollListener;

	/**
	 * The header must be pulled past this height to refresh, and an open refresh settles back to
	 * it. It is zero until the first layout or a setmHeaderHeight call.
	 */
	public int headerHeight;
	private RelativeLayout headerContent;

	private RefreshHeaderView headerView;
	private LinearLayout contentLayout;

	// 0 = header animation, 1 = footer animation
	private int scrollTarget;

	/**
	 * Runs both the header and footer return animations, one at a time; a new startScroll replaces
	 * the running one.
	 */
	private Scroller scroller;
	private TextView refreshTimeView;
	private XScrollListener scrollCallback;
	private LinearLayout rootLayout;
	private LoadMoreFooterView footerView;
	/**
	 * True only while a move event is pulling the header; it is handed to onScrollChanged2 so the
	 * callback can tell a pull from a normal scroll.
	 */
	private  boolean isPulling = false; //是否滑动


	public XScrollView(Context context) {
		super(context);
		init(context);
	}

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Runs on every animation frame from computeScroll. It only fires when the listener implements
	 * ScrollPositionListener, and init registers this view itself, so a caller must first swap in
	 * such a listener.
	 */
	private void notifyScrollEnd() {
		if ((this.scrollListener instanceof ScrollPositionListener))
			((ScrollPositionListener) this.scrollListener)
					.onScrollPosition(this);
	}

	/**
	 * Adds delta to the header's visible height, but only when refresh is enabled, no refresh is
	 * running and the result stays within headerHeight plus the header_beyond dimension. Example:
	 * headerHeight 100, visible 90, delta 20 gives 110, so state 1 is set if the allowance is at
	 * least 10; a delta of -20 gives 70 and state 0. The posted fullScroll keeps the content at
	 * the top after the header grows.
	 */
	private void pullHeader(float delta) {
		int height = (int) delta + this.headerView.getVisibleHeight();

        if ((this.pullRefreshEnabled) && (!this.refreshing)
        		&& height <= headerHeight
                    + getResources().getDimensionPixelSize(R.dimen.header_beyond)) {
            this.headerView.setVisibleHeight(height);
            if (this.headerView.getVisibleHeight() > headerHeight) {
                headerView.setState(1);
            } else {
            	this.headerView.setState(0);
            }
        }
        post(new Runnable() {

            @Override
            public void run() {
        		fullScroll(ScrollView.FOCUS_UP);  
            }  
        });   
	}

	/**
	 * Order matters: the slots are looked up in the inflated root before the header and footer are
	 * added to them, and the root is attached last.
	 */
	private void init(Context context) {
		this.rootLayout = ((LinearLayout) View.inflate(context, R.layout.vw_xscrollview_layout,null));
		this.contentLayout = ((LinearLayout) this.rootLayout.findViewById(R.id.content_layout));
		setVerticalScrollBarEnabled(false);
		this.scroller = new Scroller(context, new DecelerateInterpolator());
		setOnScrollListener(this);
		this.headerView = new RefreshHeaderView(context);
		this.headerContent = ((RelativeLayout) this.headerView.findViewById(R.id.header_content));
		this.refreshTimeView = ((TextView) this.headerView.findViewById(R.id.header_hint_time));
		((LinearLayout) this.rootLayout.findViewById(R.id.header_layout))
				.addView(this.headerView);
		this.footerView = new LoadMoreFooterView(context);
		LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		footerParams.gravity = Gravity.CENTER;
		((LinearLayout) this.rootLayout.findViewById(R.id.footer_layout))
				.addView(this.footerView, footerParams);
		ViewTreeObserver headerObserver = this.headerView
				.getViewTreeObserver();
		if (null != headerObserver) {
			headerObserver
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
						public void onGlobalLayout() {
							// A zero measurement keeps the previous value, so a height set through
							// setmHeaderHeight isn't wiped by a collapsed header content.
							headerHeight = (headerContent.getHeight() == 0 ? headerHeight
									: headerContent.getHeight());
							if (scrollCallback != null) {
								scrollCallback.onLayoutReady();
							}
                            // Unregisters from this view's observer, using the older method name
                            // on releases before Jelly Bean, where the newer one doesn't exist.
                            ViewTreeObserver vto = getViewTreeObserver();
                            if (vto != null) {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                                    vto.removeGlobalOnLayoutListener(this);
                                else {
                                    vto.removeOnGlobalLayoutListener(this);
                                }
                            }

						}
					});
		}
		addView(this.rootLayout);
	}

	/**
	 * If the header is hidden there is nothing to animate. If a refresh is running, a header at or
	 * under headerHeight stays as it is.
	 */
	private void animateHeaderBack() {
        int visibleHeight = this.headerView.getVisibleHeight();
        if (visibleHeight == 0)
        {
        	return;	
        }
        if (this.refreshing && visibleHeight <= headerHeight)
        {
        	return;
        }
        
        int finalHeight;
        // Example: refreshing, visible 150, headerHeight 100, so the header settles at 100 with
        // state 4. When not refreshing, any visible height collapses to 0.
        if (this.refreshing &&visibleHeight > headerHeight){
        	finalHeight = headerHeight;
            headerView.setState(4);
        } else {
            finalHeight = 0;
        }
        scrollTarget = 0;
        // The Scroller's y carries the header height: from 150 with a delta of -50 over 400 ms,
        // computeScroll writes each getCurrY into the header.
        this.scroller.startScroll(0, visibleHeight, 0, finalHeight - visibleHeight, 400);
        invalidate();
	}

	/**
	 * Animates the footer's bottom margin back to zero; a margin of zero or less needs no
	 * animation.
	 */
	private void animateFooterBack() {
		 int bottomMargin = this.footerView.getBottomMargin();
	        if (bottomMargin > 0){
	            scrollTarget = 1;
	            this.scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
	            invalidate();
	        }
		
	}

	private void startLoadMore() {
		// This guard drops repeated triggers. loadingMore is only cleared by
		// setPullLoadEnable(true), so the caller re-enables to allow the next load.
		if (this.loadingMore)
			return;
		this.loadingMore = true;
		this.footerView.setState(2);
		notifyLoadMore();
	}

	/**
	 * The top check wins, so a view that is both at the top and at the bottom (short content) only
	 * handles the header. Load-more needs the footer margin to be over 50 px.
	 */
	private void onTouchRelease() {
        if (isAtTop())
        {
            if ((pullRefreshEnabled) && (headerView.getVisibleHeight() > headerHeight)) {
            	this.headerView.setState(2);
                startRefresh();            
            }
            animateHeaderBack();
        } else if (isAtBottom())
        {
            if (pullLoadEnabled && footerView.getBottomMargin()>50){
                startLoadMore();
            }

              animateFooterBack();
        }	
	}

	/**
	 * True when scrolled to the top, when the header is pulled past headerHeight, or when the
	 * content's top is below its parent's top.
	 */
	private boolean isAtTop() {
		return (((getScrollY() <= 0)
					|| headerView.getVisibleHeight() > headerHeight)) || (contentLayout.getTop() > 0) ;
		
	}

	/**
	 * Allows 5 px of slack: scrollY 995, height 800, range 1800 gives |1795 - 1800| = 5, which
	 * counts as the bottom. A scrolled view with a positive footer margin also counts.
	 */
	private boolean isAtBottom() {
	    return  (  (Math.abs(getScrollY() + getHeight()
        - computeVerticalScrollRange()) <= 5 ) ||
                (getScrollY() > 0 && footerView != null && footerView.getBottomMargin()>0 ));

	}

	private void startRefresh() {
        // Without a callback, refreshing stays false, so the release's animateHeaderBack collapses
        // the header to 0.
        if ((pullRefreshEnabled) && (null != this.scrollCallback)) {
            this.refreshing = true;
            if (useScrollLock) {
                // With the scroll lock on, touches are ignored from the start of a refresh until
                // stopRefresh.
                this.touchEnabled = false;
            }
            this.scrollCallback.onRefresh();
        }
	}

	/**
	 * Ends the refresh that onRefresh started: the header collapses and touches work again.
	 */
	public void stopRefresh() {
		// A call with no refresh running does nothing, so repeated calls are harmless.
		if (this.refreshing) {
			this.refreshing = false;
			this.touchEnabled = true;
			animateHeaderBack();
		}
	}
	private void notifyLoadMore()
    {
        if ((pullLoadEnabled) && (null != this.scrollCallback)) {
            scrollCallback.onLoadMore();
        }
    }

	/**
	 * While the Scroller runs, each frame writes its y into the target chosen by scrollTarget, and
	 * postInvalidate asks for the next frame. super keeps ScrollView's own fling scrolling.
	 */
	public void computeScroll() {
		if (this.scroller.computeScrollOffset()) {
            if (scrollTarget == 0) {
            	this.headerView.setVisibleHeight(this.scroller.getCurrY());
            } else {
            	this.footerView.setBottomMargin(this.scroller.getCurrY());
            }
            postInvalidate();
			notifyScrollEnd();
		}
		super.computeScroll();
	}

	public int getHeadHeight() {
		return this.headerView.getVisibleHeight();
	}

	public int getmHeaderHeight() {
		return this.headerHeight;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		 if (scrollListener != null) {
			 scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	        }
	}

	protected void onScrollChanged(int l, int t,
			int oldl, int oldt) {

		// The last child is rootLayout, so its bottom is the whole content height.
		View lastChild = getChildAt(getChildCount() - 1);
		if (scrollCallback != null) {
			// Every scroll change is forwarded, including those from pulls and animations.
			scrollCallback.onScrollChanged2(l, t, oldl, oldt,isPulling);
		}
		
		if ((lastChild != null)
				&& (lastChild.getBottom()
						- (getHeight() + getScrollY()) == 0) && autoLoadEnabled)
			startLoadMore();
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public void onScrollStateChanged(AbsListView view,
			int scrollState) {
		 if (scrollListener != null) {
			 scrollListener.onScrollStateChanged(view, scrollState);
	        }
	}

	public boolean onTouchEvent(MotionEvent event) {
        // With the scroll lock on during a refresh, false leaves the gesture unconsumed, so the
        // view neither scrolls nor pulls.
        if (!touchEnabled) {
            return false;
        }
        if (lastTouchY == -1) {
            lastTouchY = event.getRawY();
        }
		float delt = -1;
		switch (event.getAction()) {
		// Up, cancel and every other action end the gesture, so the release logic runs even if the
		// touch is cancelled.
		default:
			lastTouchY = -1;
			onTouchRelease();
			isPulling=false;
			break;
		case MotionEvent.ACTION_DOWN:
			this.lastTouchY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			 // Raw screen Y is used so the delta is unaffected by this view's own scrolling; the
			 // 1.8 divisor turns a 36 px finger move into 20 px of header.
			 delt = event.getRawY() - this.lastTouchY;
	         this.lastTouchY = event.getRawY();
	         isPulling=false;
	         if (isAtTop() && (headerView.getVisibleHeight() > 0 || delt > 0)){
	                isPulling=true;

                    pullHeader(delt / 1.8f);
	            
	         } else if (isAtBottom() && footerView.getBottomMargin() <= 0 && delt < 0) {
	            // footer is handled on release
	         }
	         break;
		}
        // The event always reaches ScrollView, so normal scrolling continues under the pull.
        return super.onTouchEvent(event);
	}

	public void setAutoLoadEnable(boolean enable) {
		this.autoLoadEnabled = enable;
	}

	/**
	 * Replaces whatever the content slot holds; setView below appends instead.
	 */
	public void setContentView(ViewGroup content) {
		if (this.rootLayout == null)
			return;
		if (this.contentLayout == null)
			this.contentLayout = ((LinearLayout) this.rootLayout.findViewById(R.id.content_layout));
		if (this.contentLayout.getChildCount() > 0)
			this.contentLayout.removeAllViews();
		this.contentLayout.addView(content);
	}

	public void setIXScrollViewListener(XScrollListener listener) {
		this.scrollCallback = listener;
	}

	public void setIsScrollUseLock(boolean useLock) {
		this.useScrollLock = useLock;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		this.scrollListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		this.pullLoadEnabled = enable;
		// Disabling gives the footer a negative bottom padding equal to its height and removes the
		// click. Enabling clears loadingMore, resets state 0 and lets a tap start a load.
		if (!this.pullLoadEnabled) {
			this.footerView.setBottomMargin(0);
			this.footerView.hide();
			this.footerView.setPadding(0, 0, 0,
			this.footerView.getHeight() * (-1));
			this.footerView.setOnClickListener(null);
		} else {
			this.loadingMore = false;
			this.footerView.setPadding(0, 0, 0, 0);
			this.footerView.show();
			this.footerView.setState(0);
			this.footerView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							startLoadMore();
						}
					});
		}
	}

	public void setPullRefreshEnable(boolean enable) {
		this.pullRefreshEnabled = enable;
		int visibility;
		if (enable){
			visibility = VISIBLE;
		}
		else{
			// INVISIBLE rather than GONE keeps the header content's layout space.
			visibility = INVISIBLE;
		}	
		this.headerContent.setVisibility(visibility);
	}

	public void setRefreshTime(String time) {
		this.refreshTimeView.setText(time);
	}

	public void setView(View view) {
		if (this.rootLayout == null)
			return;
		if (this.contentLayout == null)
			this.contentLayout = ((LinearLayout) this.rootLayout.findViewById(R.id.content_layout));
		this.contentLayout.addView(view);
	}

	/**
	 * The first layout pass overrides this if the header content measures a nonzero height.
	 */
	public void setmHeaderHeight(int height) {
		this.headerHeight = height;
	}

	public static interface ScrollPositionListener extends AbsListView.OnScrollListener {	
		public void onScrollPosition(View view);

	}

	/**
	 * onRefresh must eventually be answered with stopRefresh. onLayoutReady fires from the first
	 * global layout, after headerHeight is set.
	 */
	public static interface XScrollListener {
		public void onRefresh();

		public void onScrollChanged2(int l, int t,
				int oldl, int oldt,boolean isPulling);	

		public void onLoadMore();

		public void onLayoutReady();
	}
}
