/*
 * Side-menu category header that looks up its category_text child on each
 * setSideMenuCategoryLayout call and shows the given title there, so the call must come after the
 * view's children are inflated.
 */
package co.dorvevio.tingkeling;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SideMenuCategoryView extends FrameLayout {

	private TextView category_text;
	

	public SideMenuCategoryView(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	
	public void setSideMenuCategoryLayout(String title){
		initWidget();
		
		
		
		category_text.setText(title);
		
		
		
	}
	private void initWidget() {

		category_text = (TextView) findViewById(R.id.category_text);

	}
}
