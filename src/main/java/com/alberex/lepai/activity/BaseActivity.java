package com.alberex.lepai.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

import com.alberex.lepai.ApiClient;

/**
 * Every screen of the app shows the action bar with its up arrow and talks to the server through
 * the one ApiClient.
 */
public class BaseActivity extends Activity {

    protected ActionBar actionBar;
    protected ApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        client = ApiClient.getInstance();
    }
}
