/*
 * Robolectric tests of the page-to-Java bridge on a running H5WebActivity. They cover the injected
 * object, failure answers, sign-in, location and photo results. Each answer is read from the last
 * javascript: URL the WebView loaded.
 */
package com.quasarel.wdt.web;

import static com.quasarel.wdt.web.H5WebActivityTest.lastUrl;
import static com.quasarel.wdt.web.H5WebActivityTest.prompt;
import static com.quasarel.wdt.web.H5WebActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;

import com.quasarel.wdt.dataservice.WDTContext;
import com.quasarel.wdt.web.photoup.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HostJsScopeTest {

	/** The result part of the JSON that the page's callback('…') received last. */
	private static JSONObject callback(H5WebActivity activity) throws Exception {
		String url = lastUrl(activity);
		assertTrue(url, url.startsWith("javascript:callback('"));
		// The prefix "javascript:callback('" is 21 characters and the closing "')" is 2, so the
		// substring is exactly the H5CallBack JSON.
		return new JSONObject(url.substring(21, url.length() - 2)).getJSONObject("result");
	}

	@Test
	public void pageCallsInjectedObjectAndGetsAnswer() throws Exception {
		H5WebActivity activity = start("http://www.55.com/index.html");
		// Progress 50 is above the threshold, so this first report injects the script.
		shadowOf(activity.myWebView).getWebChromeClient().onProgressChanged(activity.myWebView, 50);
		String injected = shadowOf(activity.myWebView).getLastEvaluatedJavascript();
		// The activity injects its object under the name HostApp.
		assertTrue(injected, injected.contains("window['HostApp']") && injected.contains("\"getUserInfo\""));

		// Before any sign-in, getUserInfo answers ret "-1"; after
		// InjectedWebViewClientTest.signIn, the same call returns the stored username.
		assertEquals("-1", new JSONObject(prompt(activity, "{\"method\":\"getUserInfo\",\"args\":[]}"))
				.getJSONObject("result").getString("ret"));
		InjectedWebViewClientTest.signIn(activity);
		assertEquals("小王", new JSONObject(prompt(activity, "{\"method\":\"getUserInfo\",\"args\":[]}"))
				.getJSONObject("result").getString("username"));
	}

	@Test
	public void wrongMethodNameOrArgumentsGiveAFailureAnswer() throws Exception {
		H5WebActivity activity = start("http://www.55.com/index.html");
		// Each of these calls answers ret "-1": an unknown name, one argument too many for
		// getUserInfo (looked up as getUserInfo_2), and a string where takePhoto wants an int.
		for (String call : new String[] { "{\"method\":\"nothing\",\"args\":[]}",
				"{\"method\":\"getUserInfo\",\"args\":[1]}", "{\"method\":\"takePhoto\",\"args\":[\"a\"]}" }) {
			assertEquals(call, "-1", new JSONObject(prompt(activity, call)).getJSONObject("result").getString("ret"));
		}
		// None of the failed calls may start the camera or album.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void signedInBroadcastAndResultsReachThePage() throws Exception {
		H5WebActivity activity = start("http://www.55.com/index.html");
		InjectedWebViewClientTest.signIn(activity);
		// The "loginsuccess" broadcast sends the signed-in user's data to the page.
		activity.sendBroadcast(new Intent("loginsuccess"));
		assertEquals("u1", callback(activity).getString("userid"));

		for (int code : new int[] { 701, 1003, 1004 }) {
			// For result codes 701, 1003 and 1004, the JSON in the "result" extra reaches the
			// page, so ret echoes the code.
			activity.onActivityResult(1, code, new Intent().putExtra("result", "{\"result\":{\"ret\":\"" + code + "\"}}"));
			assertEquals(String.valueOf(code), callback(activity).getString("ret"));
		}
		// An empty result extra loads nothing new, so the last answer is still the one for 1004.
		activity.onActivityResult(1, 701, new Intent().putExtra("result", ""));
		assertEquals(String.valueOf(1004), callback(activity).getString("ret"));
	}

	@Test
	public void locationReachesThePage() throws Exception {
		H5WebActivity activity = start("http://www.55.com/index.html");
		WDTContext app = (WDTContext) activity.getApplication();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(30.5);
		location.setLongitude(114.25);
		// Feeds a GPS location and a geocoder answer to the location client, whose geocoder field
		// is read by reflection.
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
		Address address = new Address(Locale.CHINA);
		address.setLocality("武汉");
		address.setAddressLine(0, "武汉市江汉路1号");
		shadowOf((Geocoder) ReflectionHelpers.getField(app.mLocClient, "geocoder"))
				.setFromLocation(Collections.singletonList(address));

		// Argument 1 asks for the address description too. The answer carries coordinates, city
		// and address, and the stored pair puts longitude first.
		prompt(activity, "{\"method\":\"getLocation\",\"args\":[1]}");
		JSONObject result = callback(activity);
		assertEquals("0", result.getString("ret"));
		assertEquals("30.5", result.getString("lat"));
		assertEquals("114.25", result.getString("lon"));
		assertEquals("武汉", result.getString("city"));
		assertEquals("武汉市江汉路1号", result.getString("addrdesc"));
		assertEquals("114.25,30.5", activity.getSharedPreferences("prefs_wdt", 0).getString("prefs_str_lon_lat", ""));
	}

	@Test
	public void noLocationAnswersFailure() throws Exception {
		H5WebActivity activity = start("http://www.55.com/index.html");
		prompt(activity, "{\"method\":\"getLocation\",\"args\":[0]}");
		assertEquals("-1", callback(activity).getString("ret"));
		// With no position, the answer is ret "-1" and the stored key holds an empty string rather
		// than being absent, since the default passed is null.
		assertEquals("", activity.getSharedPreferences("prefs_wdt", 0).getString("prefs_str_lon_lat", null));
	}

	@Test
	public void photoFromCameraIsCroppedToASquare() throws Exception {
		H5WebActivity activity = start("http://www.55.com/index.html");
		prompt(activity, "{\"method\":\"takePhoto\",\"args\":[0]}");
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera uses request code 1001, PHOTO_FOR_CAMERA.
		assertEquals(1001, camera.requestCode);
		// An 80×40 picture should come back as a 40×40 centred square.
		Bitmap picture = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		// Idling lets the saved photo's "crop_image" broadcast take effect, after which the crop
		// screen has been started for result 1006.
		lastUrl(activity);

		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1006, crop.requestCode);
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		// Pressing crop finishes the cropper, and its broadcast delivers the square's path to the
		// page.
		cropper.findViewById(R.id.crop).performClick();
		assertTrue(cropper.isFinishing());
		JSONObject result = callback(activity);
		assertEquals("0", result.getString("ret"));
		Bitmap square = BitmapFactory.decodeFile(result.getString("path"));
		assertEquals(40, square.getWidth());
		assertEquals(40, square.getHeight());
	}

	@Test
	public void cancelledPhotoTellsThePage() throws Exception {
		H5WebActivity activity = start("http://www.55.com/index.html");
		prompt(activity, "{\"method\":\"takePhoto\",\"args\":[1]}");
		IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1002, album.requestCode);
		// A cancelled album pick with no data answers ret "-1" at once.
		shadowOf(activity).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
		assertEquals("-1", callback(activity).getString("ret"));
	}
}
