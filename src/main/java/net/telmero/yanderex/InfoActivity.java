/*
 * Shows app details: the version name from the package manager and the saved first date, last date
 * and wake count. It can also open one of three fixed pages in an embedded WebView with a toolbar.
 * Both start hidden. on_click_web_open shows them and loads the page chosen by the tapped view's
 * tag, and close_web hides them again. The activity finishes whenever it stops.
 */
package net.telmero.yanderex;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InfoActivity extends BaseActivity {
	private WebView webView = null;
	RelativeLayout bar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_layout);

		ImageView back = (ImageView) findViewById(R.id.back);
		// Shifts the back image sideways by the shared margin from MainActivity.
		back.scrollBy(MainActivity.g_margin, 0);

		webView = (WebView) findViewById(R.id.web_view);
		webView.setVisibility(View.GONE);

		bar = (RelativeLayout) findViewById(R.id.toolbar);
		bar.setVisibility(View.GONE);

		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TextView version = (TextView) findViewById(R.id.version);
		TextView first_date = (TextView) findViewById(R.id.first_date);
		TextView last_date = (TextView) findViewById(R.id.last_date);
		TextView wake_count = (TextView) findViewById(R.id.wake_count);
		version.setText(this.getString(R.string.version) + packageInfo.versionName);
		first_date.setText(this.getString(R.string.first_date) + A_Data.loadStringData(this, "first_date"));
		last_date.setText(this.getString(R.string.last_date) + A_Data.loadStringData(this, "last_date"));
		wake_count.setText(this.getString(R.string.wake_count) + A_Data.loadIntData(this, "wake_count"));
	}

	public void on_click_menu_return(View v) {
		Intent intent = new Intent(InfoActivity.this, MenuActivity.class);
		startActivity(intent);
		finish();
	}

	public void on_click_web_open(View v) {

		// While a page is showing, further open taps are ignored.
		if (webView.getVisibility() != View.VISIBLE) {
			String url = null;
			// The tag must be a numeric string; 0, 1 and 2 pick a page.
			int no = Integer.parseInt((String) v.getTag());
			switch (no) {
			case 0:
				url = "http://site-one.example/";
				break;

			case 1:
				url = "http://site-two.example/";
				break;

			case 2:
				url = "http://site-three.example/";
				break;
			}

			A_Anime.view_appear(webView, 1000);
			webView.setVisibility(View.VISIBLE);
			webView.clearView();
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			// Returning false keeps link navigation inside this WebView rather than passing it to
			// another app.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return false;
				}
			});

			webView.loadUrl(url);

			bar.setVisibility(View.VISIBLE);

			A_Anime.view_appear(bar, 1000);

			Button close_btn = (Button) findViewById(R.id.close_web);
			// close_web disables this button, so it is enabled again on each opening.
			close_btn.setClickable(true);

		}
	}

	public void close_web(View v) {
		// Disables the close button so it fires once per opening.
		v.setClickable(false);
		A_Anime.view_gone(webView);
		A_Anime.view_gone(bar);

		webView.setVisibility(View.GONE);
		bar.setVisibility(View.GONE);

	}

	public void go_back(View v) {
		// Moves through the WebView's own page history; go_forward does the same in the other
		// direction.
		webView.goBack();
	}

	public void go_forward(View v) {
		webView.goForward();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Finishing on stop means a later visit recreates the screen and reloads the saved values.
		finish();
	}
}
