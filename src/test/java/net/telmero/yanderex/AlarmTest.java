/*
 * Exercises the daily alarm end to end under Robolectric, with TestApp setting the local clock,
 * starting screens and recording started intents and voices. Each test begins from TestApp.setUp
 * and a started TitleActivity. The settings dialog saves alarm_time and alarm_enable and arms a
 * repeating alarm whose PendingIntent targets TimerAlarmService. When the service runs at the
 * saved time it starts the title screen and sets start_alarm. The title then hands over to
 * MainActivity, which plays the alarm voice and clears the flag. When the service runs off the
 * saved time it shows a toast and posts a notification and starts no screen.
 */
package net.telmero.yanderex;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The shadow of the real system AlarmManager lets the test read which alarms the app has
	 * scheduled or cancelled.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	@Before
	public void setUp() {
		TestApp.setUp();
		TestApp.start(TitleActivity.class);
	}

	@Test
	public void settingsSaveTheTimeAndTheToggleArmsADailyAlarm() {
		// 08:00 is set so that the 07:30 chosen below has already passed today.
		TestApp.localTime(8, 0, 0);
		MenuActivity menu = TestApp.start(MenuActivity.class);
		// on_click_setting is called directly with a null view, which opens the settings dialog.
		menu.on_click_setting(null);
		Dialog settings = ShadowDialog.getLatestDialog();
		ToggleButton enable = (ToggleButton) settings.findViewById(R.id.alarm_enable);
		// no time yet: the toggle stays off and nothing is armed
		enable.performClick();
		assertFalse(enable.isChecked());
		assertFalse(A_Data.loadBooleanData(context, "alarm_enable"));
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		settings.findViewById(R.id.alarm_time).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The picked time is committed only when the positive button is pressed; the next lines
		// check that it is saved zero-padded as "07:30" and shown on the button.
		picker.updateTime(7, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("07:30", A_Data.loadStringData(context, "alarm_time"));
		assertEquals("07:30", ((Button) settings.findViewById(R.id.alarm_time)).getText().toString());

		// Now that a time is saved, the same toggle turns on, saves the flag and arms the alarm.
		enable.performClick();
		assertTrue(A_Data.loadBooleanData(context, "alarm_enable"));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The alarm repeats every day rather than firing once.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		// 07:30 has passed at 08:00, so the first alarm is tomorrow's
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
		// The alarm's PendingIntent must target TimerAlarmService, which is the class the next
		// test runs by hand.
		assertEquals(TimerAlarmService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// A third click turns the alarm off: the flag is cleared and the scheduled alarm is
		// cancelled, leaving none.
		enable.performClick();
		assertFalse(A_Data.loadBooleanData(context, "alarm_enable"));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void alarmAtItsTimeWakesTheTitleWhichGoesOnToTheAlarmVoice() throws Exception {
		A_Data.saveStringData(context, "alarm_time", "07:30");
		A_Data.saveBooleanData(context, "alarm_enable", true);
		// The clock sits exactly on the saved 07:30:00, which is the case the service treats as on
		// time.
		TestApp.localTime(7, 30, 0);
		// The service is run directly, with flags 0 and start id 1, in place of the alarm firing.
		Robolectric.buildService(TimerAlarmService.class).create().startCommand(0, 1);
		Intent title = TestApp.nextStarted();
		assertEquals(TitleActivity.class.getName(), title.getComponent().getClassName());
		// start_alarm tells the later main screen to play the alarm voice rather than a start
		// voice.
		assertTrue(A_Data.loadBooleanData(context, "start_alarm"));

		// The title is started with the intent the service sent and then destroyed.
		TestApp.start(TitleActivity.class, title).destroy();
		// the title's wake lock ends with it
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		Intent main = TestApp.nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		TestApp.start(MainActivity.class, main);
		assertTrue(TestApp.lastVoice().startsWith("n_alarm"));
		assertTrue(TestApp.dialogText().endsWith("の時間だよ。起きて。"));
		// MainActivity clears start_alarm once it plays the voice, so the alarm sounds only once.
		assertFalse(A_Data.loadBooleanData(context, "start_alarm"));

		// a main screen that starts later than the clock's 10 s still plays it
		A_Data.saveBooleanData(context, "start_alarm", true);
		// 07:30:40 is forty seconds past the alarm time, well beyond the clock's ten seconds.
		TestApp.localTime(7, 30, 40);
		// The count is read first, so the next assertion proves exactly one more voice played.
		int played = TestApp.playedCount();
		TestApp.start(MainActivity.class, main);
		assertEquals(played + 1, TestApp.playedCount());
		assertTrue(TestApp.lastVoice().startsWith("n_alarm"));
		assertFalse(A_Data.loadBooleanData(context, "start_alarm"));
	}

	@Test
	public void alarmOffItsTimeShowsAToastAndANotification() {
		A_Data.saveStringData(context, "alarm_time", "07:30");
		A_Data.saveBooleanData(context, "alarm_enable", true);
		// 09:00 is ninety minutes after the saved 07:30, so the service takes its off-time path.
		TestApp.localTime(9, 0, 0);
		Robolectric.buildService(TimerAlarmService.class).create().startCommand(0, 1);
		// No screen is started, so the app is not woken.
		assertNull(TestApp.nextStarted());
		assertEquals(context.getString(R.string.alarm_error), ShadowToast.getTextOfLatestToast());
		// Exactly one notification is posted alongside the toast.
		assertEquals(1, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}
}
