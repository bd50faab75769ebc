package com.quasarel.wdt.web.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.quasarel.wdt.dataservice.WDTContext;
import com.quasarel.wdt.dataservice.entity.Configs;
import com.quasarel.wdt.dataservice.entity.IStyle;
import com.quasarel.wdt.dataservice.entity.Toolbar;
import com.quasarel.wdt.dataservice.entity.User;
import com.quasarel.wdt.dataservice.response.UserLoginResponse;
import com.quasarel.wdt.publicresource.util.Config;
import com.quasarel.wdt.publicresource.util.IntentHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class InjectedWebViewClient extends WebViewClient {

	private Context mcontext;
	/**
	 * Static, so one value is shared by every instance; it keeps the last captured login callback
	 * and is never cleared here.
	 */
	public static String callbackurl = "";

	// 应用登录返回键
	private String lo;

	private String title;

	/**
	 * Read in the constructor and read again on each jointUrl call, so later calls see the
	 * application's current Configs.
	 */
	private Configs configs;

	/**
	 * The context must be an Activity whose Application is a WDTContext, or the casts throw
	 * ClassCastException.
	 */
	public InjectedWebViewClient(Context context) {

		this.mcontext = context;
		configs = ((WDTContext) ((Activity) mcontext).getApplication()).getConfigs();
	}

	// 点击立马加载
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Config.Log("shibin", "shouldOverrideUrlLoading url========" + url);
		Bundle bundle = new Bundle();
		String state = "";

		// 解析前转义#号
		Uri uri = Uri.parse(url.replace("#", "%23"));

		// A new response object is built on every click, so login changes take effect at once;
		// with no stored user the page counts as logged out.
		UserLoginResponse response = new UserLoginResponse(mcontext);
		User user = response.getUser();
		boolean isLogin = false;

		if (user != null) {
			isLogin = user.peekIsLogin();
		}

		// host域名是www.55.com时跳转到对应的Activity
		if (uri.getScheme().equals("http")
				&& uri.getHost().equals("www.55.com")) {

			// Matching uses substring tests, and the first match returns, so order matters: the
			// specific _app/account pages must come before the generic _app/account test, and
			// those before the loose "votelist" and "book" tests further down.
			if (url.contains("_app/mainpage")) {
				IntentHandler.startMainActivity(mcontext, null);
				return true;
			}
			// Each account sub-page sends a logged-out user to sign-in with lo in the bundle, and
			// a logged-in user to the account screen.
			if (url.contains("_app/account/orderlist")) {

				if (!isLogin) {
					bundle.putString("lo", lo);
					IntentHandler.startSignInActivity(mcontext, bundle);

					return true;
				}

				IntentHandler.startAccountActivity(mcontext, bundle);

				return true;

			}
			if (url.contains("_app/account/takeoutms")) {
				if (!isLogin) {
					bundle.putString("lo", lo);
					IntentHandler.startSignInActivity(mcontext, bundle);
					return true;
				}
				IntentHandler.startAccountActivity(mcontext, bundle);
				return true;
			}

			if (url.contains("_app/account/book")) {
				if (!isLogin) {
					bundle.putString("lo", lo);
					IntentHandler.startSignInActivity(mcontext, bundle);
					return true;
				}
				IntentHandler.startAccountActivity(mcontext, bundle);
				return true;

			}
			if (url.contains("_app/account/appointmentms")) {
				if (!isLogin) {
					bundle.putString("lo", lo);
					IntentHandler.startSignInActivity(mcontext, bundle);
					return true;
				}
				IntentHandler.startAccountActivity(mcontext, bundle);
				return true;
			}

			if (url.contains("_app/account/beautyorderlist")) {
				if (!isLogin) {
					bundle.putString("lo", lo);
					IntentHandler.startSignInActivity(mcontext, bundle);
					return true;
				}
				IntentHandler.startAccountActivity(mcontext, bundle);
				return true;
			}
			if (url.contains("_app/account/votelist")) {
				if (!isLogin) {
					bundle.putString("lo", lo);
					IntentHandler.startSignInActivity(mcontext, bundle);

					return true;
				}

				IntentHandler.startAccountActivity(mcontext, bundle);
				return true;
			}
			if (url.contains("_app/account/login")) {
				Config.Log("shibin", "shouldOverrideUrlLoading========" + "login");
				if (url.contains("callbackurl=")) {
					callbackurl = url.split("callbackurl=", -1)[1];
				}
				IntentHandler.startSignInActivity(mcontext, null);
				return true;
			}

			// Catches every other _app/account path not handled above, with no login check.
			if (url.contains("_app/account")) {
				IntentHandler.startAccountActivity(mcontext, bundle);
				return true;
			}
			// Query values come from the escaped uri and are decoded; a missing parameter yields
			// null. The Toolbar with style code 12001 stands in for a menu entry so the list
			// screen can open without one.
			if (url.contains("goodslist")) {

				String title = uri.getQueryParameter("title");
				String modelid = uri.getQueryParameter("modelid");

				Toolbar toolbar = new Toolbar();
				toolbar.setIkey("");
				IStyle istyle = new IStyle();
				istyle.setTitle(title);
				istyle.setListstylecode("12001");
				istyle.setAppmoduleid(modelid);
				toolbar.setIstyle(istyle);

				bundle.putParcelable("model", toolbar);
				Config.Log("shibin", "shouldOverrideUrlLoading goodslist ::: title = "
						+ title + "  modelid=" + modelid);
				IntentHandler.startGoodsListActivity(mcontext, bundle);
				return true;

			}

			if (url.contains("votelist")) {

				IntentHandler.startVotelistActivity(mcontext, null);
				return true;
			}
			if (url.contains("book")) {

				String modelid = uri.getQueryParameter("modelid");
				String title = uri.getQueryParameter("title");

				bundle.putString("title", title);
				bundle.putString("modelid", modelid);

				Config.Log("shibin", "shouldOverrideUrlLoading book ::: title = "
						+ title + "  modelid=" + modelid);
				IntentHandler.startOrderDishesActivity(mcontext, "1", null,
						modelid, lo);
				return true;
			}
			// Same dish screen as above but with mode "0".
			if (url.contains("takeoutms")) {

				String branchid = uri.getQueryParameter("branchid");
				String modelid = uri.getQueryParameter("modelid");
				bundle.putString("branchid", branchid);
				bundle.putString("modelid", modelid);
				Config.Log("shibin", "shouldOverrideUrlLoading takeoutms ::: branchid = "
						+ branchid + "  modelid=" + modelid);
				IntentHandler.startOrderDishesActivity(mcontext, "0", null,
						modelid, lo);
				return true;
			}
			if (url.contains("appointmentms")) {

				String branchid = uri.getQueryParameter("branchid");
				String modelid = uri.getQueryParameter("modelid");
				bundle.putString("branchid", branchid);
				bundle.putString("modelid", modelid);
				Config.Log("shibin", "shouldOverrideUrlLoading takeoutms ::: branchid = "
						+ branchid + "  modelid=" + modelid);

				// Opens seat ordering with null extras; the parsed values are only logged.
				IntentHandler.startOrderSeatsActivity(mcontext, null);
				return true;

			}
			// The account version of this path was already taken by the check above, so only the
			// non-account path reaches here.
			if (url.contains("_app/beautyorderlist")) {

				String title = uri.getQueryParameter("title");
				String modelid = uri.getQueryParameter("modelid");

				Toolbar toolbar = new Toolbar();
				toolbar.setIkey("hairstylist");
				IStyle istyle = new IStyle();
				istyle.setTitle(title);
				istyle.setListstylecode("12001");
				istyle.setAppmoduleid(modelid);
				toolbar.setIstyle(istyle);

				bundle.putParcelable("model", toolbar);

				Config.Log("shibin", "shouldOverrideUrlLoading goodslist ::: title = "
						+ title + "  modelid=" + modelid);
				IntentHandler.startGoodsListActivity(mcontext, bundle);

				return true;
			}

			// Same list setup as goodslist, with a different toolbar key and lo added.
			if (url.contains("_app/getphotoalbumlist")) {
				String title = uri.getQueryParameter("title");
				String modelid = uri.getQueryParameter("modelid");

				Toolbar toolbar = new Toolbar();
				toolbar.setIkey("hairstylelib");
				IStyle istyle = new IStyle();
				istyle.setTitle(title);
				istyle.setListstylecode("12001");
				istyle.setAppmoduleid(modelid);
				toolbar.setIstyle(istyle);

				bundle.putParcelable("model", toolbar);

				Config.Log("shibin", "shouldOverrideUrlLoading goodslist ::: title = "
						+ title + "  modelid=" + modelid);
				bundle.putString("lo", lo);

				IntentHandler.startGoodsListActivity(mcontext, bundle);

				return true;
			}

			if (url.contains("_app/getgroupnewslist")) {
				String title = uri.getQueryParameter("title");
				String modelid = uri.getQueryParameter("modelid");

				Toolbar toolbar = new Toolbar();
				toolbar.setIkey("saloninfos");
				IStyle istyle = new IStyle();
				istyle.setTitle(title);
				istyle.setListstylecode("12001");
				istyle.setAppmoduleid(modelid);
				toolbar.setIstyle(istyle);

				bundle.putParcelable("model", toolbar);

				Config.Log("shibin", "shouldOverrideUrlLoading goodslist ::: title = "
						+ title + "  modelid=" + modelid);
				bundle.putString("lo", lo);

				IntentHandler.startGoodsListActivity(mcontext, bundle);

				return true;
			}

			// 商品详情
			if (url.contains("goodsdetail")) {
				// The product id is passed under the key "id".
				String goodsid = uri.getQueryParameter("id");
				bundle.putString("id", goodsid);
				bundle.putString("lo", lo);
				IntentHandler.goodDetailActivity(mcontext, bundle);
				return true;
			}
			// 门店列表
			if (url.contains("branchlist")) {
				bundle.putString("lo", lo);
				IntentHandler.startBranchActivity(mcontext, bundle);
				return true;
			}

			// 门店详情
			if (url.contains("branchdetail")) {
				// The branch id from "id" is renamed to "subbranchID" for the detail screen.
				String subbranchID = uri.getQueryParameter("id");
				bundle.putString("subbranchID", subbranchID);
				bundle.putString("lo", lo);
				IntentHandler.startBranchDetailActivity(mcontext, bundle);
				return true;
			}

		} else {
			// 链接中有tel:则进行拨电
			if (url.contains("tel:")) {
				// The test looks for "tel:" anywhere in the URL; ACTION_VIEW with a tel URI opens
				// the dialer rather than placing the call.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				mcontext.startActivity(intent);
				return true;
			}

			// 回调中带message时提示并关闭页面
			if (url.contains("wdt://callback/v4/")) {

				if (url.contains("message")) {
					// For "...message=Saved%20ok" the text after the first "message=" decodes to
					// "Saved ok", is shown, and the page's Activity closes. If decoding fails,
					// only the stack trace is printed and the page stays open.
					String[] msg = url.split("message=");
					if (msg.length > 1) {

						try {

							String msg_utf8 = URLDecoder.decode(msg[1], "UTF-8");
							Toast.makeText(mcontext, msg_utf8, Toast.LENGTH_LONG)
									.show();
							((Activity) mcontext).finish();

						} catch (UnsupportedEncodingException | IllegalArgumentException e) {

							e.printStackTrace();

						}

					}

				}
				// Returning true even without a message keeps the WebView from trying to load the
				// custom scheme.
				return true;
			}

			// 已经登录时加载拼接后的地址
			if (url.startsWith("wdt://loginuser/v4/")) {
				// The link is dropped silently unless a user exists and is logged in.
				if (user != null) {
					if (user.isLogin()) {
						view.loadUrl(jointUrl(url));
					}
				}
				return true;
			}

			if (url.contains("wdt://hairstylist/v4/")) {
				if (url.contains("&")) {
					String[] stylelist = url.split("&");
					if (stylelist.length > 0) {
						String[] liststate = stylelist[0].split("=");

						if (liststate.length > 1) {
							if (liststate[0].contains("state")) {
								state = liststate[1];
							}

						}
						// state=0 //美容师
						// state=1 //美容会

						if (stylelist.length > 1) {
							String[] liststate1 = stylelist[1].split("=");

							if (liststate1.length > 1) {
								if (liststate1[0].contains("state")) {

									state = liststate1[1];
								}
							}
						}

					}

				}

				Toolbar toolbar = new Toolbar();

				// State "0" and "1" choose the toolbar key; any other value leaves the key unset.
				if ("0".equals(state)) {

					toolbar.setIkey("hairstylist");
				}
				if ("1".equals(state)) {

					toolbar.setIkey("beautysalon");
				}

				bundle.putParcelable("toolbar", toolbar);
				bundle.putString("lo", lo);
				IntentHandler.startGoodsListFenleiActivity(mcontext, bundle);

				return true;

			}

			if (url.contains("wdt://appointment/v4/")) {

				// Passes the title field.
				bundle.putString("title", title);
				IntentHandler.startOrderListMYActivity(mcontext, bundle);

				return true;
			}



            view.loadUrl(url);
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	public String jointUrl(String murl) {
		SharedPreferences settings = mcontext.getSharedPreferences(
				"prefs_wdt", Context.MODE_PRIVATE);
		WDTContext dataService = (WDTContext) ((Activity) mcontext).getApplication();
		 configs = dataService.getConfigs();

		String sessionId = settings.getString("prefs_str_sessionid", "");
		String cityId = settings.getString(Config.PREFS_CHOICE_CITY_ID, "");

		// '#' becomes %23 so a colour such as "#FF0000" stays a query value instead of starting a
		// URL fragment.
		String bannercolor = configs.getBannerColorStr().replace("#",
				"%23");
		String txtcolor = configs.getTextColorStr().replace("#",
				"%23");
		String othercolor = configs.getOtherColorStr().replace(
				"#", "%23");

		// A null or empty murl is returned unchanged.
		if (!TextUtils.isEmpty(murl)) {
			// 拼接 wwsid
			if (!murl.contains("wwsid=")) {
				if (murl.contains("?")) {
					murl += "&wwsid=" + sessionId;
				} else {
					murl += "?wwsid=" + sessionId;
				}
			}

			String vendorid = settings.getString(
					"prefs_str_selectvendorid", null);
			if (!murl.contains("&bid") && !TextUtils.isEmpty(vendorid)) {
				murl += "&bid=" + vendorid;
			}
			if (!murl.contains("&cityid=") && !TextUtils.isEmpty(cityId)) {
				murl += "&cityid=" + cityId;
			}
			if (!murl.contains("&cbanner=") && !TextUtils.isEmpty(bannercolor)) {
				murl += "&cbanner=" + bannercolor;
			}
			if (!murl.contains("&ctext=") && !TextUtils.isEmpty(txtcolor)) {
				murl += "&ctext=" + txtcolor;
			}
			if (!murl.contains("&cother=") && !TextUtils.isEmpty(othercolor)) {
				murl += "&cother=" + othercolor;
			}
			// 日志中隐藏会话id
			String logUrl = TextUtils.isEmpty(sessionId) ? murl : murl.replace(sessionId, "***");
			Config.Log("shibin", "jointUrl murl========" + logUrl);

		}
		return murl;
	}

}
