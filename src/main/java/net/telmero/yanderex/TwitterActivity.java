/*
 * Posts a tweet from a pre-filled dialog, running OAuth authorisation first when needed. onCreate
 * asks A_Twitter.doOauth for a consumer; when that returns null, doOauth(true) starts
 * OAuthActivity for a result under REQUEST. onActivityResult stores the returned token, secret and
 * screen name, retries A_Twitter.doOauth and shows the tweet layout, or on cancel goes back to
 * MenuActivity. g_consumer, set in onCreate and onActivityResult, is the consumer push_send passes
 * to A_Twitter.updateStatus, and a successful post plays a voice picked from the plist's
 * twitter_voice_list.
 */
package net.telmero.yanderex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Map;
import java.util.Random;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

public class TwitterActivity extends BaseActivity {
    private CommonsHttpOAuthConsumer g_consumer;
    private WebView webView = null;
    RelativeLayout bar=null;
    
    //====Twitterの認証でつかう定数====
    public static final int REQUEST = 999;
    /**
     * Extra keys read from the OAuthActivity result, which must put its values under these same
     * names.
     */
    public static final String TOKEN= "token";
    public static final String TOKEN_SECRET  = "token_secret";
    public static final String SCREEN_NAME = "screen_name";
    public static final String USER_ID = "user_id";
    //====

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //レイアウト
        setContentView(R.layout.no_view);
        
