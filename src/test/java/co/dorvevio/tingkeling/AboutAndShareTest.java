/*
 * Robolectric tests for the About screen and the share popup. They cover the offer and version
 * text, the drawer's share and market items, and the popup's mail and WeChat buttons.
 */
package co.dorvevio.tingkeling;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutAndShareTest {

	@Test
	public void aboutShowsTheOfferAndTheVersion() {
		LocalServer.start();
		// Set before the activity is built, so the About screen reads this offer.
		Tingkeling.getInstance().setOffer("广东省气象台");
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("广东省气象台", ((TextView) a.findViewById(R.id.offer)).getText().toString());
		TextView version = a.findViewById(R.id.version_code);
		assertEquals("1.0", version.getText().toString());
		assertNotNull(version.getTypeface());

		// The drawer's share item opens the popup, its market item the store page.
		a.onNavigationDrawerItemSelected(MenuType.SHARE.ordinal(), null);
		assertEquals(PopupActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// A second activity handles the market item, so its started intent is the next one seen.
		AboutActivity b = Robolectric.buildActivity(AboutActivity.class).setup().get();
		b.onNavigationDrawerItemSelected(MenuType.MARKET_LINK.ordinal(), null);
		// The store page is opened through a market: URI carrying the app's package id.
		assertEquals("market://details?id=co.dorvevio.tingkeling", shadowOf(b).getNextStartedActivity().getDataString());
	}

	@Test
	public void shareSendsTheLinkByMailAndNeedsWechatForWechat() {
		PopupActivity a = Robolectric.buildActivity(PopupActivity.class).setup().get();
		a.findViewById(R.id.mail).performClick();
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		// The mail body is the web page URL and the share description, on separate lines.
		assertEquals(a.getString(R.string.webpageurl) + "\n" + a.getString(R.string.share_message_description),
				mail.getStringExtra(Intent.EXTRA_TEXT));
		// The popup finishes after either button, whether or not anything was sent.
		assertTrue(a.isFinishing());

		// Without the WeChat app nothing is sent; the user is told so.
		PopupActivity b = Robolectric.buildActivity(PopupActivity.class).setup().get();
		b.findViewById(R.id.weixin).performClick();
		assertEquals("Wechat is not installed!!", ShadowToast.getTextOfLatestToast());
		assertTrue(b.isFinishing());
	}
}
