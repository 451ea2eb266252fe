/*
 * Reports whether some installed activity can handle an intent; resolveActivity returns null when
 * none can.
 */
package lv.synelor.pf.util;

import android.content.Context;
import android.content.Intent;

public final class IntentUtil
{

	public static final boolean hasIntentResponder(Context context, Intent intent)
	{

		return context.getPackageManager().resolveActivity(intent, 0) != null;
	}
}
