/*
 * Base activity that forwards its lifecycle to bfgManager and reports push payloads from the
 * launching and later intents to bfgPushManager. While started, it also listens for screen on/off
 * broadcasts and network connectivity changes. Both receivers are registered in onStart and
 * unregistered in onStop, so the pair stays balanced.
 */
package com.telvator.bfglib;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.telvator.bfglib.bfgPush.bfgPushManager;

public class bfgActivity extends FragmentActivity {
    private BroadcastReceiver screenReceiver;
    private bfgReachability reachabilityReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bfgManager.activityCreated(this);

        bfgPushManager.reportPush(this, getIntent().getExtras());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets later getIntent calls see this intent's extras instead
        // of the launch ones.
        setIntent(intent);

        bfgPushManager.reportPush(this, intent.getExtras());
    }

    @Override
    public void finish() {
        super.finish();

        bfgManager.activityFinished(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks this activity as the parent before resume is reported.
        bfgManager.sharedInstance().setParentViewController(this);
        bfgManager.resume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        bfgManager.pause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Relies on onStart having created both receivers; a fresh pair is built on every start.
        unregisterReceiver(screenReceiver);
        unregisterReceiver(reachabilityReceiver);

        bfgManager.stop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        bfgManager.start(this);

        // register for screen on/off notifications
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new bfgScreenReceiver();
        registerReceiver(screenReceiver, filter);

        // register for network reachability notifications
        reachabilityReceiver = bfgReachability.startMonitoringConnectivity(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reported after the default back handling has run.
        bfgManager.activityFinished(this);
    }

}
