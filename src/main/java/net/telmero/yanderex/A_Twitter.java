/*
 * Builds a signed Twitter client from the token pair saved through A_Data and posts a status with
 * it. doOauth returns null when setup is requested or either saved string is empty, so a null
 * result means sign-in must run first. updateStatus takes the consumer doOauth returned and
 * reports success only for HTTP 200. The class holds no state, and the consumer key and secret
 * come from string resources.
 */
package net.telmero.yanderex;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

import java.util.ArrayList;
import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

public class A_Twitter {

	public A_Twitter() {
	}

	/**
	 * 保存済みのトークンから認証済みのコンシューマーを作る
	 * @param Context context, boolean setup(trueなら認証しなおし)
	 * @return CommonsHttpOAuthConsumer 未認証ならnull
	 */
	static public CommonsHttpOAuthConsumer doOauth(Context context, boolean setup){
		String token = A_Data.loadStringData(context, "token");
		String tokenSecret = A_Data.loadStringData(context, "tokenSecret");
		// When setup is true the saved tokens are ignored, so the caller is sent back through
		// sign-in even if a token pair exists.
		if(setup || token.length() <= 0 || tokenSecret.length() <= 0){
			return null;
		}
		CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
				context.getString(R.string.twitter_consumer_key), context.getString(R.string.twitter_consumer_secret));
		// The app's own key pair and the user's saved token pair together let sign() produce
		// requests that act for that user.
		consumer.setTokenWithSecret(token, tokenSecret);
		return consumer;
	}

	/**
	 * つぶやきを投稿
	 * @param Context context, CommonsHttpOAuthConsumer consumer, String status
	 * @return boolean 投稿できたらtrue
	 */
	static public boolean updateStatus(Context context, CommonsHttpOAuthConsumer consumer, String status){
		try {
			HttpPost post = new HttpPost(context.getString(R.string.twitter_api_url) + "statuses/update.json");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("status", status));
			// UTF-8 form encoding keeps non-ASCII status text intact in the request body.
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			// The status is a form parameter, so the signature covers it.
			consumer.sign(post);
			// A new DefaultHttpClient is built for each post, so no connection or cookie state
			// carries over between calls.
			HttpResponse response = new DefaultHttpClient().execute(post);
			// Any other code, including other 2xx codes, counts as a failure.
			return response.getStatusLine().getStatusCode() == 200;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
