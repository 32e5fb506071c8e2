/*
 * On each start request, checks that the stored alarm_enable flag is set and that the current time
 * is within a minute of the stored "HH:mm" alarm_time. If both hold, it sets start_alarm and
 * launches TitleActivity in a new task. If the time is off by more than a minute, check_past_time
 * shows a toast and posts a notification that opens TitleActivity. The service then stops itself.
 */
package net.telmero.yanderex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import java.util.Calendar;

public class TimerAlarmService extends Service {

	final int notifi_no = 99;
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused, so the service works only through start requests.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		//ここにアラームイベントについての処理を実行
		boolean alarm_enable = A_Data.loadBooleanData(this, "alarm_enable");
		if(alarm_enable && check_past_time()){
			Intent timer_intent = new Intent(getApplicationContext(), TitleActivity.class);
			A_Data.saveBooleanData(this, "start_alarm", true);
			// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a service context.
			timer_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(timer_intent);
		}
		// stopSelf runs on every path, so the service does not remain running between alarms.
		stopSelf();
	}
	
	private boolean check_past_time(){
		Calendar calendar_alarm = Calendar.getInstance();
		Calendar default_calendar = Calendar.getInstance();

		calendar_alarm.setTimeInMillis(System.currentTimeMillis());
		default_calendar.setTimeInMillis(System.currentTimeMillis());
		String[] time_split = A_Data.loadStringData(this, "alarm_time").split(":");
		if(time_split.length < 1) return false;
		int hour = Integer.parseInt(time_split[0]);
		int min = Integer.parseInt(time_split[1]);
		// The target is today at the stored hour and minute with zero seconds. With "07:30"
		// stored, a check at 07:30:40 differs by 40000 ms and passes, while one at 07:32 differs
		// by 120000 ms and fails. A target just before midnight checked just after midnight
		// differs by nearly a day and fails.
		calendar_alarm.set(Calendar.HOUR_OF_DAY, hour);
		calendar_alarm.set(Calendar.MINUTE, min);
		calendar_alarm.set(Calendar.SECOND, 0);
		calendar_alarm.set(Calendar.MILLISECOND, 0);
		//前後1分以内ならアラーム時刻とみなす
		if(Math.abs(calendar_alarm.getTimeInMillis() - default_calendar.getTimeInMillis()) > 60000){
			Toast.makeText(this, getText(R.string.alarm_error), Toast.LENGTH_LONG).show();
			//ステータスバーから起動するように
			NotificationManager notificationManager = (NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);
		       //第3引数：通知時刻、第2引数：ステータスバーに表示される通知のメッセージ、第1引数：ステータスバーのアイコン
		       Notification notification = new Notification(R.drawable.icon, getText(R.string.alarm_error), System.currentTimeMillis());
				Intent intent = new Intent(this, TitleActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The notification id is always R.string.app_name, so each repeated miss replaces
				// the previous notification.
				PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 99, intent, 0);
		       //第3引数：プルダウンを開いた際に表示される内容
		       notification.setLatestEventInfo(getApplicationContext(), getText(R.string.app_name), getText(R.string.alarm_error), contentIntent);
		       notificationManager.notify(R.string.app_name, notification); 
			return false;
		}
		return true;
	}
}
