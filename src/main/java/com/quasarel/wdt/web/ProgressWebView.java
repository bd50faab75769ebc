/*
 * WebView with a thin horizontal progress bar laid over its top edge. The bar is driven by
 * setLoadProgress from the chrome client's progress callback.
 */
package com.quasarel.wdt.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的WebView，加载完成时隐藏进度条
 */
public class ProgressWebView extends WebView {

	private final ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Three density-independent pixels, e.g. 6 px at density 2.0; the cast truncates any
		// fraction.
		int height = (int) (3 * getResources().getDisplayMetrics().density);
		addView(progressbar, new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
	}

	public void setLoadProgress(int newProgress) {
		progressbar.setProgress(newProgress);
		// The bar is hidden only at exactly 100.
		progressbar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
	}
}
