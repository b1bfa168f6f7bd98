/*
 * Maps framework lifecycle callbacks onto StatusHelper steps and the three empty hooks that
 * subclasses override. Each callback calls super before it updates the status or runs a hook, so a
 * hook sees the activity already in that state. The status rises 1, 2, 3 on the way up and falls
 * 2, 1, 0 on the way down.
 */
package com.velrinix.engine.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.velrinix.engine.ui.assist.StatusHelper;

/**
 * The engine's activity base. onCreate, onPostCreate and onDestroy are handed to the
 * onActivityCreated, onActivityPostCreated and onActivityDestroyed hooks after the framework has
 * run, and the lifecycle status is kept for the isActivity* queries.
 */
public class BaseActionBarActivity extends AppCompatActivity {

    private final StatusHelper mStatusHelper = new StatusHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Step 1 is set before onActivityCreated, so runnables waiting for step 1 have run by the
        // time the hook starts.
        mStatusHelper.onStatusChanged(1);
        onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onActivityPostCreated(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mStatusHelper.onStatusChanged(2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStatusHelper.onStatusChanged(3);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mStatusHelper.onStatusChanged(2);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStatusHelper.onStatusChanged(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Step 0 drops runnables still waiting, and isActivityDestroyed already answers true
        // inside onActivityDestroyed.
        mStatusHelper.onStatusChanged(0);
        onActivityDestroyed();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onActivityPostCreated(Bundle savedInstanceState) {
    }

    public void onActivityDestroyed() {
    }

    public boolean isActivityResumed() {
        return mStatusHelper.isResumed();
    }

    public boolean isActivityDestroyed() {
        return mStatusHelper.isDestroyed();
    }
}
