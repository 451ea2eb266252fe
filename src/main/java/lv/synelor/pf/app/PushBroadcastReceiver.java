/*
 * Replaces the push library's default push-open handling: opening any push starts the main screen
 * in a new task that clears the existing one, whatever the push carries.
 */
package lv.synelor.pf.app;

import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;

import lv.synelor.pf.ui.main.MainActivity;

public class PushBroadcastReceiver extends ParsePushBroadcastReceiver {

	private static final String LOGTAG = PushBroadcastReceiver.class.getSimpleName();

	@Override
	public void onPushOpen(Context context, Intent intent) {
		Intent i = new Intent(context, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(i);
	}

}
