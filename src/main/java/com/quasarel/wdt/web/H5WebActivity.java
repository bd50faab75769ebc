/*
 * Hosts a WebView page named by the launching intent and sends native results back to it by
 * calling the page's JavaScript callback function with a string. onCreate reads a "bundle" extra
 * for the URL, title and toolbar. It installs a WebViewClient that shows or hides the back button
 * after each page load, and a chrome client that exposes HostJsScope as "HostApp". It then colours
 * the top bar from the application's Configs. Location fixes, activity results, a "loginsuccess"
 * broadcast and a "crop_image" broadcast each end in a callback(...) call on the page, and both
 * receivers are registered in onCreate and unregistered in onDestroy.
 */
package com.quasarel.wdt.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.quasarel.wdt.dataservice.BaseLocationActivity;
import com.quasarel.wdt.dataservice.WDTContext;
import com.quasarel.wdt.dataservice.entity.Configs;
import com.quasarel.wdt.dataservice.entity.Toolbar;
import com.quasarel.wdt.dataservice.entity.User;
import com.quasarel.wdt.dataservice.response.UserLoginResponse;
import com.quasarel.wdt.publicresource.util.Config;
import com.quasarel.wdt.publicresource.util.IntentHandler;
import com.quasarel.wdt.web.base.HostJsScope;
import com.quasarel.wdt.web.base.InjectedChromeClient;
import com.quasarel.wdt.web.base.InjectedWebViewClient;
import com.quasarel.wdt.web.callback.H5CallBack;
import com.quasarel.wdt.web.photoup.CropImageActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView通用结构界面
 * 
 * 通过启动intent携带的信息获取数据
 */
public class H5WebActivity extends BaseLocationActivity {
	private Context context = this;

	ProgressWebView myWebView;
	/** WebView的设置类 */
	WebSettings myWebSettings;

	private ImageView reload_url;
	/**
	 * onActivityResult checks this together with HostJsScope.PHOTO_FOR_ALBUM to hand photo results
	 * to HostJsScope.getphoto.
	 */
	private static final int PHOTO_FOR_CAMERA = 1001;

	private TextView tv_title;

	/**
	 * Last title shown in tv_title: the page title, or bundle_title when the page reports an empty
	 * one.
	 */
	private String str_title = "";
	/**
	 * Title from the launch bundle; it is replaced by the toolbar name when the URL comes from the
	 * toolbar.
	 */
	private String bundle_title = "";

	private RelativeLayout topbar;

	private TextView btn_close;

	/**
	 * Launch URL; the default branch of onActivityResult checks it for the loginuser marker.
	 */
	private String url = "";
	private String from = "";
	/**
	 * Set by getLocation and echoed back as the "isGetDesc" param of the location callback.
	 */
	private int isGetDesc;

	private InjectedWebViewClient webViewClient;

	private Configs configs;

	private Toolbar toolbar;

	private int bannerColor;

	protected SharedPreferences sp;

