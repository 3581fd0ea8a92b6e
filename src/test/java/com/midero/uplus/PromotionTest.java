/*
 * Drives the promotion banner through the app's screens under Robolectric. A new user's bookshelf
 * tab shows the banner, a click opens the promotion page, and that page's popup menu offers
 * sharing and favouring. The first test checks the URL loaded with the user's data, how the web
 * view client routes links, and the share round trip through the page's JavaScript interface. The
 * second test favours the page and reopens it from the settings' favourites list. Both tests call
 * openBanner and then menu, in that order, since the menu belongs to the page that openBanner
 * opened.
 */
package com.midero.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midero.JSInterface;
import com.midero.uplus.activity.MainActivity;
import com.midero.uplus.activity.OperationActionAct;
import com.midero.uplus.activity.OperationActionFavorActivity;
import com.midero.uplus.activity.SettingsAct;
import com.midero.uplus.activity.SyncExerciseAct;
import com.midero.uplus.widget.ShareDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;

public class PromotionTest extends UplusTestCase {

	/** The server's promotion shows as a banner on the bookshelf and opens its page for this user, links to other sites in the browser; shared from its menu, the page's share content reaches the share dialog. */
	@Test
	public void bannerOpensPromotionAndShares() throws Exception {
		OperationActionAct promotion = openBanner(newUser());
		WebView web = (WebView) promotion.findViewById(R.id.webview);
		// The URL is decoded before the checks because its parameter carries JSON, and the quotes
		// around the user name only appear as literal characters after decoding.
		String url = URLDecoder.decode(shadowOf(web).getLastLoadedUrl(), "UTF-8");
		assertTrue(url, url.startsWith(server.getUrl() + "/ztmomo/activity/HD201501/hd.html?parameter="));
		assertTrue(url, url.contains("\"userName\":\"李明\""));
		// a link within the promotion's site opens in the page, one to another site in the browser, away from the page interface
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.getUrl() + "/ztmomo/activity/HD201501/rule.html");
		assertEquals(server.getUrl() + "/ztmomo/activity/HD201501/rule.html", shadowOf(web).getLastLoadedUrl());
		// A URL on another site loads nothing in the page; instead the shadow application records
		// an ACTION_VIEW intent for it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/");
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.com/", browser.getDataString());

		// The share button doesn't open the dialog itself: it asks the page for its share content
		// through a javascript: URL, so the test waits for that call before answering it.
		menu(promotion).findViewById(R.id.share_btn).performClick();
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:main.javaCallJs(\"get_share_content\""));
		// The test plays the page's part, fetching the object registered as "uplusInterface" and
		// calling "share" with the JSON the page would send.
		JSInterface page = (JSInterface) shadowOf(web).getJavascriptInterface("uplusInterface");
		page.callJava("share", "{\"type\":0,\"title\":\"【趣味数学】数轴上的秘密\",\"content\":\"数轴上到原点距离等于3的点有几个？\","
				+ "\"image_url\":\"" + server.getUrl() + "/ztmomo/activity/HD201501/images/share.png\",\"target_url\":\"" + server.getUrl() + "/ztmomo/activity/HD201501/hd.html\"}");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.mms_friends).performClick();
		// The MMS choice is expected to end in the uninstall_mms toast; waiting for that toast
		// shows the dialog's button reached the share handling.
		waitFor(() -> promotion.getString(R.string.uninstall_mms).equals(toast()));
	}

	/** Favoured from its menu, the promotion is listed in the settings' favourites and opens from there. */
	@Test
	public void favouritePromotion() throws Exception {
		MainActivity main = newUser();
		OperationActionAct promotion = openBanner(main);
		((CompoundButton) menu(promotion).findViewById(R.id.favor_btn)).setChecked(true);
		// Checking the favour box is enough on its own; the toast confirms the favour before
		// settings is opened.
		assertEquals(promotion.getString(R.string.knowledge_share_favor_sucess), toast());
		SettingsAct settings = tab(main, R.id.settings_btn);
		settings.findViewById(R.id.operation_action_favor).performClick();
		ListView list = (ListView) next(OperationActionFavorActivity.class).findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		// populateItems is needed so that getChildAt(0) returns a laid-out row; the adapter count
		// alone creates no child views.
		shadowOf(list).populateItems();
		assertEquals("【趣味数学】数轴上的秘密", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
		shadowOf(list).performItemClick(0);
		OperationActionAct again = next(OperationActionAct.class);
		assertTrue(shadowOf((WebView) again.findViewById(R.id.webview)).getLastLoadedUrl().startsWith(server.getUrl() + "/ztmomo/activity/HD201501/hd.html"));
	}

	/**
	 * The banner is polled with waitFor rather than clicked at once, because it only turns visible
	 * some time after the tab opens.
	 */
	private OperationActionAct openBanner(MainActivity main) throws Exception {
		SyncExerciseAct shelf = tab(main, R.id.sync_test);
		View banner = shelf.findViewById(R.id.operation_img);
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		banner.performClick();
		return next(OperationActionAct.class);
	}

	/**
	 * Returns the content of the latest popup window right after the menu click, so callers find
	 * share_btn and favor_btn in it.
	 */
	private static View menu(OperationActionAct promotion) {
		promotion.findViewById(R.id.menu_btn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView();
	}
}
