/*
 * Lays out six menu items on a circle around a centre view, turns the circle under drags and
 * snaps, and reports the item that ends at the top. setItems inflates the items, onMeasure sizes
 * the menu, and onLayout places each item at startAngle plus one step per item. Releasing a drag
 * posts a SpinRunnable that turns to the nearest 60-degree slot, and snapToSector posts a
 * SnapRunnable that brings a chosen slot to the top. Both repeat through postDelayed and
 * requestLayout, then read the top item's tag with getItemIndex and open a page or post an
 * EventBus event.
 */
package com.weather.spt.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.weather.spt.activity.AlmanacActivity;
import com.weather.spt.activity.CommWebViewActivity;
import com.weather.spt.app.AppState;
import com.weather.spt.api.config.UrlConstants;
import com.weather.spt.event.CloseEvent;
import com.weather.spt.event.CircleMenuEvent;
import com.weather.spt.util.Logger;

import org.greenrobot.eventbus.EventBus;

public class CircleMenuView extends ViewGroup {

    private float centerRatio = 0.26f;      // 中心view占控件大小比值
    private boolean snapping;               // 正在定位到指定位置
    private boolean spinning;               // 正在旋转到菜单项位置
    /**
     * Sized by setItems to the icon or label count. addMenuItems fills slots 0 to 5, and
     * replaceItem overwrites one slot.
     */
    private View[] itemViews;
    private int[] iconIds;
    private String[] labels;
    /**
     * Each value becomes an item's tag, which getItemIndex returns. Ids 5 and 6 open the almanac
     * and tracking pages instead of posting a CircleMenuEvent.
     */
    private int[] itemIds;
    /**
     * The bound that clickItem checks. When both arrays are given, setItems cuts it to the shorter
     * one.
     */
    private int itemCount;
    private int viewSize;                   // 菜单总大小(宽高中的最大值)
    /**
     * Measured clockwise on screen from the positive x axis, because y grows downward, so 270 puts
     * the first laid-out item at the top. Drags, snaps and spins all change it and then call
     * requestLayout.
     */
    private int startAngle = 270;           // 菜单起始角度
    private float touchX;                   // 手指开始触摸的横坐标
    private float touchY;                   // 手指开始触摸的纵坐标
    private OnMenuItemClickListener menuClickListener;
    /**
     * The gap between each item and the circle's edge. onMeasure sets it to one fifteenth of
     * viewSize.
     */
    private float itemMargin;
    private int rotationDelta;              // 手指从按下到抬起转过的角度，用于抬起后使菜单转到最近的菜单项位置
    /**
     * True from the first ACTION_MOVE until ACTION_UP. fling acts only while it is true.
     */
    boolean dragging = false;
    /**
     * Used to start the almanac and tracking activities.
     */
    Context context;