	int bgColor, textColor, otherColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_h5web);

		// Registered before the bundle check, so onDestroy has a matching registration whether or
		// not a page was loaded.
		IntentFilter intentFilter = new IntentFilter("loginsuccess");// 登录成功
		registerReceiver(br, intentFilter);
		myWebView = findViewById(R.id.wdt_web);
		myWebSettings = myWebView.getSettings();
		// Pages are always fetched from the network, and JavaScript must be on for the
		// callback(...) calls to run.
		myWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		myWebSettings.setJavaScriptEnabled(true);
		back = findViewById(R.id.back);
		// 用intent启动拓展功能会传入的网址

		Bundle bundle = getIntent().getBundleExtra("bundle");

		// All WebView, toolbar and button setup runs only when the "bundle" extra is present;
		// without it, only the two receivers are registered.
		if (null != bundle) {
			url = Config.nullToEmpty(bundle.getString("url"));
			bundle_title = bundle.getString("title");
			toolbar = bundle.getParcelable("toolbar");

			// A toolbar supplies the URL and title only when no explicit url was given; for
			// example, an empty url with a non-null getIstyle() loads its hurl.
			if (null != toolbar && TextUtils.isEmpty(url)) {
				if (null != toolbar.getIstyle()) {
					url = toolbar.getIstyle().getHurl();
					bundle_title = toolbar.getName();
				}
			}

			from = bundle.getString("from");

			// The client is kept in a field so that onActivityResult can call jointUrl on it.
			myWebView.setWebViewClient(webViewClient = new InjectedWebViewClient(context) {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if (myWebView.canGoBack()) {
						back.setVisibility(View.VISIBLE);
					} else {
						back.setVisibility(View.GONE);
					}
				}

			});
			// Exposes HostJsScope to page scripts under the name "HostApp".
			myWebView.setWebChromeClient(new CustomChromeClient("HostApp", HostJsScope.class));

			myWebView.loadUrl(url);

			topbar = findViewById(R.id.top_bar);
			topbar.setBackgroundColor(bannerColor);

			btn_close = findViewById(R.id.close);
			btn_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			reload_url = findViewById(R.id.reload_url);

			tv_title = findViewById(R.id.name);
			back = findViewById(R.id.back);
			top_bar = findViewById(R.id.top_bar);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (myWebView.canGoBack()) {
						myWebView.goBack();
					} else {
						finish();
					}
				}
			});
			configs = ((WDTContext) getApplication()).getConfigs();
			bannerColor = configs.getBannerColor();
			otherColor = configs.getOtherColor();
			top_bar.setBackgroundColor(bannerColor);

			configs.getAppconfig();
			textColor = configs.getTextColor();
			tv_title.setTextColor(textColor);
			back.setTextColor(textColor);
			btn_close.setTextColor(textColor);
			reload_url.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reload requests the current page URL again; with LOAD_NO_CACHE it is fetched
					// fresh.
					myWebView.loadUrl(myWebView.getUrl());
				}
			});

			// Sets the starting state before any page has finished loading; onPageFinished updates
			// it afterwards.
			if (myWebView.canGoBack()) {
				back.setVisibility(View.VISIBLE);
			} else {
				back.setVisibility(View.GONE);
			}

		}
		registerBroadcastReceiver();
	}

	private TextView back;

	public RelativeLayout getTop_bar() {
		return top_bar;
	}

	public void setTop_bar(RelativeLayout top_bar) {
		this.top_bar = top_bar;
	}

	RelativeLayout top_bar;

	/**
	 * Clears the stored longitude/latitude string before starting a new fix; the result arrives in
	 * onReceiveLocation.
	 */
	public void getLocation(int isGetDesc) {
		this.isGetDesc = isGetDesc;
		settings.edit().putString("prefs_str_lon_lat", "").commit();
		startLocation();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		((WDTContext) getApplication()).mLocClient.stop();

		// After stopping the shared location client, the fix is reported to the page as a
		// "getLocation" command with separate param and result maps.
		H5CallBack callback = new H5CallBack();
		callback.setCmd("getLocation");

		Map<String, String> param = new HashMap<String, String>();
		Map<String, Object> result = new HashMap<String, Object>();
		param.put("isGetDesc", isGetDesc + "");

		// A latitude of Double.MIN_VALUE is treated as a failed fix, like a null location, and the
		// page gets ret "-1".
		if (null == location || location.getLatitude() == Double.MIN_VALUE) {
			// 定位失败

			result.put("ret", "-1");
			result.put("txt", "定位失败");

		} else {
			isLocation = true;
			// 定位成功
			double lat = location.getLatitude();
			double lon = location.getLongitude();
			String city = location.getCity();
			String address = location.getAddrStr();

			result.put("ret", "0");
			result.put("lat", String.valueOf(lat));
			result.put("lon", String.valueOf(lon));
			result.put("city", city);
			result.put("addrdesc", address);

		}
		callback.setParam(param);
		callback.setResult(result);
		// The JSON is placed inside a single-quoted JavaScript string literal and passed to the
		// page's callback function.
		myWebView.loadUrl("javascript:callback('" + callback.toJSON() + "')");
		super.onReceiveLocation(location);
	}

	@Override
	protected void locationEnd(boolean isLocationOk, String address) {
	}

	/**
	 * 跳转分享界面
	 */
	private void handleShare() {

		// The share text combines the brand name with the app URL stored under
		// Config.PREFS_APP_URL, and the icon comes from a string resource looked up by the name
		// "icon_url".
		sp = getSharedPreferences("prefs_wdt", Context.MODE_PRIVATE);
		String appUrl = sp.getString(Config.PREFS_APP_URL, "");

		Bundle bundle = new Bundle();
		bundle.putString("share_title", "邀请朋友下载客户端");
		bundle.putString("share_text", "【" + configs.getBrandname() + "】 "
				+ " 手机客户端非常不错，你也下载一起来试试吧: " + appUrl);
		bundle.putString("share_url", appUrl);
		int rid = getResources().getIdentifier("icon_url", "string",
				getPackageName());
		bundle.putString("share_pic", getResources().getString(rid));
		bundle.putString("from", "app");

		IntentHandler.startShareActivity(this, bundle);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Photo request codes are routed by requestCode first; every other result, including the
		// 1006 crop request started by the crop receiver, is routed by resultCode.
		if (requestCode == PHOTO_FOR_CAMERA || requestCode == HostJsScope.PHOTO_FOR_ALBUM) {
			HostJsScope.getphoto(myWebView, requestCode, resultCode, data);
		} else if (resultCode == 701) {
			// 登录并获取
			String result = data
					.getStringExtra("result");
			// Results 701, 1004 and 1003 all pass the "result" extra to the page unchanged and
			// skip empty ones.
			if (!TextUtils.isEmpty(result)) {
				myWebView.loadUrl("javascript:callback('" + result + "')");
			}
		} else if (resultCode == 1004) {
			String result = data
					.getStringExtra("result");

			if (!TextUtils.isEmpty(result)) {
				myWebView.loadUrl("javascript:callback('" + result + "')");
			}

		} else if (resultCode == 1003) {
			String result = data
					.getStringExtra("result");

			if (!TextUtils.isEmpty(result)) {
				myWebView.loadUrl("javascript:callback('" + result + "')");
			}

		} else if (resultCode == 2001) {
			Config.Log("shibin", "onActivityResult succed=============" + url);

			// Result 2001 loads the URL held in InjectedWebViewClient's static callbackurl, if it
			// has one.
			if (!TextUtils.isEmpty(InjectedWebViewClient.callbackurl)) {
				myWebView.loadUrl(InjectedWebViewClient.callbackurl);
			}
		} else {
			Config.Log("shibin", "onActivityResult url=============" + url);
			if (url.contains("wdt://loginuser/v4/")) {
				myWebView.loadUrl(webViewClient.jointUrl(url));
			}

		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Alerts, prompts and progress go straight to InjectedChromeClient; only title handling is
	 * changed.
	 */
	public class CustomChromeClient extends InjectedChromeClient {

		public CustomChromeClient(String injectedName, Class injectedCls) {
			super(injectedName, injectedCls);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {

			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {

			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {

			super.onReceivedTitle(view, title);
			int titlecolor = configs.getTextColor();
			// An empty page title falls back to the launch title, and whichever is shown is
			// recorded in str_title.
			if (!TextUtils.isEmpty(title)) {
				tv_title.setText(title);
				Config.Log("shibin", "BaseWebViewActivity title======="
						+ title);
				str_title = title;
			} else {
				tv_title.setText(bundle_title);
				Config.Log("shibin", "BaseWebViewActivity bundle_title======="
						+ bundle_title);
				str_title = bundle_title;
			}
			tv_title.setTextColor(titlecolor);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with history goes back and consumes the key; Back without history finishes the
		// activity and the method returns false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			Config.Log("shibin", "====cangoback====");
			myWebView.goBack();
			if (myWebView.canGoBack()) {
				back.setVisibility(View.VISIBLE);
			} else {
				back.setVisibility(View.GONE);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Builds the logged-in user from UserLoginResponse and sends it to the page as the
			// string from HostJsScope.userinfostring.
			UserLoginResponse resp = new UserLoginResponse(
					H5WebActivity.this);

			User user = resp.getUser();
			myWebView.loadUrl("javascript:callback('"
					+ HostJsScope.userinfostring(user) + "')");

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers were registered in onCreate, so each one is unregistered here.
		if (br != null) {
			unregisterReceiver(br);
		}

		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
	}

	BroadcastReceiver mBroadcastReceiver;

	private void registerBroadcastReceiver() {
		// 注册广播
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("crop_image");

		// 注册广播
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if ("crop_image".equals(action)) {
					SharedPreferences sp = getSharedPreferences("photoup",
							MODE_PRIVATE);
					// The isCroped flag decides between opening the cropper and passing the
					// broadcast's "result" to the page.
					boolean isCroped = sp.getBoolean("isCroped", false);
					String path = sp.getString("path", "");
					if (isCroped) {
						Intent cropIntent = new Intent(H5WebActivity.this,
								CropImageActivity.class);
						cropIntent.putExtra("path", path);
						cropIntent.putExtra("isFromCamera", "");
						// The cropper's result comes back through onActivityResult with request
						// code 1006.
						startActivityForResult(cropIntent, 1006);
						SharedPreferences.Editor edit = sp.edit();
						// The flag is reset so that the next crop_image broadcast passes its
						// result on instead of opening the cropper again.
						edit.putBoolean("isCroped", false);
						edit.commit();
					} else {
						String result = intent
								.getStringExtra("result");
						if (!TextUtils.isEmpty(result)) {
							myWebView.loadUrl("javascript:callback('" + result
									+ "')");
						}
					}
				}

			}
		};
		// Only senders holding the package's CROP_IMAGE permission can deliver to this receiver.
		registerReceiver(mBroadcastReceiver, myIntentFilter, getPackageName() + ".permission.CROP_IMAGE", null);
	}

}
