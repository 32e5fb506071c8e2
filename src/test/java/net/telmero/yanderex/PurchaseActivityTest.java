/*
 * Walks one add-on through the purchase screen. Before buying, its buy button works and the
 * buttons that depend on it are disabled. Tapping it opens the store page for its package. Once
 * that package is installed, the saved flag is set and the buy button shows it as bought. The
 * free-voice button then unlocks voice flags, and it can do so only once.
 */
package net.telmero.yanderex;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestApp.setUp();
		// Launches the title screen first, so the purchase screen starts from the data that a
		// normal launch saves.
		TestApp.start(TitleActivity.class);
	}

	@Test
	public void buyingAnAddonInTheStoreEnablesItsFreeVoices() {
		ActivityController<PurchaseActivity> controller = TestApp.start(PurchaseActivity.class, null);
		PurchaseActivity purchase = controller.get();
		assertTrue(purchase.findViewById(R.id.yan_addon).isEnabled());
		assertFalse(purchase.findViewById(R.id.addon_yan_free).isEnabled());
		assertFalse(purchase.findViewById(R.id.addon_normal).isEnabled());
		// the omake add-on has no label over its buy button: the button's hint is its word
		Button omake = (Button) purchase.findViewById(R.id.omake_addon);
		assertEquals("", omake.getText().toString());
		assertEquals("購入", String.valueOf(omake.getHint()));

		purchase.findViewById(R.id.yan_addon).performClick();
		ShadowActivity.IntentForResult store = shadowOf(purchase).getNextStartedActivityForResult();
		assertEquals("market://details?id=net.telmero.yandere_yan_addon", store.intent.getDataString());
		// Leaving for the store must pause and stop the screen without finishing it, so the
		// store's result can still reach it.
		controller.pause().stop();
		assertFalse(purchase.isFinishing());
		TestApp.installAddon("net.telmero.yandere_yan_addon");
		// The store hands back RESULT_CANCELED, so the yan_addon flag checked next is expected to
		// follow the now installed package, not the result code.
		shadowOf(purchase).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
		assertTrue(A_Data.loadBooleanData(context, "yan_addon"));
		assertFalse(A_Data.loadBooleanData(context, "omake_addon"));

		purchase = TestApp.start(PurchaseActivity.class);
		Button buy = (Button) purchase.findViewById(R.id.yan_addon);
		assertFalse(buy.isEnabled());
		assertEquals("購入済み", buy.getText().toString());
		assertEquals(View.INVISIBLE, purchase.findViewById(R.id.yan_purchase).getVisibility());
		assertTrue(purchase.findViewById(R.id.omake_addon).isEnabled());
		assertTrue(purchase.findViewById(R.id.addon_normal).isEnabled());

		View free = purchase.findViewById(R.id.addon_yan_free);
		free.performClick();
		assertFalse(free.isEnabled());
		assertTrue(A_Data.loadBooleanData(context, "y_shake2"));
		// free voices of add-on 1 also unlock set 2
		assertTrue(A_Data.loadBooleanData(context, "o_count100"));
		// Flags of other sets, such as n_start1, stay off.
		assertFalse(A_Data.loadBooleanData(context, "n_start1"));
		// A fresh screen reads the claim back and keeps the free button disabled, so the free
		// voices can be taken only once.
		assertFalse(TestApp.start(PurchaseActivity.class).findViewById(R.id.addon_yan_free).isEnabled());
	}
}
