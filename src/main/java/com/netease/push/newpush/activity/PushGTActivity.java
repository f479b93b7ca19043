/*
 * An invisible pass-through activity: it finishes in onCreate, so starting it brings nothing to
 * the screen.
 */
package com.netease.push.newpush.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity handed to GeTui for its own launches; it shows nothing and finishes at once.
 */
public class PushGTActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
