package jalmerex.nsd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class SafeReceiver extends BroadcastReceiver {

	/**
	 * Final, so subclasses implement handleReceive, and any Throwable it throws is swallowed here.
	 */
	public final void onReceive(Context context, final Intent intent) {
		try {

			handleReceive(context, intent);
		} catch (Throwable e) {

		}
	}

	public abstract void handleReceive(Context context, Intent intent);
}
