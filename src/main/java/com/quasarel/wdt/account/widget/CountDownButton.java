/*
 * A Button that locks itself for a countdown (60 seconds by default) and only passes clicks to the
 * caller's listener while it is unlocked. startCountDown() saves the start time in the "prefs_wdt"
 * SharedPreferences and runs a CountDownTimer. Each tick lowers remainedSeconds, re-enables the
 * view at zero and reports the usable flag to an OnStateChangedListener. When the view is attached
 * to a window, it reads the saved start time back and resumes whatever time remains. Detaching
 * only cancels the timer, and reset() clears the saved time and unlocks at once.
 */
package com.quasarel.wdt.account.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.quasarel.wdt.publicresource.util.Config;

public class CountDownButton extends Button implements View.OnClickListener {

	/**
	 * Start time in epoch milliseconds, mirrored under "prefs_long_timer_start_time_reg"; 0 means
	 * nothing is cached, which makes getPassedSeconds reload it from preferences.
	 */
	private long lastStartTime;
	private boolean stateUsable; // 状态有效标识位
	private CountDownTimer cdTimer;
	private final int COUNTDOWN_TOTAL_SECONDS = 60; // 倒计时总时长（秒）
	private int remainedSeconds; // 剩余时间（秒）

	private OnStateChangedListener listener;

	/**
	 * The caller's listener; setOnClickListener stores it here instead of replacing this view's
	 * own onClick, which gates it on stateUsable.
	 */
	private OnClickListener clickListener;

	public CountDownButton(Context context) {
		super(context);
		init(context, null);
	}

	public CountDownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CountDownButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Goes to the override below, which registers this view itself with the superclass because
		// the argument is this.
		setOnClickListener(this);
		stateUsable = true;
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * 开启倒计时，总时间按内部设定值
	 */
	public void startCountDown() {
		saveCountDownStartTime();
		// Only this overload saves the start time; a resumed startCountDown(int) keeps the
		// original stamp, so elapsed time is still measured from the first start.
		startCountDown(COUNTDOWN_TOTAL_SECONDS);
	}

	/**
	 * 开启倒计时，自定义总时间
	 * 
	 * @param totalTime
	 *            倒计时总时间（秒）
	 */
	public void startCountDown(int totalTime) {
		// Cancels any running timer first, so that two timers never lower remainedSeconds at the
		// same time.
		if (cdTimer != null) {
			cdTimer.cancel();
			cdTimer = null;
		}
		remainedSeconds = totalTime;

		Config.Log("CountDownButton", "countdown timer remainTime "
				+ remainedSeconds);

		// The timer runs one second longer than totalTime, ticking every 1000 ms; for example, 60
		// gives a 61000 ms timer.
		cdTimer = new CountDownTimer((remainedSeconds + 1) * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				onCountDownTick();
			}

			@Override
			public void onFinish() {
				onCountDownFinish();
			}

		};
		cdTimer.start();

		setClickable(false);
		setEnabled(false);
	}

	/**
	 * 重置
	 */
	public void reset() {
		if (cdTimer != null) {
			cdTimer.cancel();
			cdTimer = null;
		}
		clearCountDownStartTime();
		stateUsable = true;

		setClickable(true);
		setEnabled(true);

		reportStateChanged();
	}

	public void onCountDownTick() {
		remainedSeconds--;
		// The view is re-enabled as soon as a tick brings the count to zero, even before onFinish
		// runs.
		if (remainedSeconds <= 0) {
			remainedSeconds = 0;
			setClickable(true);
			setEnabled(true);
		}

		updateStateByTick();
	}

	public void onCountDownFinish() {
		remainedSeconds = 0;
		updateStateByTick();
		// can click
		setClickable(true);
		setEnabled(true);
	}

	public void saveCountDownStartTime() {
		lastStartTime = System.currentTimeMillis();
		SharedPreferences settings = getContext().getSharedPreferences(
				"prefs_wdt", Context.MODE_PRIVATE);
		settings.edit()
				.putLong("prefs_long_timer_start_time_reg",
						lastStartTime).commit();
	}

	public void clearCountDownStartTime() {
		lastStartTime = 0;
		SharedPreferences settings = getContext().getSharedPreferences(
				"prefs_wdt", Context.MODE_PRIVATE);
		settings.edit()
				.putLong("prefs_long_timer_start_time_reg",
						lastStartTime).commit();
	}

	/**
	 * 获取当前状态是否有效
	 */
	public boolean isStateUsable() {
		return stateUsable;
	}

	/**
	 * 获取自从上次请求到目前为止过去了多长时间
	 */
	public int getPassedSeconds() {
		// A zero cache, for example after the view is recreated, falls back to the stored time; a
		// cleared stored value of 0 gives a very large elapsed time, so the button counts as
		// usable.
		if (lastStartTime <= 0) {
			SharedPreferences settings = getContext().getSharedPreferences(
					"prefs_wdt", Context.MODE_PRIVATE);
			if (null != settings) {
				lastStartTime = settings.getLong(
						"prefs_long_timer_start_time_reg", 0);
			}
		}

		final long startTime = lastStartTime;
		final long curTime = System.currentTimeMillis();
		long passedTime = curTime - startTime;
		// A clock moved backwards would make the elapsed time negative, so it is clamped to 0.
		if (passedTime < 0) {
			passedTime = 0; // 防错
		}
		return (int) (passedTime / 1000);
	}

	/**
	 * 获取剩余时间
	 */
	public int getRemainedSeconds() {
		return remainedSeconds;
	}

	private void updateStateByTick() {
		if (remainedSeconds <= 0) {
			stateUsable = true;
		} else {
			stateUsable = false;
		}
		reportStateChanged();
	}

	private void updateStateByInit() {
		final int passedTime = getPassedSeconds();
		int remainTime = 0;
		// Example: 20 seconds passed gives remainTime 40 and a resumed 40-second countdown; 59 or
		// more counts as finished and leaves the button usable.
		if (passedTime >= COUNTDOWN_TOTAL_SECONDS - 1) {
			stateUsable = true;
		} else {
			stateUsable = false;
			remainTime = COUNTDOWN_TOTAL_SECONDS - passedTime;
		}
		if (!stateUsable && remainTime > 0) {
			startCountDown(remainTime);
		}
		reportStateChanged();
	}

	private void reportStateChanged() {
		if (listener != null) {
			listener.onStateChanged(stateUsable);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Only this view itself is registered with the superclass; any other listener is kept for
		// onClick to call.
		if (listener != this) {
			// 保存用户的监听器
			clickListener = listener;
		} else {
			super.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (stateUsable) {
			// 只有在有效状态下才响应点击事件
			if (clickListener != null) {
				clickListener.onClick(v);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Context context = getContext();
		if (null != context) {
			updateStateByInit();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The stored start time is kept, so reattaching resumes the countdown through
		// updateStateByInit.
		if (cdTimer != null) {
			cdTimer.cancel();
			cdTimer = null;
		}
	}

	public interface OnStateChangedListener {

		/**
		 * 状态变更分为两种情况，即从相反状态变成该状态，从该状态变成相反状态
		 * 
		 * @param isUsable
		 */
		void onStateChanged(boolean isUsable);
	}
}