        //このアプリの認証済みか確認
        g_consumer = A_Twitter.doOauth(this,false);
        if(g_consumer == null){
            //認証セッィングに
            doOauth(true);
        }else{ //認証すみだった
        	// The margin is worked out from the sizes stored in MainActivity; for example, an
        	// x_margin of -20 gives 20 > 16 and picks twitter_layout540.
        	int x_margin = A_Util.get_x_margin(MainActivity.g_width,MainActivity.g_height);
        	if(-x_margin>16){
                setContentView(R.layout.twitter_layout540);
        	}else{
            	setContentView(R.layout.twitter_layout);
        	}
        }
    }
    
    public void on_click_tweet(View v){
        show_dialog("");
    }
    
    private void show_dialog(String msg){
    	//カスタムレイアウトのイメージ
    	LayoutInflater factory = LayoutInflater.from(this);
    	View inputView = factory.inflate(R.layout.twitter_dialog_edit, null);
    	final EditText edit_text = (EditText) inputView.findViewById(R.id.twitter_edittext);
    	String[] tweet_template = getResources().getStringArray(R.array.twitter_string);
    	Random rnd = new Random(); 
        // nextInt(length) gives 0 to length-1, so any template can be picked, and an empty
        // twitter_string array would throw.
        int count = rnd.nextInt(tweet_template.length);
    	// The draft is template, space, tweet_cm, space, tweet_url, and the user can edit it
    	// before sending.
    	edit_text.setText(tweet_template[count]+" "+getString(R.string.tweet_cm)+" "+getString(R.string.tweet_url));

    	// Because the dialog is not cancelable, only Send or Cancel closes it.
    	AlertDialog alertDialog = new AlertDialog.Builder(this)
    	        .setIcon(R.drawable.icon)
    	        .setTitle(R.string.twitter_title)
    	        .setView(inputView)
    	        .setCancelable(false)
    			
    	        .setPositiveButton(R.string.send, new DialogInterface.OnClickListener(){
    				@Override
    				public void onClick(DialogInterface dialog, int whichButton) {
    						dialog.dismiss();
    						// Surrounding whitespace is trimmed, and an empty result is still
    						// passed to push_send.
    						String str = edit_text.getText().toString().trim();
    						push_send(str);
    				}
    			})
    			.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener(){
    				 @Override
    				 public void onClick(DialogInterface dialog, int whichButton) {
    					 dialog.dismiss();
    				 }
    			}).create();
    	alertDialog.show();
    }
    
    public void push_send(String text){
    	// The voice is played only when the status update reports success.
    	boolean flg = A_Twitter.updateStatus(this,g_consumer,text);
        if(flg){
        	Map<String,Object> root_dic = A_Plist.read_plist(this,"voicecollection.plist");
        	Map<String,String> voice_dic = MainActivity.choice_voice_list(this,root_dic,"twitter_voice_list",0);
    		// The chosen voice name is lower-cased before it is passed to speak_voice.
    		String voice_str = voice_dic.get("voice").toLowerCase();
    		speak_voice(voice_str);
        }
    }

    public void on_click_menu_return(View v){
        Intent intent = new Intent(this,MenuActivity.class);
        startActivity(intent);
        finish();
    }

    private void doOauth(boolean setup){
		try {
			// These keys match those written in onActivityResult, so a stored pair skips
			// authorisation unless setup is true.
			String token = A_Data.loadStringData(this,"token");
			String tokenSecret = A_Data.loadStringData(this,"tokenSecret");
			// onCreate always passes true here, so it always reaches the authorisation branch.
			if(setup || ((token.length() <= 0) || (tokenSecret.length() <=0))){ //まだ認証してない(or設定しなおしの場) -> 認証処理
				//認証処理
				//先に網状態を取得しておく
				ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				// A null active network means no connection, so the user gets a toast and is sent
				// back to the menu instead of starting OAuthActivity.
				if(info != null){ //繋がってた
					Intent intent = new Intent(this, OAuthActivity.class);
					// The consumer key, secret and callback come from string resources and are
					// handed to OAuthActivity as extras.
					intent.putExtra("consumer_key",  getString(R.string.twitter_consumer_key));
					intent.putExtra("consumer_secret",  getString(R.string.twitter_consumer_secret));
					intent.putExtra("callback", getString(R.string.twitter_callback));
					startActivityForResult(intent, REQUEST); //REQUESTコードわすれずにな
				} else {
					//ネットワークトラブル
					Toast toast = Toast.makeText(this, R.string.networktrouble, Toast.LENGTH_LONG);
					toast.show();
					//メニューに戻る
					on_click_menu_return(null);
				}
				//結果を受け取ったタイミングで処理を書く
			}else{ //認証ずみだった
				Log.v("Comment", "認証済みだよ");
				//ここではgConsumerは空のまま
				
			}
		} catch (Exception e) {
			// Any exception from this flow is shown only as a toast of its message.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only results for REQUEST are handled; the 888 request from on_click_web_open and any result
	 * code other than OK or CANCELED fall through with no effect.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	//自分が投げたIntentかどうか調べてる、他のIntentと混合しないため
		if(requestCode == REQUEST){
			//OAuthActivityからちゃんと帰ってきたかどうかを確かめる
			if(resultCode == RESULT_OK){
				//トークン情報を保存
				String token = data.getStringExtra(TOKEN);
				String token_secret = data.getStringExtra(TOKEN_SECRET);
				String twitter_id = data.getStringExtra(SCREEN_NAME);
				A_Data.saveStringData(this, "token", token);
				A_Data.saveStringData(this, "tokenSecret", token_secret);
				A_Data.saveStringData(this, "twitter_id", twitter_id);

				// The tokens are saved before retrying, and the tweet layout is set only if a
				// consumer is now available.
				g_consumer = A_Twitter.doOauth(this,false);
				if(g_consumer != null){
					setContentView(R.layout.twitter_layout);
				}
			}
			else if(resultCode == RESULT_CANCELED){ //キャンセルされた
				//メニューに戻る
				on_click_menu_return(null);
			}
		}
	}
	
	public void on_click_web_open(View v) {
	    // The twitter_yuna string resource is opened in an external viewer.
	    Uri uri = Uri.parse(getString(R.string.twitter_yuna));
	    Intent i = new Intent(Intent.ACTION_VIEW, uri);
	    startActivityForResult(i, 888);
	}
	
	public void close_web(View v){
		//何度もタッチ禁止して安定動作
		v.setClickable(false);
		
		A_Anime.view_gone(webView);
		A_Anime.view_gone(bar);
		
		webView.setVisibility(View.GONE);
		bar.setVisibility(View.GONE);
	}
	
	public void go_back(View v){
		webView.goBack();
	}

	public void go_forward(View v){
		webView.goForward();
	}
}
