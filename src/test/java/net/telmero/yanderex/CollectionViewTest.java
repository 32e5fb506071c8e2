/*
 * Tests the voice collection list. rowOf finds an item by its voice name with a linear search and
 * returns -1 when none matches. textOf builds a row's view through the adapter and reads its
 * title. The tests cover section headers, heard and unheard voices, add-on voices that stay locked
 * while the add-on is not owned, and the locked kanon row that offers the store.
 */
package net.telmero.yanderex;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CollectionViewTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestApp.setUp();
		TestApp.start(TitleActivity.class);
	}

	private static int rowOf(ListView list, String voice) {
		for (int i = 0; i < list.getCount(); i++) {
			// Every item is cast to CollectionItem, header rows included, so the list must hold no
			// other item type.
			if (voice.equals(((CollectionItem) list.getItemAtPosition(i)).voice_str)) {
				return i;
			}
		}
		return -1;
	}

	private static String textOf(ListView list, int row) {
		// Passing a null convertView makes the adapter build a new row, so the text reflects the
		// current saved state.
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void heardVoicesPlayAndLockedOnesShowTheirSectionsSecret() throws Exception {
		A_Data.saveBooleanData(context, "n_start1", true);
		CollectionView collection = TestApp.start(CollectionView.class);
		ListView list = (ListView) collection.findViewById(R.id.collection_view);
		assertEquals("ノーマルボイス", textOf(list, 0));
		// The fixed header above the list shows the title of the first section, which is row 0.
		assertEquals("ノーマルボイス", ((TextView) collection.findViewById(R.id.collection_header)).getText().toString());

		int heard = rowOf(list, "n_start1");
		assertEquals("起動1", textOf(list, heard));
		// performItemClick takes the view (null here), the position and the row id.
		list.performItemClick(null, heard, heard);
		assertEquals("n_start1", TestApp.lastVoice());

		int locked = rowOf(list, "n_start2");
		assertEquals("？？？（まだ聞いていません）", textOf(list, locked));
		// a voice of add-on 1 stays locked while its add-on is not owned, even when heard
		A_Data.saveBooleanData(context, "y_start1", true);
		// The screen is started again so that it reads the newly saved y_start1 flag.
		list = (ListView) TestApp.start(CollectionView.class).findViewById(R.id.collection_view);
		assertEquals("？？？（追加ボイスで解放）", textOf(list, rowOf(list, "y_start1")));
		// set 2 has no header of its own: its voices stand under add-on 1's
		assertEquals("？？？（追加ボイスで解放）", textOf(list, rowOf(list, "o_start1")));
		// Clicking a locked add-on row plays nothing, since the last voice is still n_start1.
		list.performItemClick(null, rowOf(list, "y_start1"), 0);
		assertEquals("n_start1", TestApp.lastVoice());
		// The dialog it shows has no ok button, unlike the kanon row, which offers the store.
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.ok_button));
	}

	@Test
	public void lockedKanonRowOffersTheStore() {
		// The controller form keeps the activity's lifecycle in the test's hands, which is needed
		// for the pause and stop below.
		ActivityController<CollectionView> controller = TestApp.start(CollectionView.class, null);
		CollectionView collection = controller.get();
		ListView list = (ListView) collection.findViewById(R.id.collection_view);
		int kanon = rowOf(list, "k_voice1");
		assertEquals("？？？（かのんで解放）", textOf(list, kanon));
		list.performItemClick(null, kanon, kanon);
		// The dialog's ok button opens the store, and the started intent's data is the
		// market_kanon resource.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		assertEquals(context.getString(R.string.market_kanon), TestApp.nextStarted().getDataString());
		// hidden by the store, the list waits for its result
		controller.pause().stop();
		assertFalse(collection.isFinishing());
	}
}
