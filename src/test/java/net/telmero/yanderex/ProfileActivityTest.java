/*
 * Drives the profile screen with made-up swipes on its back view. Through the panel's animation
 * and the voices TestApp records, it checks three things: a leftward flick hides the profile, a
 * rightward one shows it again, and a near-still touch plays one voice.
 */
package net.telmero.yanderex;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

	/**
	 * DOWN and UP share one timestamp and y 300, so the two events differ only in x: 100 to 200 is
	 * a rightward move, and 150 to 152 is a 2-pixel move that the test expects to act as a tap.
	 */
	private static void flick(View back, float from, float to) {
		long now = SystemClock.uptimeMillis();
		back.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 300, 0));
		back.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, 300, 0));
	}

	@Test
	public void flickHidesAndShowsTheProfileAndATapSpeaks() throws Exception {
		TestApp.setUp();
		ProfileActivity profile = TestApp.start(ProfileActivity.class);
		View back = profile.findViewById(R.id.back);
		View panel = profile.findViewById(R.id.profile);
		flick(back, 100, 200);
		assertNull(panel.getAnimation());
		flick(back, 200, 100);
		Animation hide = panel.getAnimation();
		TestApp.idle(400);
		flick(back, 200, 100);
		// With the panel already hidden, a second left flick starts no new animation.
		assertSame(hide, panel.getAnimation());
		flick(back, 100, 200);
		assertNotSame(hide, panel.getAnimation());
		assertNull(TestApp.lastVoice());

		TestApp.idle(400);
		flick(back, 150, 152);
		assertEquals("p1_omake05", TestApp.lastVoice());
		// TestApp.setUp makes each voice last a second, so this second tap lands while the first
		// voice still plays and must not start another.
		flick(back, 150, 152);
		assertEquals(1, TestApp.playedCount());
	}
}
