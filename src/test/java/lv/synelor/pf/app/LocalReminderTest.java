/*
 * Checks the reminder that the app schedules when it starts, and the notification that its
 * receiver posts. The test reads the next scheduled alarm from the shadow AlarmManager and checks
 * its type and trigger time. It then hands the alarm's saved intent straight to the receiver and
 * inspects the notification posted under id 1337.
 */
package lv.synelor.pf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import lv.synelor.pf.R;
import lv.synelor.pf.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LocalReminderTest {

    /** Job 20: the start sets the alarm six days ahead; when it fires a reminder is posted. */
    @Test
    public void startSchedulesReminderThatPostsNotification() {
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm must already be set by the app's start, because nothing in this test schedules
        // it.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Allows two hours on either side of six days: a trigger at now plus six days passes, and
        // one at now plus six days and three hours fails.
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(ahead > TimeUnit.DAYS.toMillis(6) - TimeUnit.HOURS.toMillis(2)
                && ahead <= TimeUnit.DAYS.toMillis(6) + TimeUnit.HOURS.toMillis(2));
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LocalReminderBroadcastReceiver.class.getName(), fired.getComponent().getClassName());

        // Delivers the alarm's saved intent to a new receiver directly, as the alarm would when it
        // fires.
        new LocalReminderBroadcastReceiver().onReceive(app, fired);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(1337);
        String text = String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        // Which message is posted isn't fixed, so the test only checks that it is one of
        // reminder_messages, and the text doubles as the failure message.
        assertTrue(text, Arrays.asList(app.getResources().getStringArray(R.array.reminder_messages)).contains(text));
        assertEquals(app.getString(R.string.app_name),
                String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // Tapping the notification has to open MainActivity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }
}
