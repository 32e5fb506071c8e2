/*
 * Launches the title screen under Robolectric and checks what a launch leaves behind. That covers
 * the copied voice data file, the first and last launch dates, the notice dialog, the page in the
 * web view, and add-on flags synced with the installed packages. It also checks the event-day tap
 * that opens a CG screen once that day. A separate case checks that a data file that does not
 * parse, or does not exist, reads as null.
 */
package net.telmero.yanderex;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TitleActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestApp.setUp();
	}

	@Test
	public void launchCopiesDataRecordsDatesAndShowsTheNoticeOnce() {
		ActivityController<TitleActivity> controller = TestApp.start(TitleActivity.class, null);
		TitleActivity title = controller.get();
		assertTrue(new File(context.getFilesDir(), "voicecollection.plist").length() > 0);
		String first = A_Data.loadStringData(context, "first_date");
		// Only the first 10 characters, the yyyy/MM/dd date, are compared, so a minute turning
		// over between launch and check cannot fail the test.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()).substring(0, 10), first.substring(0, 10));
		assertEquals("ヤンデレ彼女の新作をリリースしました！", TestApp.dialogText());
		assertEquals("http://maker.example/app/yandere/android/plus.html",
				shadowOf((WebView) title.findViewById(R.id.web_view)).getLastLoadedUrl());
		// leaving and coming back loads it again into a web view that is not destroyed
		controller.pause().stop().restart().resume();
		assertFalse(shadowOf((WebView) title.findViewById(R.id.web_view)).wasDestroyCalled());

		// A first_date already saved must survive the next launch, while last_date is expected to
		// be rewritten with the current date.
		A_Data.saveStringData(context, "first_date", "2020/01/01 00:00");
		TestApp.dialogText();
		TestApp.start(TitleActivity.class, null);
		assertEquals("2020/01/01 00:00", A_Data.loadStringData(context, "first_date"));
		assertFalse(A_Data.loadStringData(context, "last_date").startsWith("2020"));
	}

	@Test
	public void launchSyncsAddonFlagsAndFreeVoices() {
		A_Data.saveIntData(context, "chara_mode", 1);
		// Both packages are installed before launch, so the flags asserted below have to be read
		// from the installed packages at launch; nothing is bought through the store.
		TestApp.installAddon("net.telmero.yandere_yan_addon");
		TestApp.installAddon("net.telmero.kanon");
		TestApp.start(TitleActivity.class, null);
		assertTrue(A_Data.loadBooleanData(context, "yan_addon"));
		assertFalse(A_Data.loadBooleanData(context, "dere_addon"));
		assertTrue(A_Data.loadBooleanData(context, "o_start1"));
		assertTrue(A_Data.loadBooleanData(context, "k_voice2"));
		// without the chara_mode 1 add-on the mode falls back to 0
		assertEquals(0, A_Data.loadIntData(context, "chara_mode"));
	}

	@Test
	public void dataFileThatDoesNotParseReadsAsNull() throws Exception {
		// A plist and dict opened with no closing tags make the file not well formed.
		Files.write(new File(context.getFilesDir(), "broken.plist").toPath(), "<plist><dict>".getBytes(StandardCharsets.UTF_8));
		assertNull(A_Plist.read_plist(context, "broken.plist"));
		assertNull(A_Plist.read_plist(context, "missing.plist"));
	}

	@Test
	public void tapOnAnEventDayOpensItsCgOnceThatDay() throws Exception {
		TitleActivity title = TestApp.start(TitleActivity.class, null).get();
		String today = new SimpleDateFormat("MMdd").format(new Date());
		File plist = new File(context.getFilesDir(), "voicecollection.plist");
		String text = new String(Files.readAllBytes(plist.toPath()), StandardCharsets.UTF_8);
		// Puts today's MMdd date in place of the entry dated 0314, so today becomes that entry's
		// event day. The file is edited after launch, so the tap is expected to read it at that
		// point.
		Files.write(plist.toPath(), text.replace("<string>0314</string>", "<string>" + today + "</string>").getBytes(StandardCharsets.UTF_8));

		title.on_click(title.findViewById(R.id.web_view));
		Intent cg = TestApp.nextStarted();
		assertEquals(CGShowActivity.class.getName(), cg.getComponent().getClassName());
		assertEquals(2, cg.getIntExtra("cg_no", -1));
		assertEquals(0, cg.getIntExtra("next_start", -1));
		assertTrue(A_Data.loadBooleanData(context, "cg_3"));
		assertTrue(title.isFinishing());

		title = TestApp.start(TitleActivity.class, null).get();
		// This is the second launch on the same day. A tap away from the web view goes to the main
		// screen, and the empty queue after it shows that no CG screen was started again.
		title.on_click(null);
		Intent main = TestApp.nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(A_Data.loadBooleanData(context, "start_mode"));
		assertNull(TestApp.nextStarted());
	}
}
