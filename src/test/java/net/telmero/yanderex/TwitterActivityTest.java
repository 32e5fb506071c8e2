/*
 * Runs the Twitter screens against a local TwitterServer on port 18765 that checks signatures with
 * the app's own consumer key and secret. A first use goes through OAuthActivity's authorize page
 * and saves the token. The tweet dialog then posts its text and plays a voice. A saved but unknown
 * token posts nothing and stays silent, and no network gives a toast and returns to the menu.
 */
package net.telmero.yanderex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import twitter.TwitterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TwitterActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private TwitterServer server;

	@Before
	public void setUp() throws Exception {
		TestApp.setUp();
		TestApp.start(TitleActivity.class);
		// Every test binds a new server to the same port, which is why tearDown must stop it. The
		// key and secret come from the app's strings, so the app's signatures check out.
		server = new TwitterServer(18765, context.getString(R.string.twitter_consumer_key),
				context.getString(R.string.twitter_consumer_secret));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** What a person does on the authorize page: types a screen name and sends the form. */
	private static String signIn(String authorizeUrl, String screenName) throws Exception {
		// Takes everything after oauth_token= (12 characters), so this relies on the token being
		// the last parameter of the authorize URL.
		String token = authorizeUrl.substring(authorizeUrl.indexOf("oauth_token=") + 12);
		HttpURLConnection form = (HttpURLConnection) new URL(authorizeUrl.substring(0, authorizeUrl.indexOf('?'))).openConnection();
		// Redirects are not followed, so the 302 and its Location can be read. That Location is
		// the app's callback carrying oauth_token and oauth_verifier, and it is handed to the web
		// view client.
		form.setInstanceFollowRedirects(false);
		form.setDoOutput(true);
		try (OutputStream out = form.getOutputStream()) {
			out.write(("oauth_token=" + token + "&screen_name=" + screenName).getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(302, form.getResponseCode());
		return form.getHeaderField("Location");
	}

	@Test
	public void signInSavesTheTokenAndTheTweetIsPostedWithAVoice() throws Exception {
		TwitterActivity twitter = TestApp.start(TwitterActivity.class);
		ShadowActivity.IntentForResult request = shadowOf(twitter).getNextStartedActivityForResult();
		assertEquals(OAuthActivity.class.getName(), request.intent.getComponent().getClassName());

		OAuthActivity oauth = TestApp.start(OAuthActivity.class, request.intent).get();
		WebView web = (WebView) ((ViewGroup) oauth.findViewById(android.R.id.content)).getChildAt(0);
		String callback = signIn(shadowOf(web).getLastLoadedUrl(), "tester");
		// The client must take over the callback URL and finish OAuthActivity with RESULT_OK. The
		// test then feeds that result to TwitterActivity by hand.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
		assertEquals(Activity.RESULT_OK, shadowOf(oauth).getResultCode());
		shadowOf(twitter).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(oauth).getResultIntent());
		assertEquals("tester", A_Data.loadStringData(context, "twitter_id"));
		// The server numbers users from 1000 in order and puts the user id before each access
		// token, so the first sign-in's token starts with 1000-.
		assertTrue(A_Data.loadStringData(context, "token").startsWith("1000-"));

		TestApp.withText(twitter.findViewById(android.R.id.content), "つぶやく").performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText text = (EditText) dialog.findViewById(R.id.twitter_edittext);
		assertTrue(text.getText().toString().endsWith("#ヤンデレ彼女X http://maker.example/app/"));
		// The ampersand checks that the status is percent-encoded the same way in the body and in
		// the signature; left unencoded, the server's form decoding would split it in two.
		text.setText("おはよう & よろしく");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.idle(16);
		assertEquals("おはよう & よろしく", server.statuses.get(0));
		assertTrue(TestApp.lastVoice().startsWith("n_tweet"));
	}

	@Test
	public void savedSignInGoesStraightToTheTweetAndARefusedTweetPlaysNoVoice() throws Exception {
		// The server knows no such token and answers 401, so the send must fail quietly, with
		// nothing stored and no voice.
		A_Data.saveStringData(context, "token", "unknown");
		A_Data.saveStringData(context, "tokenSecret", "secret");
		TwitterActivity twitter = TestApp.start(TwitterActivity.class);
		assertNull(shadowOf(twitter).getNextStartedActivityForResult());
		twitter.push_send("hello");
		assertTrue(server.statuses.isEmpty());
		assertNull(TestApp.lastVoice());
	}

	@Test
	public void withoutNetworkAToastAndBackToTheMenu() {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TestApp.start(TwitterActivity.class);
		assertEquals(context.getString(R.string.networktrouble), ShadowToast.getTextOfLatestToast());
		assertEquals(MenuActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
	}
}
