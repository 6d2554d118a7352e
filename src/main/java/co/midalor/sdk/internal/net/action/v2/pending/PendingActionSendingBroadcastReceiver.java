/*
 * Starts the pending-action sending service on every broadcast, ignoring the intent's contents;
 * the service then decides whether to send or stop.
 */
package co.midalor.sdk.internal.net.action.v2.pending;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PendingActionSendingBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

        Intent startIntent = new Intent(context, PendingActionsSendingService.class);
        context.startService(startIntent);

	}

}
