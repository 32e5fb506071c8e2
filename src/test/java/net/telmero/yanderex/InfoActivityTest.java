/*
 * Tests the info screen. Saved first_date, last_date and wake_count values appear behind fixed
 * Japanese labels. A single WebView stays hidden until a page link is pressed. A link shows the
 * WebView and the toolbar and loads that page. The close button hides both, and the next link
 * reuses the same WebView.
 */
package net.telmero.yanderex;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

	/**
	 * Reads the text of the TextView with the given id as a plain string.
	 */
	private static String text(InfoActivity info, int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	@Test
	public void showsVersionDatesAndWakeCountAndOpensAndClosesPages() {
		Context context = RuntimeEnvironment.getApplication();
		TestApp.setUp();
		A_Data.saveStringData(context, "first_date", "2026/01/02 03:04");
		A_Data.saveStringData(context, "last_date", "2026/12/16 07:00");
		A_Data.saveIntData(context, "wake_count", 12);
		InfoActivity info = TestApp.start(InfoActivity.class);
		assertEquals("バージョン：1.0", text(info, R.id.version));
		assertEquals("初回起動：2026/01/02 03:04", text(info, R.id.first_date));
		assertEquals("最終起動：2026/12/16 07:00", text(info, R.id.last_date));
		assertEquals("起動回数：12", text(info, R.id.wake_count));

		WebView web = (WebView) info.findViewById(R.id.web_view);
		assertEquals(View.GONE, web.getVisibility());
		// TestApp.withText finds the view whose text is "ページ2" under the content root, and it is
		// clicked as a user would.
		TestApp.withText(info.findViewById(android.R.id.content), "ページ2").performClick();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.toolbar).getVisibility());
		assertEquals("http://site-two.example/", shadowOf(web).getLastLoadedUrl());

		// Closing hides the WebView and the toolbar together.
		info.findViewById(R.id.close_web).performClick();
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.toolbar).getVisibility());
		TestApp.withText(info.findViewById(android.R.id.content), "ページ3").performClick();
		// After closing, another link loads its own URL into the same WebView.
		assertEquals("http://site-three.example/", shadowOf(web).getLastLoadedUrl());
	}
}
