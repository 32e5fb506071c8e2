/*
 * Tests the CG gallery and the single-CG screen. Saved cg_N flags decide whether a gallery cell
 * shows its thumbnail or a lock picture. Tapping an unlocked cell starts CGShowActivity with a
 * zero-based cg_no. Tapping the image plays its voice once, and when that voice ends the screen
 * goes back to the gallery. With next_start 0 it goes back to MainActivity instead.
 */
package net.telmero.yanderex;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CGActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestApp.setUp();
		TestApp.start(TitleActivity.class);
	}

	@Test
	public void galleryShowsUnlockedThumbnailsAndOpensThem() throws Exception {
		// Only cg_3 is unlocked, so cg_4 next to it must still show its lock picture.
		A_Data.saveBooleanData(context, "cg_3", true);
		CGActivity gallery = TestApp.start(CGActivity.class);
		View third = gallery.findViewById(R.id.cg_3);
		assertEquals(R.drawable.cg_3_thm, shadowOf(third.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.cg_4_lock, shadowOf(gallery.findViewById(R.id.cg_4).getBackground()).getCreatedFromResId());

		third.performClick();
		Intent show = TestApp.nextStarted();
		// cg_no is zero-based: the cell with id cg_3 sends 2.
		assertEquals(2, show.getIntExtra("cg_no", -1));
		CGShowActivity cg = TestApp.start(CGShowActivity.class, show).get();
		ImageView image = (ImageView) cg.findViewById(R.id.cg_mode_image);
		assertEquals(R.drawable.cg_3_thm, shadowOf(image.getDrawable()).getCreatedFromResId());
		image.performClick();
		assertEquals("e_cg3", TestApp.lastVoice());
		// A second tap while the voice plays starts nothing new, so the play count stays at 1.
		image.performClick();
		assertEquals(1, TestApp.playedCount());
		// Ending the voice is what sends the screen back to the gallery.
		TestApp.endVoice();
		assertEquals(CGActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
	}

	@Test
	public void lockedCgGivesItsAlert() {
		CGActivity gallery = TestApp.start(CGActivity.class);
		// No cg_12 flag was saved, so this cell is locked and gives its alert rather than opening.
		gallery.findViewById(R.id.cg_12).performClick();
		assertNull(TestApp.nextStarted());
		assertEquals(context.getString(R.string.close_cg_button_msg), TestApp.dialogText());
	}

	@Test
	public void eventCgReturnsToTheMainScreen() throws Exception {
		// cg_no 13 is the value MainActivity sends when the heart reaches its top.
		Intent show = new Intent(context, CGShowActivity.class).putExtra("next_start", 0).putExtra("cg_no", 13);
		CGShowActivity cg = TestApp.start(CGShowActivity.class, show).get();
		cg.findViewById(R.id.cg_mode_image).performClick();
		assertEquals("e_love_max", TestApp.lastVoice());
		TestApp.endVoice();
		assertEquals(MainActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
	}
}
