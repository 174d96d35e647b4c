/*
 * Builds the about screen. It inflates a base layout, adds a separately inflated name block pushed
 * down by a third of the display width, and fills that block with the app-wide offer text. It then
 * shows the installed version name in a font loaded from the app's assets. newInstance only packs
 * a section number into the arguments, and onCreateView does all the view work. Both onCreateView
 * and getVersion go through getActivity(), so they need the fragment attached to an activity.
 */
package co.dorvevio.tingkeling.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;
import co.dorvevio.tingkeling.Tingkeling;

public class AboutFragment extends Fragment {

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	private View rootView;

	public AboutFragment() {
	}

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static AboutFragment newInstance(int sectionNumber) {
		AboutFragment fragment = new AboutFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.about_fragment, container, false);
		// Inflated with a null parent, so it carries no layout params from its XML root; the
		// params built below are set on it before it is added to the about root.
		RelativeLayout nameLayout = (RelativeLayout) getActivity()
				.getLayoutInflater().inflate(R.layout.about_name_layout, null);
		Display display = getActivity().getWindowManager()
				.getDefaultDisplay();
		Point p = new Point();
		display.getSize(p);
		RelativeLayout rootLayout = (RelativeLayout) rootView
				.findViewById(R.id.about_root);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The top margin is one third of the screen width in pixels; for example, a
		// 1080-pixel-wide display gives a 360-pixel margin.
		rlp.setMargins(0, p.x / 3, 0, 0);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL); // centers the name layout
														// horizontally
		nameLayout.setLayoutParams(rlp);
		rootLayout.addView(nameLayout);
		TextView tvOffer = (TextView) nameLayout.findViewById(R.id.offer);
		tvOffer.setText(Tingkeling.getInstance().getOffer());
		TextView tvVersion = (TextView) rootView.findViewById(R.id.version_code);
		Typeface font_kaiu = Typeface.createFromAsset(getActivity().getAssets(), "fonts/KAIU.ttf");
		tvVersion.setTypeface(font_kaiu);
		tvVersion.setText(getVersion());
	
		return rootView;
	}
	
	/**
	 * Returns versionName for this app's own package, or an empty string when the package manager
	 * throws NameNotFoundException.
	 */
	private String getVersion() {
	    PackageManager packageManager = getActivity().getPackageManager();
	    String version = "";

	    try {
	        PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_ACTIVITIES);
	        version = packageInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    return version;
	}
}
