package net.telmero.yanderex;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the host's parts that Robolectric plays, read back by name. */
final class TestApp {
	private static final List<DataSource> played = new ArrayList<DataSource>();

	private TestApp() {
	}

	/**
	 * Frames run only as the clock moves, since the main screen's clock blinks for ever; every
	 * voice given to a MediaPlayer from now on is recorded and lasts a second.
	 */
	static void setUp() {
		ShadowChoreographer.setPaused(true);
		played.clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
	}

	/** The raw resource name of the last voice played, or null. */
	static String lastVoice() throws IllegalAccessException {
		if (played.isEmpty()) {
			return null;
		}
		for (Field field : R.raw.class.getFields()) {
			Uri uri = Uri.parse("android.resource://net.telmero.yanderex/" + field.getInt(null));
			if (DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri).equals(played.get(played.size() - 1))) {
				return field.getName();
			}
		}
		return "?";
	}

	static int playedCount() {
		return played.size();
	}

	/** Starts the activity as the host does and lets its 200 ms fade-in end (onSecondStart). */
	static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle(250);
		return controller;
	}

	static <T extends Activity> T start(Class<T> type) {
		return start(type, null).get();
	}

	/** Lets the playing voice end. */
	static void endVoice() {
		idle(1000);
	}

	/** Moves the clock frame by frame, so that animations go on. */
	static void idle(int millis) {
		for (int time = 0; time < millis; time += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	/** Installs an add-on app with a launcher activity, as the store would. */
	static void installAddon(String pkg) {
		ComponentName component = new ComponentName(pkg, pkg + ".FirstActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.dataDir = RuntimeEnvironment.getApplication().getDir(pkg, 0).getPath();
		info.applicationInfo.credentialProtectedDataDir = info.applicationInfo.dataDir;
		info.applicationInfo.targetSdkVersion = 10;
		shadowOf(pm).installPackage(info);
		shadowOf(pm).addActivityIfNotPresent(component);
		shadowOf(pm).addIntentFilterForActivity(component, filter);
	}

	/** Puts the local wall clock at the given time of today (UTC date) through the default time zone. */
	static void localTime(int hour, int minute, int second) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		long now = utc.getTimeInMillis() % 86400000L;
		long offset = ((hour * 3600L + minute * 60L + second) * 1000L - now) % 86400000L;
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "Test"));
	}

	/** The view under root that shows the text. */
	static View withText(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The message of the last tiny_alert_dialog shown. */
	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? null
				: ((TextView) dialog.findViewById(R.id.tiny_text)).getText().toString();
	}
}
