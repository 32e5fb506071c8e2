/*
 * Shows one CG picked by index from the eventlist array in voicecollection.plist and plays its
 * voice on tap. When the voice ends it opens MainActivity or CGActivity, depending on the
 * next_start extra.
 */
package net.telmero.yanderex;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Map;

public class CGShowActivity extends BaseActivity{

    /**
     * 0 leads to MainActivity after the voice, 1 to CGActivity.
     */
    private int g_exit_for = 0;
    private String g_voice_name = "";
    private boolean g_now_playing = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cg_show_layout);
		
		Bundle extras = getIntent().getExtras();
		// Both extras are read from the starting intent; CGActivity supplies next_start 1 and a
		// 0-based cg_no.
		g_exit_for = extras.getInt("next_start");
		int cg_no = extras.getInt("cg_no");
		
		ArrayList event_list = A_Plist.getArray(A_Plist.read_plist(this, "voicecollection.plist"), "eventlist");
		// Each eventlist entry is a map whose "voice" and "image" values name the clip and the
		// drawable.
		Map event = (Map)event_list.get(cg_no); 
		g_voice_name = (String)event.get("voice");
		
		ImageView img = (ImageView)findViewById(R.id.cg_mode_image);
    	img.setImageResource(getResources().getIdentifier((String)event.get("image"), "drawable" , getPackageName()));
    	
	}

	public void on_click(View v){
		// Taps while a clip plays are ignored, so the clip cannot be restarted midway.
		if(!g_now_playing){
	    	g_now_playing = true;
	    	speak_voice(g_voice_name);
		}
	}

    @Override
	public void onCompletion(MediaPlayer mp) {
    	// super stops the player before this screen moves on.
    	super.onCompletion(mp);
    	g_now_playing = false;
    	Intent intent = null;
    	switch(g_exit_for){
        case 0:
        	//再生が終了したらメインへ遷移
        	intent = new Intent(this, MainActivity.class);
        	break;
        case 1:
        	intent = new Intent(this, CGActivity.class);
        	break;
    	default:
    	}
		startActivity(intent);
		finish();
    }

}
