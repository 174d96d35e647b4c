/*
 * Shows a grid of product shortcuts, each an icon with a name, and chooses which list the grid
 * holds based on a city code. The constructor inflates the layout and fills the grid with the
 * typhoon variant. Later, setShow stores the city code and empties the grid for codes not starting
 * with "44". refresh loads the standard list only for "44" codes while AppState.showProducts is
 * set. Every load builds a new ProductAdapter over the shared item list. Clicks are forwarded to
 * whichever adapter is current.
 */
package com.weather.spt.fragment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import co.dorvevio.tingkeling.R;

import com.weather.spt.adapter.ProductAdapter;
import com.weather.spt.app.AppState;
import com.weather.spt.bean.MoreProductBean;
import com.weather.spt.bean.TidalBean;
import com.weather.spt.util.Logger;
import com.weather.spt.util.PrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductsAboveLayout extends FrameLayout implements AdapterView.OnItemClickListener {
	
	GridView productGrid;
	
	/**
	 * Paired by index with productNames. The typhoon arrays below differ from these only in the
	 * third entry.
	 */
	int[] productIcons = new int[]{
			R.mipmap.products_huangli,
			R.mipmap.products_citys,
			R.mipmap.products_zhuizong,
			R.mipmap.products_video,
			R.mipmap.products_strategy};
	
	String[] productNames = new String[]{"黄历","全省预警","天气追踪","校园天气","海洋天气"};
	
	int[] productIconsTyphoon = new int[]{
			R.mipmap.products_huangli,
			R.mipmap.products_citys,
			R.mipmap.product_typhoon_road,
			R.mipmap.products_video,
			R.mipmap.products_strategy};
	
	String[] productNamesTyphoon = new String[]{"黄历","全省预警","台风路径","校园天气","海洋天气"};
	
	/**
	 * Passing these empty arrays to loadProducts makes the fill loop run zero times, so the grid
	 * gets an adapter over an empty list.
	 */
	int[] emptyIcons = new int[]{};
	String[] emptyNames = new String[]{};
	
	/**
	 * A single list instance is cleared and refilled on every load and passed to each new adapter.
	 */
	List<Map<String, Object>> productItems = new ArrayList<Map<String, Object>>();
	private       ProductAdapter adapter;
	private       Context        context;
	TidalBean tidalBean;
	String    cityCode;
	
	
	public ProductsAboveLayout(@NonNull Context context) {
		this(context, null);
	}
	
	public ProductsAboveLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ProductsAboveLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView(LayoutInflater.from(context));
	}
	
	/**
	 * Builds one map per index with the keys "img" and "name". The loop is bounded by the icon
	 * array, so the name array must be at least as long. Each call replaces the adapter, so a list
	 * given earlier to setProductList went to the old adapter and is not carried over.
	 */
	private void loadProducts(int[] productIcons, String[] productNames) {
		productItems.clear();
		
		String product_bj = PrefsUtil.getString("splash_product_bj", context);
		// A malformed stored value only prints a stack trace, and the grid is built either way.
		if (!TextUtils.isEmpty(product_bj)) {
			try {
				JSONObject jsonObject = new JSONObject(product_bj);
				String     status     = jsonObject.getString("status");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		for (int i = 0; i < productIcons.length; i++) {
			Map<String, Object> mp = new HashMap<>();
			mp.put("img", productIcons[i]);
			mp.put("name", productNames[i]);
			productItems.add(mp);
		}
		adapter = new ProductAdapter(context, productItems);
		productGrid.setAdapter(adapter);
		productGrid.setOnItemClickListener(this);
		this.invalidate();
	}
	
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_home_above_products, this);
		productGrid = (GridView) view.findViewById(R.id.gridView);
		// The typhoon list is what the grid shows until refresh or setShow replaces it.
		loadProducts(productIconsTyphoon, productNamesTyphoon);
		return view;
	}
	
	public void refresh() {
		// cityCode is null until setShow runs, so refresh does nothing before then. For example,
		// "440100" with showProducts true loads the standard list.
		if (cityCode != null && cityCode.startsWith("44") && AppState.showProducts) {
			loadProducts(productIcons, productNames);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter == null) {
			Logger.debug("log", "列表适配器==NULL");
		} else {
			adapter.handleClick(position);
		}
	}
	
	/**
	 * Does nothing while no adapter exists. The products go to the current adapter, which a later
	 * load replaces.
	 */
	public void setProductList(List<MoreProductBean> list) {
		if (adapter != null) {
			adapter.setProducts(list);
			adapter.notifyDataSetChanged();
			this.invalidate();
		}
	}
	
	public void setShow(String code) {
		this.cityCode = code;
		// The code must be non-null and at least two characters long. For example, "110000" gives
		// "11", so the grid is emptied. A "44…" code leaves the current grid in place until
		// refresh.
		if (!code.substring(0, 2).equals("44")) {
			loadProducts(emptyIcons, emptyNames);
		}
	}
	
	public void setTidalBean(TidalBean tidalBean){
		this.tidalBean = tidalBean;
	}
}
