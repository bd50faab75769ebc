/*
 * Starts the app's screens by class name. Each public method picks a class under
 * "com.quasarel.wdt.", intent() builds the explicit Intent and attaches the caller's Bundle as the
 * "bundle" extra, and start() launches it. Only the sign-in screen is started for a result.
 */
package com.quasarel.wdt.publicresource.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 打开应用的各个界面，Bundle作为extra "bundle"传入
 */
public class IntentHandler {

	/** 登录界面的请求码，其结果2001回到H5WebActivity */
	public static final int REQUEST_SIGN_IN = 2000;

	/**
	 * The name is a class path relative to the prefix, e.g. "goods.GoodsListActivity" becomes
	 * "com.quasarel.wdt.goods.GoodsListActivity". setClassName takes the package from the context.
	 */
	private static Intent intent(Context context, String name, Bundle bundle) {
		Intent intent = new Intent().setClassName(context, "com.quasarel.wdt." + name);
		// A null bundle adds no extra, so the target sees no "bundle" key.
		if (bundle != null) {
			intent.putExtra("bundle", bundle);
		}
		return intent;
	}

	private static void start(Context context, String name, Bundle bundle) {
		context.startActivity(intent(context, name, bundle));
	}

	public static void startMainActivity(Context context, Bundle bundle) {
		start(context, "MainActivity", bundle);
	}

	public static void startSignInActivity(Context context, Bundle bundle) {
		Intent intent = intent(context, "account.SignInActivity", bundle);
		// Only an Activity can receive the result under REQUEST_SIGN_IN. Any other context gets a
		// plain start, which needs FLAG_ACTIVITY_NEW_TASK outside an Activity.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, REQUEST_SIGN_IN);
		} else {
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	public static void startAccountActivity(Context context, Bundle bundle) {
		start(context, "account.AccountActivity", bundle);
	}

	public static void startGoodsListActivity(Context context, Bundle bundle) {
		start(context, "goods.GoodsListActivity", bundle);
	}

	public static void startGoodsListFenleiActivity(Context context, Bundle bundle) {
		start(context, "goods.GoodsListFenleiActivity", bundle);
	}

	public static void goodDetailActivity(Context context, Bundle bundle) {
		start(context, "goods.GoodDetailActivity", bundle);
	}

	public static void startVotelistActivity(Context context, Bundle bundle) {
		start(context, "vote.VotelistActivity", bundle);
	}

	/** type: "1"订座, "0"外卖 */
	public static void startOrderDishesActivity(Context context, String type, String branchid,
			String modelid, String lo) {
		// Unlike the other starters, this one builds its own Bundle from the four values, so the
		// caller passes no Bundle.
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putString("branchid", branchid);
		bundle.putString("modelid", modelid);
		bundle.putString("lo", lo);
		start(context, "order.OrderDishesActivity", bundle);
	}

	public static void startOrderSeatsActivity(Context context, Bundle bundle) {
		start(context, "order.OrderSeatsActivity", bundle);
	}

	public static void startOrderListMYActivity(Context context, Bundle bundle) {
		start(context, "order.OrderListMYActivity", bundle);
	}

	public static void startBranchActivity(Context context, Bundle bundle) {
		start(context, "branch.BranchActivity", bundle);
	}

	public static void startBranchDetailActivity(Context context, Bundle bundle) {
		start(context, "branch.BranchDetailActivity", bundle);
	}

	public static void startShareActivity(Context context, Bundle bundle) {
		start(context, "share.ShareActivity", bundle);
	}
}
