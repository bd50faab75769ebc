/*
 * Robolectric tests drive the WebViewClient of an H5WebActivity opened through
 * H5WebActivityTest.start. Each test feeds URLs to shouldOverrideUrlLoading and then checks the
 * result: the next started intent and its "bundle" extra, the URL last loaded into the view, the
 * latest toast, or whether the activity is finishing. signIn writes the login state into the
 * "prefs_wdt" preferences, and both the routing and jointUrl read that state, so it must run
 * before any step that expects a signed-in user.
 */
package com.quasarel.wdt.web;

import static com.quasarel.wdt.web.H5WebActivityTest.lastUrl;
import static com.quasarel.wdt.web.H5WebActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebViewClient;

import com.quasarel.wdt.dataservice.entity.Toolbar;
import com.quasarel.wdt.web.base.InjectedWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InjectedWebViewClientTest {

	/**
	 * Stores the user id, the name, the login flag and session id "S1". It uses commit() rather
	 * than apply() so the values are written synchronously before the next assertion reads them.
	 */
	static void signIn(Context context) {
		context.getSharedPreferences("prefs_wdt", 0).edit().putString("prefs_str_userid", "u1")
				.putString("prefs_str_username", "小王").putBoolean("prefs_bool_islogin", true)
				.putString("prefs_str_sessionid", "S1").commit();
	}

	/**
	 * Fails unless the client consumed the URL. It returns the next started intent, which is null
	 * when the URL was loaded in the view or was handled without starting a screen.
	 */
	private static Intent follow(H5WebActivity activity, String url) {
		WebViewClient client = shadowOf(activity.myWebView).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(activity.myWebView, url));
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Checks that the target class is "com.quasarel.wdt." plus screen, then returns the "bundle"
	 * extra that carries the screen's arguments.
	 */
	private static Bundle bundle(Intent intent, String screen) {
		assertEquals("com.quasarel.wdt." + screen, intent.getComponent().getClassName());
		return intent.getBundleExtra("bundle");
	}

	@Test
	public void linksOpenTheirScreens() {
		H5WebActivity activity = start("http://www.55.com/index.html");
		// While signed out, the order list is redirected to SignInActivity with a "lo" key. After
		// signIn the same URL opens AccountActivity.
		assertTrue(bundle(follow(activity, "http://www.55.com/_app/account/orderlist"),
				"account.SignInActivity").containsKey("lo"));
		signIn(activity);
		bundle(follow(activity, "http://www.55.com/_app/account/orderlist"), "account.AccountActivity");
		bundle(follow(activity, "http://www.55.com/_app/mainpage"), "MainActivity");

		// The title parameter arrives as percent-encoded UTF-8 and is decoded to "菜". modelid 7 is
		// copied into the Toolbar's istyle as appmoduleid.
		Toolbar model = bundle(follow(activity, "http://www.55.com/goodslist?title=%E8%8F%9C&modelid=7"),
				"goods.GoodsListActivity").getParcelable("model");
		assertEquals("菜", model.getIstyle().getTitle());
		assertEquals("12001", model.getIstyle().getListstylecode());
		assertEquals("7", model.getIstyle().getAppmoduleid());
		model = bundle(follow(activity, "http://www.55.com/_app/getgroupnewslist?modelid=8"),
				"goods.GoodsListActivity").getParcelable("model");
		assertEquals("saloninfos", model.getIkey());

		Bundle order = bundle(follow(activity, "http://www.55.com/book?modelid=9"), "order.OrderDishesActivity");
		assertEquals("1", order.getString("type"));
		assertEquals("9", order.getString("modelid"));
		assertEquals("0", bundle(follow(activity, "http://www.55.com/takeoutms?modelid=9"),
				"order.OrderDishesActivity").getString("type"));
		assertEquals("42", bundle(follow(activity, "http://www.55.com/branchdetail?id=42"),
				"branch.BranchDetailActivity").getString("subbranchID"));

		Toolbar kind = bundle(follow(activity, "wdt://hairstylist/v4/?state=1&x=2"),
				"goods.GoodsListFenleiActivity").getParcelable("toolbar");
		assertEquals("beautysalon", kind.getIkey());
		bundle(follow(activity, "wdt://appointment/v4/"), "order.OrderListMYActivity");
		assertEquals("tel:10086", follow(activity, "tel:10086").getDataString());

		// An external https URL starts nothing and is loaded in the view. A wdt link that appears
		// only inside the query string is not routed.
		assertNull(follow(activity, "https://m.example.com/x"));
		assertEquals("https://m.example.com/x", lastUrl(activity));
		assertNull(follow(activity, "https://m.example.com/?next=wdt://loginuser/v4/"));
		assertEquals("https://m.example.com/?next=wdt://loginuser/v4/", lastUrl(activity));
		// A truncated escape such as "%E5%" starts nothing and leaves the activity open. A
		// well-formed message is decoded, shown as a toast, and finishes the activity.
		assertNull(follow(activity, "wdt://callback/v4/?message=%E5%"));
		assertFalse(activity.isFinishing());
		assertNull(follow(activity, "wdt://callback/v4/?message=%E5%AE%8C%E6%88%90"));
		assertEquals("完成", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void signInResultLoadsCallbackUrlOrJointUrl() {
		H5WebActivity activity = start("http://www.55.com/index.html");
		// An empty callbackurl is stored as "" in the shared static field.
		follow(activity, "http://www.55.com/_app/account/login?callbackurl=");
		assertEquals("", InjectedWebViewClient.callbackurl);
		follow(activity, "http://www.55.com/_app/account/login?callbackurl=http://www.55.com/my.html");
		IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.quasarel.wdt.account.SignInActivity", signIn.intent.getComponent().getClassName());
		// Result code 2001 from SignInActivity makes the view load the saved callback URL.
		shadowOf(activity).receiveResult(signIn.intent, 2001, new Intent());
		assertEquals("http://www.55.com/my.html", lastUrl(activity));

		activity = start("wdt://loginuser/v4/my.html");
		follow(activity, "wdt://loginuser/v4/my.html");
		assertEquals("wdt://loginuser/v4/my.html", lastUrl(activity));
		signIn(activity);
		// Once signed in, RESULT_OK for request 5 reloads the page through jointUrl, so wwsid=S1
		// is the first added parameter.
		activity.onActivityResult(5, Activity.RESULT_OK, null);
		assertTrue(lastUrl(activity).startsWith("wdt://loginuser/v4/my.html?wwsid=S1&"));
	}

	@Test
	public void jointUrlAddsEachParameterOnce() {
		H5WebActivity activity = start("http://www.55.com/index.html");
		signIn(activity);
		activity.getSharedPreferences("prefs_wdt", 0).edit().putString("prefs_str_selectvendorid", "B2")
				.putString("prefs_str_choice_city_id", "C3").commit();
		InjectedWebViewClient client = (InjectedWebViewClient) shadowOf(activity.myWebView).getWebViewClient();
		// Appends wwsid, bid and cityid from the preferences, followed by three colour values
		// whose "#" becomes "%23". Feeding the result back in returns it unchanged, which shows
		// that a parameter already present is not added again.
		String joint = client.jointUrl("http://www.55.com/a?x=1");
		assertEquals("http://www.55.com/a?x=1&wwsid=S1&bid=B2&cityid=C3&cbanner=%23c62828&ctext=%23ffffff"
				+ "&cother=%23ff8f00", joint);
		assertEquals(joint, client.jointUrl(joint));
	}
}
