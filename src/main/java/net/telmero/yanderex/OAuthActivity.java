/*
 * The launching intent must carry consumer_key, consumer_secret and callback extras. onCreate and
 * finish_oauth share g_consumer and g_provider, and the same consumer must be used in both,
 * because signpost keeps the request token inside it and swaps in the access token later. The
 * steps run in a fixed order: fetch the request token and load the returned authorize URL, wait
 * for the WebView to reach the callback, then exchange the verifier. The caller gets RESULT_OK
 * with four extras, or RESULT_CANCELED if either network step throws.
 */
package net.telmero.yanderex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import oauth.signpost.OAuth;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.http.HttpParameters;

/**
 * Twitter sign-in (OAuth 1.0a). It gets a request token, shows the authorize page in a WebView,
 * catches the callback URL and exchanges the verifier for an access token, which it answers to
 * the caller as TwitterActivity's extras.
 */
public class OAuthActivity extends BaseActivity {
	private CommonsHttpOAuthConsumer g_consumer;
	private CommonsHttpOAuthProvider g_provider;
	private String g_callback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Holds the request token once retrieveRequestToken returns, and the access token after
		// finish_oauth.
		g_consumer = new CommonsHttpOAuthConsumer(extras.getString("consumer_key"), extras.getString("consumer_secret"));
		g_callback = extras.getString("callback");
		String api_url = getString(R.string.twitter_api_url);
		g_provider = new CommonsHttpOAuthProvider(api_url + "oauth/request_token", api_url + "oauth/access_token",
				api_url + "oauth/authorize");

		WebView webView = new WebView(this);
		setContentView(webView);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				//コールバックURLに来たら認証完了
				if(url.startsWith(g_callback)){
					// Returning true keeps the WebView from loading the callback address itself;
					// the activity finishes instead.
					finish_oauth(Uri.parse(url));
					return true;
				}
				return false;
			}
		});
		try {
			// retrieveRequestToken stores the request token in g_consumer and returns the
			// authorize URL, which carries that token.
			webView.loadUrl(g_provider.retrieveRequestToken(g_consumer, g_callback));
		} catch (Exception e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void finish_oauth(Uri uri){
		try {
			// The verifier comes from the callback's query string; after this call g_consumer
			// holds the access token, which is why getToken is read next.
			g_provider.retrieveAccessToken(g_consumer, uri.getQueryParameter(OAuth.OAUTH_VERIFIER));
			// screen_name and user_id are not kept by the consumer, so they are read from the
			// access-token response parameters.
			HttpParameters params = g_provider.getResponseParameters();
			Intent data = new Intent();
			data.putExtra(TwitterActivity.TOKEN, g_consumer.getToken());
			data.putExtra(TwitterActivity.TOKEN_SECRET, g_consumer.getTokenSecret());
			data.putExtra(TwitterActivity.SCREEN_NAME, params.getFirst("screen_name"));
			data.putExtra(TwitterActivity.USER_ID, params.getFirst("user_id"));
			setResult(RESULT_OK, data);
		} catch (Exception e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}
		// The activity closes whether or not the exchange worked, so the caller always gets a
		// result.
		finish();
	}
}
