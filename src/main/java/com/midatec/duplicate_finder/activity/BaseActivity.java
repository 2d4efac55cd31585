package com.midatec.duplicate_finder.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens. preferences are the default shared preferences, the same ones that
 * StoragePrefs reads.
 */
public class BaseActivity extends AppCompatActivity
{
    protected SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Shows the up button, which leads back to the previous screen.
     **/
    protected void configureActionBar(ActionBar actionBar)
    {
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Called on the UI thread when a background task has finished; message names the task, such
     * as "delete". Screens that start such tasks react to it.
     **/
    public void onStatusMessage(String message)
    {
    }
}