    public CircleMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setPadding(0, 0, 0, 0);
        // ViewGroups skip onDraw by default; this turns drawing back on.
        setWillNotDraw(false);
    }

    /**
     * 按下位置的角度
     *
     * @param x 横坐标
     * @param y 纵坐标
     */
    private int angleOf(float x, float y) {
        // Returns asin(dy / distance) in degrees. The result runs from -90 straight above the
        // centre to 90 straight below, and it is the same for mirror points on the left and right,
        // so quadrantOf tells the sides apart. Example: 100 px right and 100 px up gives
        // asin(-0.707), -45. At the exact centre the ratio is 0/0, NaN, which the int cast turns
        // into 0.
        double m = x - viewSize / 2.0;
        double n = y - viewSize / 2.0;
        // 把弧度转换成角度
        return (int) (Math.asin(n / Math.hypot(m, n)) * 180 / Math.PI);
    }

    /**
     * 为菜单添加菜单项view
     */
    private void addMenuItems() {
        // Always builds six items whatever itemCount is, reading iconIds, labels and itemIds at
        // indexes 0 to 5, so each array needs at least six entries. An item's click reports its
        // array position, while its tag carries the id from itemIds.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < 6; i++) {
            final int position = i;
            // Inflated with attachToRoot false so it gets this view's layout params, then added
            // explicitly below.
            View itemView = inflater.inflate(R.layout.circle_menu_item, this, false);
            ImageView iv = (ImageView) itemView.findViewById(R.id.id_circle_menu_item_image);
            TextView tv = (TextView) itemView.findViewById(R.id.id_circle_menu_item_text);
            if (iv != null) {
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(iconIds[i]);
            }
            if (tv != null) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(labels[i]);
            }
            itemView.setTag(itemIds[i]);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(menuClickListener != null)
                        menuClickListener.onItemClick(v, position);
                }
            });
            itemViews[i] = itemView;
            addView(itemView);
        }
    }

    /**
     * 计算触摸点所在的象限
     *
     * @param x 横坐标
     * @param y 纵坐标
     */
    private int quadrantOf(float x, float y) {
        // Quadrants follow the screen picture with y growing downward: 1 is upper right, 2 upper
        // left, 3 lower left and 4 lower right. A zero offset counts as non-negative, so points on
        // the centre lines go to the right or lower side.
        int q;
        int m = (int) (x - viewSize / 2);
        int n = (int) (y - viewSize / 2);

        if(m >= 0){
            if(n >= 0)
                q = 4;
            else
                q = 1;
        }else{
            if(n >= 0)
                q = 3;
            else
                q = 2;
        }
        return q;
    }

    /**
     * 仿IOS的“抛”，使菜单定位到指定位置（指定菜单是的角度）
     *
     * @param x 抛的手指松开时的横坐标
     * @param y 抛的手指松开时的纵坐标
     */
    public void snapToSector(float x, float y) {
        // The target slot is computed from the release point when the SnapRunnable is built. While
        // snapping is true, a new call starts no second snap.
        if(x == 0 || y == 0 || snapping)    // 横坐标或纵坐标未初始化，正在定位都return
            return;
        // 开始旋转
        post(new SnapRunnable(x, y));
    }

    /**
     * 根据角度和象限得到定位的目标角度
     *
     * @param angle    原角度
     * @param quadrant 象限
     */
    private int angleToSlot(float angle, float quadrant) {
        // Maps an angleOf result and a quadrant to one of the six slot angles 270, 330, 30, 90,
        // 150 and 210, which are 60 degrees apart starting from the top. Points outside the listed
        // bands return -1. Example: a release up and to the left at angle -60 in quadrant 2 gives
        // 270, the top slot. The quadrant-3 test for 90 comes first, so angle 40 there gives 90,
        // not 150.
        int result = -1;
        Logger.log("original", "角度：" + angle + " 象限：" + quadrant);
        if(angle < -50 && angle > -74 && quadrant == 2f){
            result = 270;
        }else if(angle <= -50 && angle >= -70 && quadrant == 1f){
            result = 330;
        }else if(angle >= 0 && angle <= 40 && quadrant == 4f){
            result = 30;
        }else if(angle >= 40 && angle <= 70 && quadrant == 3f){
            result = 90;
        }else if(angle >= 0 && angle < 40 && quadrant == 3f){
            result = 150;
        }else if(angle <= 0 && angle >= -50 && quadrant == 2f){
            result = 210;
        }
        return result;
    }

    /**
     * 快速滑动
     */
    public void fling(){
        // Uses the same release logic as ACTION_UP, but only while dragging. A negative delta is
        // moved into 1 to 60 with the same remainder modulo 60. Example: -75 becomes -15 + 60 =
        // 45, so SpinRunnable rounds a positive value.
        if(dragging){
            if(rotationDelta < 0){
                rotationDelta = rotationDelta % 60 + 2 * 30;
            }
            int remain = Math.abs(rotationDelta);
            if(Math.abs(rotationDelta) > 1){
                post(new SpinRunnable(remain));
            }
        }
    }

    /**
     * 得到菜单项索引
     */
    private int getItemIndex(){
        // Returns the tag, an id from itemIds, of the visible non-centre child lying highest on
        // screen. After a snap or spin, that child is the one in the 270-degree slot.
        int count = getChildCount();
        View v = getChildAt(0);
        float y = v.getY();
        int index = -1;
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if(view.getId() == R.id.id_circle_menu_item_center)
                continue;
            if(view.getVisibility() == View.GONE)
                continue;
            if(view.getY() < y){
                y = view.getY();
                // The cast unboxes the Integer tag set in addMenuItems or replaceItem.
                index = (int) view.getTag();
            }
        }
        return index;
    }

    /**
     * Turns startAngle in 10-degree steps every 20 ms until the chosen slot reaches the top. angle
     * tracks where that slot now sits, so it ends at 270 or, when stepping the other way, at -90.
     */
    private class SnapRunnable implements Runnable{

        int angle = 0;
        private SnapRunnable(float x, float y){
            // 计算定位的目标角度
            angle = angleToSlot(angleOf(x, y), quadrantOf(x, y));
        }

        @Override
        public void run() {
            // -1 means the release point matched no slot. The menu jumps back to startAngle 270
            // without animating and reports CircleMenuEvent(0).
            if(angle == -1){
                startAngle = 270;
                requestLayout();
                EventBus.getDefault().post(new CircleMenuEvent(0));
            }else{
                if(angle == 270 || angle == -90) {
                    snapping = false;
                    int index = getItemIndex();
                    // Item ids 5 and 6 open pages. Any other id, including -1, goes into a
                    // CircleMenuEvent.
                    if(index == 5){
                        openAlmanac();
                        EventBus.getDefault().post(new CloseEvent(2));
                    }else if(index == 6){
                        openTrackingPage();
                        EventBus.getDefault().post(new CloseEvent(2));
                    }else{
                        EventBus.getDefault().post(new CircleMenuEvent(index));
                    }
                }else{
                    // Slots in (30, 270] climb to 270 and the rest fall to -90, and each step
                    // moves startAngle the same way. Example: 210 takes six +10 steps, 60 degrees;
                    // 30 takes twelve -10 steps to -90; 330 takes six -10 steps to 270. Every slot
                    // value is a multiple of 10, so the equality test above ends the loop.
                    if (angle <= 270 && angle > 30) {
                        startAngle += 10;
                        angle += 10;
                    } else {
                        startAngle -= 10;
                        angle -= 10;
                    }
                    // Kept true during the steps so that snapToSector ignores new calls and
                    // dispatchTouchEvent consumes ACTION_DOWN.
                    snapping = true;
                    postDelayed(this, 20);  // 定时器
                    requestLayout();        // 请求重绘
                }
            }
        }
    }

    /**
     * Finishes a drag by turning startAngle one degree every 5 ms to the nearest multiple of 60.
     * Remainders above 30 go up and remainders up to 30 go down. Example: 100 has remainder 40 and
     * climbs 20 steps to 120; 75 has remainder 15 and drops 15 steps to 60; exactly 30 goes down.
     */
    private class SpinRunnable implements Runnable{

        private int angle;

        private SpinRunnable(int angle){
            this.angle = angle;
        }

        @Override
        public void run() {
            // A multiple of 60 means an item sits in the top slot, and its id picks the action. Id
            // 5 opens the almanac after a 500 ms delay through a Handler on the main thread, while
            // id 6 opens the tracking page at once.
            if(angle % 60 == 0){
                spinning = false;
                int index = getItemIndex();
                if(index == 5){
                    new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            openAlmanac();
                            EventBus.getDefault().post(new CloseEvent(2));
                            return false;
                        }
                    }).sendEmptyMessageDelayed(0, 500);
                }else if(index == 6) {
                    openTrackingPage();
                    EventBus.getDefault().post(new CloseEvent(2));
                } else{
                    EventBus.getDefault().post(new CircleMenuEvent(index));
                }
            }else{
                if (angle % 60 > 30) {
                    startAngle += 1;
                    angle += 1;
                } else if(angle % 60 <= 30){
                    startAngle -= 1;
                    angle -= 1;
                }

                spinning = true;
                postDelayed(this, 5);  // 定时器
                requestLayout();        // 请求重绘
            }
        }
    }

    /**
     * Simulates a tap on the item at that array position, which calls the listener with the same
     * position. Positions at or beyond itemCount are ignored.
     */
    public void clickItem(int position){
        if(position < itemCount){
            itemViews[position].performClick();
        }
    }

    /**
     * 替换菜单项
     */
    public void replaceItem(int replaceIndex, int centerId){
        // Builds a new item and appends it to the children. replaceIndex is compared with the ids
        // in itemIds and is also the child position given to removeViewAt. On a match, that id
        // becomes index, which picks the icon, the label and the itemViews slot. The id equal to
        // centerId becomes both the new view's tag and the position its click reports. With no
        // match, index and center stay 0.
        int center = 0;
        int index = 0;
        for (int i = 0; i < itemIds.length; i++) {
            if(replaceIndex == itemIds[i]){
                index = itemIds[i];
                removeViewAt(replaceIndex);
            }
            if(centerId == itemIds[i]){
                center = itemIds[i];
            }
        }

        //添加新菜单项
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final int position = center;
        View itemView = inflater.inflate(R.layout.circle_menu_item, this, false);
        ImageView iv = (ImageView) itemView.findViewById(R.id.id_circle_menu_item_image);
        TextView tv = (TextView) itemView.findViewById(R.id.id_circle_menu_item_text);
        if (iv != null) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(iconIds[index]);
        }
        if (tv != null) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(labels[index]);
        }
        itemView.setTag(center);
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(menuClickListener != null)
                    menuClickListener.onItemClick(v, position);
            }
        });
        itemViews[index] = itemView;
        // addView appends, so onLayout places the new item last, one angle step after the others.
        addView(itemView);
    }


    /**
     * 设置菜单项图片和文字
     */
    public void setItems(int[] iconIds, String labels[], int[] itemIds) {
        this.iconIds = iconIds;
        this.labels = labels;
        this.itemIds = itemIds;
        if(iconIds == null && labels == null){
            throw new IllegalArgumentException("菜单项文本和图片至少设置其一");
        }
        // itemViews is sized from the icon array, or from the labels when icons are null.
        // itemCount is then cut to the shorter array when both exist. Example: 6 icons and 5
        // labels give six view slots and an itemCount of 5.
        itemCount = iconIds == null ? labels.length : iconIds.length;
        itemViews = new View[itemCount];
        itemCount = (iconIds == null || labels == null) ? itemCount : Math.min(iconIds.length, labels.length);
        addMenuItems();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float touchPositionX = event.getX();
        float touchPositionY = event.getY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                touchX = touchPositionX;
                touchY = touchPositionY;
                rotationDelta = 0;
                // While an animation runs, the down event is consumed so that no item receives it.
                // The start point is still recorded.
                if(snapping || spinning)
                    return true;
                break;

            case MotionEvent.ACTION_MOVE:
                // Each move compares the previous point with the current one. angleOf rises when a
                // point moves clockwise on the right half and falls when it moves clockwise on the
                // left half. The left-side difference is therefore reversed, so clockwise drags
                // always increase startAngle. Only the current point picks the quadrant.
                int touchAngle = angleOf(touchX, touchY);
                int dragAngle = angleOf(touchPositionX, touchPositionY);
                if(quadrantOf(touchPositionX, touchPositionY) == 1 || quadrantOf(touchPositionX, touchPositionY) == 4) {
                    startAngle += dragAngle - touchAngle;
                    rotationDelta += dragAngle - touchAngle;
                }else{
                    startAngle += touchAngle - dragAngle;
                    rotationDelta += touchAngle - dragAngle;
                }
                requestLayout();
                // Moving the reference point means each MOVE adds only its own increment, and
                // rotationDelta sums those increments over the gesture.
                touchX = touchPositionX;
                touchY = touchPositionY;
                this.dragging = true;
                break;

            case MotionEvent.ACTION_UP:
                dragging = false;
                // A negative delta is shifted by 60 while keeping its remainder. Example: -20
                // becomes 40, whose spin adds 20 and brings the net turn back to 0, while -40
                // becomes 20 and ends at -60.
                if(rotationDelta < 0){
                    rotationDelta = rotationDelta % 60 + 2 * 30;
                }
                int rotation = Math.abs(rotationDelta);
                // A turn of one degree or less is left as it is. A bigger one starts a spin and
                // consumes the up event, so the item under the finger gets no click.
                if(Math.abs(rotationDelta) > 1){
                    post(new SpinRunnable(rotation));
                    return true;
                }
                break;

            default:
                break;
        }
        // Asks ancestors not to intercept the rest of the gesture, so a scrolling parent does not
        // take over a drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming every event keeps the gesture routed to this view when the touch starts outside
        // any item, so MOVE and UP still arrive.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 布置菜单项和中心view的位置，一定要在测量后执行
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int viewSize = this.viewSize;
        int cnt = getChildCount();
        // itemSize matches the quarter-size spec from onMeasure. angleStep divides 360 by the
        // children minus the centre view, so seven children give 60 degrees.
        int itemSize = (int) (viewSize * 0.25f);
        int angleStep = 360 / (getChildCount() - 1);
        // 布置子view的位置（相对自身的位置，不是绝对位置）
        for (int i = 0; i < cnt; i++) {
            View child = getChildAt(i);
            if(child.getId() == R.id.id_circle_menu_item_center)
                continue;
            if(child.getVisibility() == View.GONE)
                continue;
            // startAngle is itself the running angle. Each placed item adds angleStep, so six
            // items add 360 and the next pass starts from the same angle modulo 360.
            startAngle %= 360;
            // 角度转换成弧度并算出所在圆周位置
            double tmpCos = Math.cos(Math.toRadians(startAngle));
            float rc = (viewSize / 2f - itemSize / 2 - itemMargin);
            // 计算出子view的位置并布置
            int left = viewSize / 2 + (int) Math.round((rc * tmpCos - 0.5f * itemSize));
            double tmpSin = Math.sin(Math.toRadians(startAngle));
            rc = (viewSize / 2f - itemSize / 2 - itemMargin);
            int top = viewSize / 2 + (int) Math.round((rc * tmpSin - 0.5f * itemSize));
            child.layout(left, top, left + itemSize, top + itemSize);
            startAngle += angleStep;
        }

        View cView = findViewById(R.id.id_circle_menu_item_center);
        if (cView != null) {
            // The centre listener is set again on every layout pass, replacing the previous one
            // each time.
            cView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(menuClickListener != null) {
                        menuClickListener.onCenterClick(v);
                    }
                }
            });
            // 按照布局，设置位置
            int cl = viewSize / 2 - cView.getMeasuredWidth() / 2;
            int cr = cl + cView.getMeasuredWidth();
            // cl serves as the top as well, because positions on both axes come from viewSize.
            cView.layout(cl, cl, cr, cr);
        }
    }

    private int getDefaultWidth() {
        // Returns the shorter screen side in pixels. Without a WindowManager the metrics keep
        // their zero defaults, so 0 is returned.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(outMetrics);
        }
        return Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
    }

    /**
     * 测量自身和子view的尺寸大小
     *
     * @param widthMeasureSpec 宽测量值
     * @param heightMeasureSpec 高测量值
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mWidth = MeasureSpec.getSize(widthMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int mHeight = MeasureSpec.getSize(heightMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        int resultWidth;
        int resultHeight;

        // Exact sizes are squared to the smaller side; for example, 800 by 600 gives 600 by 600.
        // Other modes use the suggested minimum size, or the shorter screen side when that is 0,
        // and width and height may then differ.
        if (wMode == MeasureSpec.EXACTLY && hMode == MeasureSpec.EXACTLY) {
            resultWidth = Math.min(mWidth, mHeight);
            resultHeight = resultWidth;
        } else {
            int bgDrawableW;
            int bgDrawableH;
            bgDrawableW = getSuggestedMinimumWidth();
            bgDrawableW = bgDrawableW == 0 ? getDefaultWidth() : bgDrawableW;

            bgDrawableH = getSuggestedMinimumHeight();
            bgDrawableH = bgDrawableH == 0 ? getDefaultWidth() : bgDrawableH;

            resultWidth = bgDrawableW;
            resultHeight = bgDrawableH;
        }

        setMeasuredDimension(resultWidth, resultHeight);
        // 菜单尺寸以宽高中的最大值为准
        viewSize = Math.max(getMeasuredWidth(), getMeasuredHeight());

        // Children get exact specs: the centre view gets centerRatio of viewSize, 156 px at 600,
        // and each item gets a quarter, 150 px, the size onLayout assumes.
        int count = getChildCount();
        int size = (int) (viewSize * 0.25f);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if(child.getVisibility() == View.GONE){
                continue;
            }
            int makeMeasureSpec;
            if (child.getId() == R.id.id_circle_menu_item_center)
                makeMeasureSpec = MeasureSpec.makeMeasureSpec((int) (viewSize * centerRatio), MeasureSpec.EXACTLY);
            else
                makeMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            child.measure(makeMeasureSpec, makeMeasureSpec);
        }

        // One fifteenth of viewSize, 40 px at 600.
        itemMargin = viewSize * (0.2f / 3f);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * onItemClick receives the item's array position from setItems, or centerId for a view added
     * by replaceItem, not its id.
     */
    public interface OnMenuItemClickListener {
        void onItemClick(View view, int pos);
        void onCenterClick(View view);
    }

    /**
     * 设置子项目监听
     *
     * @param menuClickListener 监听
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    /**
     * 打开黄历页面
     */
    private void openAlmanac(){
        // Passes latitude, longitude and city from AppState.location when it is set. Otherwise the
        // page starts with no location extras.
        Intent intent = new Intent();
        if(AppState.location != null){
            intent.putExtra("latitude", AppState.location.getLatitude());
            intent.putExtra("longitude", AppState.location.getLongitude());
            intent.putExtra("city", AppState.location.getName());
        }
        intent.setClass(context, AlmanacActivity.class);
        intent.setAction("12111");
        context.startActivity(intent);
    }

    /**
     * 打开天气追踪页面
     */
    private void openTrackingPage(){
        Intent intent = new Intent();
        intent.setClass(context, CommWebViewActivity.class);
        intent.putExtra("title", "天气追踪");
        intent.putExtra("url", UrlConstants.WEATHER_TRACK_URL);
        context.startActivity(intent);
    }
}
