/*
 * Tests the menu screen. Each button label starts its screen and finishes the menu. The settings
 * dialog saves the birthday and can remove the Twitter account, which clears its saved values and
 * button text. The mode selector opens only when the chara-mode add-on is installed. Add-on apps
 * that are not installed are offered through a store link, and the menu waits for the store's
 * result before it checks ownership again.
 */
package net.telmero.yanderex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestApp.setUp();
		TestApp.start(TitleActivity.class);
	}

	@Test
	public void menuGoesToEveryScreen() {
		// Each pair is a button label and the simple name of the activity it must start.
		String[][] buttons = {{"戻る", "MainActivity"}, {"ボイス", "CollectionView"}, {"プロフィール", "ProfileActivity"},
				{"ギャラリー", "CGActivity"}, {"インフォ", "InfoActivity"}, {"Twitter", "TwitterActivity"}, {"ショップ", "PurchaseActivity"}};
		for (String[] button : buttons) {
			// A fresh menu is started for every button, because each click finishes the menu.
			MenuActivity menu = TestApp.start(MenuActivity.class);
			TestApp.withText(menu.findViewById(android.R.id.content), button[0]).performClick();
			assertEquals("net.telmero.yanderex." + button[1], TestApp.nextStarted().getComponent().getClassName());
			assertTrue(menu.isFinishing());
		}
	}

	@Test
	public void settingsSaveTheBirthdayAndRemoveTheTwitterAccount() {
		A_Data.saveStringData(context, "twitter_id", "tester");
		// A saved id and token stand for a signed-in account, so the removal below has something
		// to clear.
		A_Data.saveStringData(context, "token", "t");
		MenuActivity menu = TestApp.start(MenuActivity.class);
		menu.on_click_setting(null);
		Dialog settings = ShadowDialog.getLatestDialog();
		settings.findViewById(R.id.birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 2 with day 7 in 1999 is saved as
		// "1999/03/07".
		picker.updateDate(1999, 2, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets posted main-looper work run before the saved value and button text are checked.
		TestApp.idle(16);
		assertEquals("1999/03/07", A_Data.loadStringData(context, "birthday"));
		assertEquals("1999/03/07", ((Button) settings.findViewById(R.id.birthday)).getText().toString());

		Button twitter = (Button) settings.findViewById(R.id.twitter);
		assertEquals("tester", twitter.getText().toString());
		twitter.performClick();
		// Confirming the alert clears twitter_id and token to empty strings and blanks the button
		// label.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.idle(16);
		assertEquals("", A_Data.loadStringData(context, "twitter_id"));
		assertEquals("", A_Data.loadStringData(context, "token"));
		assertEquals("", twitter.getText().toString());
	}

	@Test
	public void modeSelectorNeedsTheCharaModeAddon() {
		MenuActivity menu = TestApp.start(MenuActivity.class);
		menu.findViewById(R.id.mode_change).performClick();
		assertEquals(context.getString(R.string.no_addon_msg), TestApp.dialogText());
		// Without the add-on an alert with no_addon_msg appears and the selector stays hidden.
		assertEquals(View.GONE, menu.findViewById(R.id.selector).getVisibility());

		TestApp.installAddon("net.telmero.yandere_dere_addon");
		TestApp.start(TitleActivity.class);
		menu = TestApp.start(MenuActivity.class);
		menu.findViewById(R.id.mode_change).performClick();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.selector).getVisibility());
		// The current mode's button is disabled; after the switch to mode 1 the two buttons swap.
		assertFalse(menu.findViewById(R.id.yandere_button).isEnabled());
		menu.findViewById(R.id.dere_button).performClick();
		assertEquals(1, A_Data.loadIntData(context, "chara_mode"));
		assertEquals(R.drawable.menubg2, shadowOf(((ImageView) menu.findViewById(R.id.back)).getDrawable()).getCreatedFromResId());
		assertTrue(menu.findViewById(R.id.yandere_button).isEnabled());
		assertFalse(menu.findViewById(R.id.dere_button).isEnabled());
		assertEquals("デレモードにしました", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tiny_title)).getText().toString());
	}

	@Test
	public void addonAppsOpenOrGoToTheStore() {
		ActivityController<MenuActivity> controller = TestApp.start(MenuActivity.class, null);
		MenuActivity menu = controller.get();
		TestApp.withText(menu.findViewById(android.R.id.content), "萌えきゅんコール").performClick();
		// moecall is not installed, so the tap opens a dialog whose ok button sends the user to
		// its store page.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		assertEquals(context.getString(R.string.market_moecall), TestApp.nextStarted().getDataString());

		menu.findViewById(R.id.kanon_banner).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		// The kanon store is started for a result, so the menu can check ownership when the user
		// comes back.
		ShadowActivity.IntentForResult store = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(context.getString(R.string.market_kanon), store.intent.getDataString());
		// the store hides the menu, which waits for its result
		controller.pause().stop();
		assertFalse(menu.isFinishing());
		TestApp.installAddon("net.telmero.kanon");
		TestApp.installAddon("net.telmero.moecall");
		// Even with RESULT_CANCELED, k_voice1 is unlocked, because kanon is now installed.
		shadowOf(menu).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
		assertTrue(A_Data.loadBooleanData(context, "k_voice1"));
		// Once the result is handled, the menu finishes the next time it leaves the screen.
		controller.restart().resume().pause().stop();
		assertTrue(menu.isFinishing());

		menu = TestApp.start(MenuActivity.class);
		// With kanon installed the banner is hidden, and the menu's WebView loads the jisha_url
		// resource.
		assertEquals(View.GONE, menu.findViewById(R.id.kanon_banner).getVisibility());
		assertEquals(context.getString(R.string.jisha_url), shadowOf((WebView) menu.findViewById(R.id.web)).getLastLoadedUrl());
		TestApp.withText(menu.findViewById(android.R.id.content), "萌えきゅんコール").performClick();
		Intent moecall = TestApp.nextStarted();
		// With moecall installed, the tap opens that app's FirstActivity directly instead of the
		// store.
		assertEquals("net.telmero.moecall.FirstActivity", moecall.getComponent().getClassName());
	}
}
