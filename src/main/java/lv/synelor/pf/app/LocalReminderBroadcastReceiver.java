/*
 * Shows a return reminder. scheduleReminder sets a one-shot alarm six days ahead that broadcasts
 * to this receiver. onReceive then posts a notification with a random message from a string array;
 * tapping it opens the main screen in a fresh task.
 */
package lv.synelor.pf.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;
import java.util.Random;

import lv.synelor.pf.R;
import lv.synelor.pf.ui.main.MainActivity;

public class LocalReminderBroadcastReceiver extends BroadcastReceiver {

	public static final String LAUNCHER_LOCAL_REMINDER = LocalReminderBroadcastReceiver.class.getSimpleName();

	private static final int NOTIFICATION_ID = 1337;

	@Override
	public void onReceive(Context context, Intent intent) {
		/* Intent that opens the main screen. */
		Intent mi = new Intent(context, MainActivity.class);
		// NEW_TASK is needed because a receiver has no activity to start from; together with
		// CLEAR_TASK it empties any existing task, so the main screen opens alone.
		mi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, 0, mi, PendingIntent.FLAG_UPDATE_CURRENT);

		/* Choose message. */
		String[] messages = context.getResources().getStringArray(R.array.reminder_messages);
		Random r = new Random();
		// nextInt(length) gives 0 to length-1, e.g. 0, 1 or 2 for three messages; an empty array
		// makes nextInt throw IllegalArgumentException.
		String message = messages[r.nextInt(messages.length)];

		/* Create the notification itself. */
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();

		/* Show it. */
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id means a new reminder replaces one still showing instead of stacking.
		nm.notify(NOTIFICATION_ID, notification);
	}

	static void scheduleReminder(Context context) {
		Intent intent = new Intent(context, LocalReminderBroadcastReceiver.class);
		// The intent and request code match on every call, so each launch replaces the earlier
		// pending alarm and moves the reminder to six days after the latest launch.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		/* Schedule alarm for current day + 6 days . */
		Calendar c = Calendar.getInstance();
		// Adding to DAY_OF_YEAR rolls over the year end and keeps the current time of day, e.g.
		// Dec 28 10:00 becomes Jan 3 10:00.
		c.add(Calendar.DAY_OF_YEAR, 6);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires at wall-clock time even if the device is asleep; set is one-shot, so
		// nothing repeats unless the app starts again.
		am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
	}

}
