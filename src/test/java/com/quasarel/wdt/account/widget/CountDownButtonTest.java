/*
 * Robolectric tests of CountDownButton. Clicks reach the listener only while the button is not
 * counting. The state listener reports false during a count and true after the count ends or is
 * reset. A new button reads the stored start time to resume a running count.
 */
package com.quasarel.wdt.account.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountDownButtonTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Boolean> states = new ArrayList<>();
	private int clicks;

	private CountDownButton attach() {
		CountDownButton button = new CountDownButton(activity);
		button.setOnStateChangedListener(states::add);
		button.setOnClickListener(v -> clicks++);
		activity.setContentView(button);
		return button;
	}

	/**
	 * Advances the main looper's clock so that posted countdown ticks run.
	 */
	private static void pass(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void clicksPassOnlyWhileUsable() {
		CountDownButton button = attach();
		button.performClick();
		button.startCountDown();
		pass(1);
		// The first click, made before the count started, is the only one counted so far; this one
		// is swallowed.
		button.performClick();
		assertEquals(1, clicks);
		assertEquals(Boolean.FALSE, states.get(states.size() - 1));
		// 60 more seconds end the count that started 1 s earlier.
		pass(60);
		assertEquals(Boolean.TRUE, states.get(states.size() - 1));
		button.performClick();
		assertEquals(2, clicks);

		button.startCountDown();
		pass(1);
		button.reset();
		assertEquals(Boolean.TRUE, states.get(states.size() - 1));
		button.performClick();
		assertEquals(3, clicks);
	}

	@Test
	public void newButtonResumesTheCount() {
		attach().startCountDown();
		// the start time is on the JVM's clock: move it 20 seconds back
		SharedPreferences prefs = activity.getSharedPreferences("prefs_wdt", 0);
		String key = "prefs_long_timer_start_time_reg";
		prefs.edit().putLong(key, prefs.getLong(key, 0) - 20000).commit();
		CountDownButton button = attach();
		// A 60 s count minus the 20 s moved back leaves 40.
		assertEquals(40, button.getRemainedSeconds());
		assertEquals(Boolean.FALSE, states.get(states.size() - 1));
		pass(30);
		// After 30 s, 10 s remain, so this click is ignored; 11 s more end the count.
		button.performClick();
		assertEquals(0, clicks);
		pass(11);
		button.performClick();
		assertEquals(1, clicks);
	}
}
