/*
 * Shows a warning web page whose address is built from the fragment arguments. onCreateView first
 * lets WebFragmentBase set up the offline-page URL, then inflates its own layout and reads the
 * location, area id, key and detail flag. It then configures the WebView through the base class
 * and loads whatever makeUrl returns. When no network is connected, makeUrl returns the base
 * class's offline page instead of building an address.
 */
package co.dorvevio.tingkeling.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.dorvevio.tingkeling.R;
import co.dorvevio.tingkeling.WarnActivity;
import co.dorvevio.tingkeling.view.LoadingView;

public class WarnFragment extends WebFragmentBase {

    private double lat;
    private double lon;
    private String areaid;
    private String akey;
    private boolean isDetail = false;

    /**
     * Stores only the section number, so getBundleValues finds no coordinates here: getDouble
     * returns 0.0 for the missing keys and makeUrl then adds no lat or lon.
     */
    public static WarnFragment newInstance(int sectionNumber) {
        WarnFragment fragment = new WarnFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super call is still needed, though its view is replaced on the next line, because it
        // sets the offline URL that is loaded after a page error.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.warn_fragment, container, false);

        getBundleValues();
        Resources res = rootView.getResources();
        // loadingView must be assigned before initWebview, because the WebViewClient callbacks
        // call start and stop on it.
        loadingView = (LoadingView) rootView.findViewById(R.id.loading_view);
        initWebview(R.id.warn_webview, true, container.getContext());
        webview.loadUrl(makeUrl(res));
        return rootView;
    }

    private void getBundleValues() {
        Bundle bundle = getArguments();
        // Without arguments, fixed fallback coordinates are used and areaid, akey and isDetail
        // keep their defaults.
        if (bundle == null) {
            lat = 23.108934;
            lon = 113.324704;
        } else {
            // Keys absent from the bundle give 0.0, null or false, which makeUrl treats as "not
            // given".
            lat = getArguments().getDouble("intent_flag_lat");
            lon = getArguments().getDouble("intent_flag_lon");
            areaid = getArguments().getString("intent_flag_areaid");
            akey = getArguments().getString("intent_flag_akey");
            isDetail = getArguments().getBoolean("intent_flag_detail", false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity) {
        // Needs a WarnActivity host, or the cast throws ClassCastException; it also reads the
        // section number that newInstance put in the arguments.
        super.onAttach(activity);
        ((WarnActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    private String makeUrl(Resources res){
        String url = checkConnectNetwork();
        if(TextUtils.isEmpty(url)) {
            // For example, with isDetail true, areaid "A1" and akey "k", the result is the detail
            // URL with ?areaid=A1&akey=k appended.
            Uri.Builder builder = Uri.parse(isDetail ? res.getString(R.string.url_warn_detail) : res.getString(R.string.url_warn)).buildUpon();
            if(TextUtils.isEmpty(areaid)) {
                // A coordinate of 0.0 counts as missing, so both must be non-zero for lat and lon
                // to be added.
                if (lat != 0.0 && lon != 0.0) {
                    builder.appendQueryParameter("lat", String.valueOf(lat))
                            .appendQueryParameter("lon", String.valueOf(lon));
                }
            } else {
                // An area id is sent only for the detail page; for the list page with an area id,
                // no location parameter is added at all.
                if(isDetail) {
                    builder.appendQueryParameter("areaid", areaid);
                }
            }
            if(!TextUtils.isEmpty(akey)) {
                builder.appendQueryParameter("akey", akey);
            }
            url = builder.toString();
        }
        return url;
    }

    public boolean canGoBack() {
        return webview != null && webview.canGoBack();
    }

    /**
     * Always returns true, so callers should check canGoBack first.
     */
    public boolean GoBack() {
        webview.goBack();
        return true;
    }
}
