/*
 * Tracks the device battery in the shared DeviceState singleton. registerBatteryReceiver registers
 * an instance for battery-change broadcasts on a separate thread. Each broadcast then writes the
 * charge level through setVersion and a charging flag through setBatchState.
 */
package com.alvotra.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;

class BatteryReceiver extends BroadcastReceiver {
    public BatteryReceiver() {
    }

    static void registerBatteryReceiver(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
                BatteryReceiver receiver = new BatteryReceiver();
                // The battery-change broadcast is sticky, so registering delivers the current
                // state at once as well as later changes.
                context.registerReceiver(receiver, filter);
            }
        }).start();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A fixed value is written first so it stays in place when the extras are missing and the
        // level read below throws.
        DeviceState.getInstance().setVersion(1295);

        try {
            Bundle bundle = intent.getExtras();
            int level = bundle.getInt("level");
            DeviceState.getInstance().setVersion(level);
        } catch (Exception ignored) {
        }

        try {
            // A missing status gives -1, which matches neither charging constant and so yields
            // OFF; only an exception yields NONE.
            int status = intent.getIntExtra("status", -1);
            if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
                DeviceState.getInstance().setBatchState(DeviceState.ActiveState.ON);
            } else {
                DeviceState.getInstance().setBatchState(DeviceState.ActiveState.OFF);
            }
        } catch (Exception e) {
            DeviceState.getInstance().setBatchState(DeviceState.ActiveState.NONE);
        }

    }
}
