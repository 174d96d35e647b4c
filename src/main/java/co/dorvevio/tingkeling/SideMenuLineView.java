/*
 * One side-menu row: setSideMenuLayout binds a menu type, label and icon and loads the pressed and
 * normal background colors. Attaching a click listener also attaches a touch listener that swaps
 * those colors while the row is held.
 */
package co.dorvevio.tingkeling;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class SideMenuLineView extends FrameLayout implements View.OnTouchListener {

	private TextView sidemenu_text;
	private ImageView sidemenu_icon;
	
	/**
	 * private Variables
	 */
	private MenuType menuType = null;

	/**
	 * -1 as a color int is opaque white, the color used before setSideMenuLayout runs.
	 */
	private int bgColorOn 	  = -1;
	private int bgColorOff 	  = -1;
	

	public SideMenuLineView(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	public MenuType getMenuType() {
		return menuType;
	}

	public void setBadgeNum(int num){
		
	}

	public void setSideMenuLayout(MenuType menuType, String title){
		this.menuType = menuType;

		initWidget();

		// Both colors are reloaded on every call, overwriting any earlier setTouchColor, so that
		// call must follow this one.
		bgColorOn  = getResources().getColor(R.color.list_button_bg_on);
		bgColorOff = getResources().getColor(R.color.list_button_bg_off);
		
		if(title != null){
			sidemenu_text.setText(title);
		}else{
			sidemenu_text.setText(menuType.getTitleResId());
		}
		
		sidemenu_icon.setImageResource(menuType.getIconResId());

	}
	
	private void initWidget() {
		sidemenu_text = (TextView) findViewById(R.id.sidemenu_text);
		sidemenu_icon = (ImageView) findViewById(R.id.sidemenu_icon);
	}

	public void setTouchColor(int bgColorOn){
		this.bgColorOn = bgColorOn;
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		super.setOnClickListener(l);
		setOnTouchListener(l == null ? null : this);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			setBackgroundColor(bgColorOn);
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(bgColorOff);
			break;
		}
		// Returning false leaves the event unconsumed, so the normal click handling still runs.
		return false;
	}
}
