package com.qihoo.srautosdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the scene service's daily alarms (23:30 and 0:30, set by QSRAutoService) and starts the
 * service for an alarm-driven run: it takes a step reading around the day's change and, unless steps
 * or the repeating alarm keep it, stops again.
 */
public class QAlarmManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, QSRAutoService.class);
        service.putExtra(QSRAutoService.ALARM_SETUP, true);
        context.startService(service);
    }
}
