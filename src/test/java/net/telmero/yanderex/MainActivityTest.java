/*
 * Tests the main character screen through its views, its voice player and stored data. drawableOf
 * reads which resource an ImageView's drawable was created from. player reaches BaseActivity's
 * private base_voice_player by reflection, so renaming that field breaks these tests. touch turns
 * a cell of a 5 by 8 grid into the pixel centre of that cell on the eye view, using MainActivity's
 * static g_width and g_height. The tests cover the clock tick, add-on layout, start voices, touch
 * areas, the question popup and heart limits, chara mode 1, clock reading, shake detection and end
 * voices.
 */
package net.telmero.yanderex;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestApp.setUp();
		TestApp.start(TitleActivity.class);
	}

	private MainActivity start() {
		return TestApp.start(MainActivity.class);
	}

	private static int drawableOf(MainActivity main, int id) {
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static ShadowMediaPlayer player(BaseActivity activity) throws Exception {
		Field field = BaseActivity.class.getDeclaredField("base_voice_player");
		field.setAccessible(true);
		return shadowOf((MediaPlayer) field.get(activity));
	}

	/** A touch on the centre of the cell at column col, row row of the 5x8 grid. */
	private static void touch(MainActivity main, int col, int row) {
		View eye = main.findViewById(R.id.eye);
		// For col 2, row 1 with g_width 500 and g_height 800: x = 2.5 * 500 / 5 = 250 and y = 1.5
		// * 800 / 8 = 150.
		float x = (col + 0.5f) * MainActivity.g_width / 5;
		float y = (row + 0.5f) * MainActivity.g_height / 8;
		// Only an ACTION_DOWN is sent, with no matching up event, so the screen must act on the
		// press itself.
		eye.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void screenShowsDateClockAndHeartRefreshedEachSecond() {
		MainActivity main = start();
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), ((TextView) main.findViewById(R.id.day)).getText().toString());
		TextView sec = (TextView) main.findViewById(R.id.sec);
		assertTrue(sec.getText().toString().matches(":\\d\\d"));
		// The text is cleared so that finding ":dd" again after idling proves the one-second tick
		// rewrote it.
		sec.setText("");
		// Advancing the main looper by one second runs the screen's posted refresh.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(sec.getText().toString().matches(":\\d\\d"));
		// A fresh save shows heart_5, the middle level, which the CG tests reset the heart to.
		assertEquals(R.drawable.heart_5, drawableOf(main, R.id.love_heart));
		assertEquals(R.drawable.anime, drawableOf(main, R.id.eye));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ad).getVisibility());
	}

	@Test
	public void ownedAddonHidesTheAdAndCharaModeOneUsesTheSecondLayout() {
		TestApp.installAddon("net.telmero.yandere_dere_addon");
		// The title screen is started again after the install, so the screens that follow start
		// with the add-on present.
		TestApp.start(TitleActivity.class);
		A_Data.saveIntData(context, "chara_mode", 1);
		MainActivity main = start();
		assertEquals(View.GONE, main.findViewById(R.id.ad).getVisibility());
		assertEquals(R.drawable.anime2, drawableOf(main, R.id.eye));
		assertEquals(R.drawable.mouth2, drawableOf(main, R.id.mouth));
	}

	@Test
	public void startVoiceFollowsMilestonesThenBirthday() throws Exception {
		// start_mode is saved before each start because the main screen clears it; the last start
		// below shows no voice plays without it.
		A_Data.saveBooleanData(context, "start_mode", true);
		start();
		assertTrue(Arrays.asList("n_start1", "n_start2").contains(TestApp.lastVoice()));
		// The start counted as a wake, taking wake_count from 0 to 1.
		assertEquals(1, A_Data.loadIntData(context, "wake_count"));

		// From 9 this start makes the tenth wake, which plays n_count10 and marks number_event_0
		// as done.
		A_Data.saveIntData(context, "wake_count", 9);
		A_Data.saveBooleanData(context, "start_mode", true);
		start();
		assertEquals("n_count10", TestApp.lastVoice());
		assertTrue(A_Data.loadBooleanData(context, "number_event_0"));

		// The year 2000 still matches, so only the month and day are compared with today.
		A_Data.saveStringData(context, "birthday", "2000/" + new SimpleDateFormat("MM/dd").format(new Date()));
		A_Data.saveBooleanData(context, "start_mode", true);
		start();
		assertTrue(TestApp.lastVoice().startsWith("n_birthday"));
		// the birthday voice plays once that day
		A_Data.saveBooleanData(context, "start_mode", true);
		start();
		assertTrue(TestApp.lastVoice().startsWith("n_start"));

		// without start_mode (back from the menu) no voice plays
		int played = TestApp.playedCount();
		start();
		assertEquals(played, TestApp.playedCount());
	}

	@Test
	public void touchPlaysTheCellsVoiceWithItsPicturesAndLocksTheMenu() throws Exception {
		MainActivity main = start();
		// The corner cell (0, 0) is outside every touch area, so nothing plays.
		touch(main, 0, 0);
		assertNull(TestApp.lastVoice());

		touch(main, 2, 1);
		assertTrue(TestApp.lastVoice().startsWith("n_head"));
		assertEquals(R.drawable.mouth_smile, drawableOf(main, R.id.mouth));
		assertEquals(R.drawable.eye_smile, drawableOf(main, R.id.eye));
		// The menu button is disabled while a voice plays.
		assertFalse(main.findViewById(R.id.menu_button).isEnabled());
		touch(main, 1, 3);
		// A touch on the body cell while the head voice plays starts nothing new, so the last
		// voice is still a head voice.
		assertTrue(TestApp.lastVoice().startsWith("n_head"));

		TestApp.endVoice();
		assertTrue(main.findViewById(R.id.menu_button).isEnabled());
		assertEquals(R.drawable.anime, drawableOf(main, R.id.eye));
		touch(main, 1, 3);
		assertTrue(TestApp.lastVoice().startsWith("n_body"));
	}

	/** Touches until the question popup is open and returns its answer buttons. */
	private static View[] askQuestion(MainActivity main) throws Exception {
		// Four touches, each allowed to finish, come first, so the fifth touch on a fresh screen
		// asks the question.
		for (int i = 0; i < 4; i++) {
			touch(main, 2, 1);
			TestApp.endVoice();
		}
		touch(main, 2, 1);
		assertTrue(TestApp.lastVoice().startsWith("n_question"));
		TestApp.endVoice();
		// After the question voice ends, the three answer buttons are read from the popup window's
		// content view.
		View menu = main.b_popup_Window.getContentView();
		return new View[] {menu.findViewById(R.id.dialog_menu_button0), menu.findViewById(R.id.dialog_menu_button1),
				menu.findViewById(R.id.dialog_menu_button2)};
	}

	@Test
	public void everyFifthTouchAsksAQuestionWhoseAnswerMovesTheHeart() throws Exception {
		MainActivity main = start();
		View[] answers = askQuestion(main);
		assertEquals("大好き", ((TextView) answers[0]).getText().toString());
		// Only three answers are offered here; the fourth button is hidden.
		assertEquals(View.GONE, main.b_popup_Window.getContentView().findViewById(R.id.dialog_menu_button3).getVisibility());
		answers[1].performClick();
		assertEquals("n_answer2", TestApp.lastVoice());
		// The second answer moves the heart from 5 down to 4.
		assertEquals(4, A_Data.loadIntData(context, "heart_point"));
		assertEquals(R.drawable.heart_4, drawableOf(main, R.id.love_heart));
		TestApp.endVoice();
		// With the heart still between 0 and 9, no CG screen is started.
		assertNull(TestApp.nextStarted());
	}

	@Test
	public void heartIsKeptWithinZeroToNineAndEitherEndOpensItsCg() throws Exception {
		A_Data.saveIntData(context, "heart_point", 8);
		MainActivity main = start();
		askQuestion(main)[0].performClick();
		// From 8 the first answer reaches 9, the top.
		assertEquals(9, A_Data.loadIntData(context, "heart_point"));
		TestApp.endVoice();
		Intent cg = TestApp.nextStarted();
		assertEquals(CGShowActivity.class.getName(), cg.getComponent().getClassName());
		assertEquals(13, cg.getIntExtra("cg_no", -1));
		// After the CG is sent with cg_no 13, the heart is reset to 5.
		assertEquals(5, A_Data.loadIntData(context, "heart_point"));

		A_Data.saveIntData(context, "heart_point", 1);
		main = start();
		askQuestion(main)[2].performClick();
		// From 1 the third answer lands on 0, the bottom, which sends cg_no 14 and again resets
		// the heart to 5.
		assertEquals(0, A_Data.loadIntData(context, "heart_point"));
		TestApp.endVoice();
		assertEquals(14, TestApp.nextStarted().getIntExtra("cg_no", -1));
		assertEquals(5, A_Data.loadIntData(context, "heart_point"));
	}

	@Test
	public void charaModeOneSpeaksItsOwnSetAsksNothingAndCountsNoWake() throws Exception {
		TestApp.installAddon("net.telmero.yandere_dere_addon");
		TestApp.start(TitleActivity.class);
		A_Data.saveIntData(context, "chara_mode", 1);
		A_Data.saveBooleanData(context, "start_mode", true);
		MainActivity main = start();
		assertTrue(TestApp.lastVoice().startsWith("d_start"));
		// Chara mode 1 does not count wakes, so wake_count stays at 0.
		assertEquals(0, A_Data.loadIntData(context, "wake_count"));
		// endVoice runs first on each pass, ending the start voice on the first pass; all five
		// touches give head voices, so this mode asks no question on the fifth touch.
		for (int i = 0; i < 5; i++) {
			TestApp.endVoice();
			touch(main, 2, 1);
			assertTrue(TestApp.lastVoice().startsWith("d_head"));
		}
	}

	@Test
	public void clockTapReadsTheHourThenTheMinute() throws Exception {
		// At 07:05:30 the screen reads the hour as h7 and then the minute as m5, with no zero
		// padding.
		TestApp.localTime(7, 5, 30);
		MainActivity main = start();
		((View) main.findViewById(R.id.hour).getParent().getParent()).performClick();
		assertEquals("h7", TestApp.lastVoice());
		TestApp.endVoice();
		// The minute voice starts only once the hour voice ends.
		assertEquals("m5", TestApp.lastVoice());
		TestApp.endVoice();
		assertTrue(main.findViewById(R.id.menu_button).isEnabled());
	}

	@Test
	public void aPhoneAtRestIsSilentAndAJoltAlongGravityPlaysAShakeVoice() throws Exception {
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before the screen starts so that the screen finds it when it
		// registers for events.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		start();
		for (int i = 0; i < 40; i++) {
			// A reading of (0.3, 0.2, 9.8) has a magnitude of about 9.8, close to gravity, so
			// forty such readings stay silent.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0.3f, 0.2f, 9.8f}).build());
			assertNull(TestApp.lastVoice());
		}
		// Raising z to 25 gives a magnitude of about 25, and that jolt plays a shake voice.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0.3f, 0.2f, 25}).build());
		assertTrue(TestApp.lastVoice().startsWith("n_shake"));
	}

	@Test
	public void everyTwentiethLeavingPlaysAnEndVoiceButNotForTheMenu() throws Exception {
		// From 18 the first leave makes 19 and plays nothing; the second makes 20, plays an end
		// voice and resets the count to 0.
		A_Data.saveIntData(context, "end_voice_count", 18);
		ActivityController<MainActivity> left = TestApp.start(MainActivity.class, null).pause().stop().destroy();
		assertNull(TestApp.lastVoice());
		// the voice player is released with its screen, and after the end voice that still plays
		assertEquals(ShadowMediaPlayer.State.END, player(left.get()).getState());
		left = TestApp.start(MainActivity.class, null).pause().stop().destroy();
		assertTrue(TestApp.lastVoice().startsWith("n_end"));
		assertEquals(0, A_Data.loadIntData(context, "end_voice_count"));
		// The end voice keeps playing after the screen is destroyed, and the player is released
		// only when the voice ends.
		assertTrue(player(left.get()).isReallyPlaying());
		TestApp.endVoice();
		assertEquals(ShadowMediaPlayer.State.END, player(left.get()).getState());

		ActivityController<MainActivity> controller = TestApp.start(MainActivity.class, null);
		controller.get().findViewById(R.id.menu_button).performClick();
		assertEquals(MenuActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
		controller.pause().stop();
		// Leaving through the menu button does not count, so end_voice_count stays at 0 rather
		// than going to 1.
		assertEquals(0, A_Data.loadIntData(context, "end_voice_count"));
	}
}
