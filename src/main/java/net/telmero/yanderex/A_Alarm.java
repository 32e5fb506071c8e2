/*
 * Schedules and cancels a daily repeating wake-up alarm that starts TimerAlarmService at the hour
 * and minute stored under "alarm_time" as "H:M" text. timer_set and cancel_alarm build the same
 * service PendingIntent with request code 99. So cancel_alarm removes what timer_set registered,
 * and calling timer_set again replaces the earlier alarm instead of adding a second one.
 */
package net.telmero.yanderex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class A_Alarm {

	public A_Alarm() {
	}
	
    /**
     * アラームセット
     * @param Context context
     * @return void
     */
    public static void timer_set (Context context)
    {
    	AlarmManager alarmManager = (AlarmManager) context
				 .getSystemService (Context.ALARM_SERVICE);
		 Calendar calendar_alarm = Calendar.getInstance();
		 // calendaralarmに現在時刻を設定
		 calendar_alarm.setTimeInMillis (System.currentTimeMillis());
		 // An unset key loads as "", and splitting that gives a one-element array holding "", so
		 // the length check below skips scheduling entirely.
		 String alarm_time = A_Data.loadStringData(context, "alarm_time");
		 String[] time_split = alarm_time.split(":");
		 // Only the hour part is checked; "7:30" gives hour 7 and minute 30.
		 if(time_split[0].trim().length() >= 1){
					int hour = Integer.parseInt(time_split[0]);
					int min = Integer.parseInt (time_split[1]);
					calendar_alarm.set (Calendar.HOUR_OF_DAY, hour);
					calendar_alarm.set (Calendar.MINUTE, min);
					// calendaralarmに秒を設定
					calendar_alarm.set (Calendar.SECOND, 0);
					// calendaralarmにミリ秒を設定
					calendar_alarm.set (Calendar.MILLISECOND, 0);
					// もしカレンダーから取得して保存した時間がすでに過ぎていたら次の日とする
					if (calendar_alarm.getTimeInMillis() < System.currentTimeMillis()) {
						// At 08:00 a stored "7:30" is already past, so the first trigger is 07:30
						// tomorrow, and then once every INTERVAL_DAY.
						calendar_alarm.add (Calendar.DAY_OF_MONTH, 1);
					}
					Intent intent = new Intent (context, TimerAlarmService.class);
					// The component plus request code 99 identify this PendingIntent, and
					// FLAG_UPDATE_CURRENT reuses it rather than creating another.
					PendingIntent pending_intent = PendingIntent.getService (context, 99, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
	
					// アラームをセットします
					// 繰り返しを行う場合はsetRepeating 一回のみはset メソッドを指定します
					// 第一引数にアラームの種類(RTC_WAKEUPは実時間基準でスリープ中も端末を起こす)
					// , 第二引数にアラームの開始時間(UNIX時間), 第三引数に間隔, 第四引数にintentを指定します
					long interval = AlarmManager.INTERVAL_DAY;
					alarmManager.setRepeating (AlarmManager.RTC_WAKEUP, calendar_alarm.getTimeInMillis(),
							interval, pending_intent);

		 }

    }
	
    /**
     * アラームキャンセル
     * @param Context context
     * @return void
     */
    public static void cancel_alarm (Context context)
    {
    	AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	Intent intent = new Intent(context, TimerAlarmService.class);
		// This must match timer_set's intent and request code, or cancel would not find the
		// registered alarm.
		PendingIntent pending_intent = PendingIntent.getService (context, 99, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pending_intent);
    }

}
