/*
 * Robolectric tests of H5WebActivity. Helpers start it with a "bundle" extra as IntentHandler
 * does, answer JS prompts through the WebView's chrome client, and read what was loaded last. The
 * tests check the page address taken from a url or a parceled toolbar, title handling, the top
 * bar's colours, and the back, reload and close buttons.
 */
package com.quasarel.wdt.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.quasarel.wdt.dataservice.entity.IStyle;
import com.quasarel.wdt.dataservice.entity.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class H5WebActivityTest {

	static H5WebActivity start(Bundle bundle) {
		Intent intent = new Intent().putExtra("bundle", bundle);
		// setup() runs the lifecycle through resume, so the WebView has loaded the page before the
		// test looks.
		return Robolectric.buildActivity(H5WebActivity.class, intent).setup().get();
	}

	static H5WebActivity start(String url) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		return start(bundle);
	}

	static String prompt(H5WebActivity activity, String message) {
		// The no-op receiver lets the result be confirmed without a real WebView behind it;
		// getStringResult then returns the confirmed text.
		JsPromptResult result = new JsPromptResult(r -> { });
		ShadowWebView web = shadowOf(activity.myWebView);
		// onJsPrompt must return true, meaning the message was handled rather than passed on.
		assertTrue(web.getWebChromeClient().onJsPrompt(activity.myWebView, "", message, "", result));
		return result.getStringResult();
	}

	static String lastUrl(H5WebActivity activity) {
		// Running pending main-looper work first lets posted loadUrl calls land.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity.myWebView).getLastLoadedUrl();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Also the README's command: -Durl=… -Dtitle=… open that page and print what the screen shows. */
	@Test
	public void opensPageWithBarTitleAndBack() {
		// System properties can replace the page and title; the defaults are used when none are
		// given.
		String url = System.getProperty("url", "http://www.55.com/index.html");
		String title = System.getProperty("title", "首页");
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("title", title);
		H5WebActivity activity = start(bundle);
		ShadowWebView web = shadowOf(activity.myWebView);
		// An empty page title should leave the bundle's title on the bar.
		web.getWebChromeClient().onReceivedTitle(activity.myWebView, "");
		int bar = ((ColorDrawable) activity.findViewById(R.id.top_bar).getBackground()).getColor();
		// The mask drops the alpha byte, so 0xffc62828 prints as c62828.
		System.out.printf("loaded: %s%ntop bar: #%06x%ntitle: %s%nback: %s (%s)  close: %s%n", web.getLastLoadedUrl(),
				bar & 0xffffff, text(activity, R.id.name), text(activity, R.id.back),
				activity.findViewById(R.id.back).getVisibility() == View.VISIBLE ? "shown" : "hidden",
				text(activity, R.id.close));

		assertEquals(url, web.getLastLoadedUrl());
		assertTrue(activity.myWebView.getSettings().getJavaScriptEnabled());
		assertEquals(WebSettings.LOAD_NO_CACHE, activity.myWebView.getSettings().getCacheMode());
		assertEquals(Color.parseColor("#c62828"), bar);
		assertEquals(title, text(activity, R.id.name));
		assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.name)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.back)).getCurrentTextColor());
		// With a single page there is nothing to go back to, so back is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.back).getVisibility());

		// Two history entries plus onPageFinished make back visible. The first click goes back a
		// page; the second, with no history left, finishes the screen.
		web.pushEntryToHistory(url);
		web.pushEntryToHistory("http://www.55.com/second.html");
		web.getWebViewClient().onPageFinished(activity.myWebView, "http://www.55.com/second.html");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.back).getVisibility());
		activity.findViewById(R.id.back).performClick();
		assertEquals(url, activity.myWebView.getUrl());
		activity.findViewById(R.id.back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void toolbarGivesPageAndTitleAndButtonsWork() {
		IStyle istyle = new IStyle();
		istyle.setHurl("http://www.55.com/about.html");
		Toolbar toolbar = new Toolbar();
		toolbar.setName("关于我们");
		toolbar.setIstyle(istyle);
		// The round trip checks that writeToParcel and CREATOR handle the fields in the same
		// order.
		Parcel parcel = Parcel.obtain(); // as it goes between screens
		toolbar.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle bundle = new Bundle();
		bundle.putParcelable("toolbar", Toolbar.CREATOR.createFromParcel(parcel));
		H5WebActivity activity = start(bundle);
		// The style's hurl is the page that gets loaded.
		assertEquals("http://www.55.com/about.html", shadowOf(activity.myWebView).getLastLoadedUrl());
		// A null page title keeps the toolbar name; a real title replaces it.
		shadowOf(activity.myWebView).getWebChromeClient().onReceivedTitle(activity.myWebView, null);
		assertEquals("关于我们", text(activity, R.id.name));
		shadowOf(activity.myWebView).getWebChromeClient().onReceivedTitle(activity.myWebView, "页面标题");
		assertEquals("页面标题", text(activity, R.id.name));

		shadowOf(activity.myWebView).pushEntryToHistory("http://www.55.com/about.html");
		shadowOf(activity.myWebView).pushEntryToHistory("http://www.55.com/next.html");
		// reload_url reloads the current history entry, which is the second page.
		activity.findViewById(R.id.reload_url).performClick();
		assertEquals("http://www.55.com/next.html", shadowOf(activity.myWebView).getLastLoadedUrl());
		// The back key returns true while history remains, then finishes the screen.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertEquals("http://www.55.com/about.html", activity.myWebView.getUrl());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closeFinishes() {
		H5WebActivity activity = start("http://www.55.com/a.html");
		activity.findViewById(R.id.close).performClick();
		assertTrue(activity.isFinishing());
	}
}
