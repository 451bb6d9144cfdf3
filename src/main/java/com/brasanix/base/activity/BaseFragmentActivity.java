/*
 * Gives each screen that extends it a name-based resource lookup, the stored login preferences and
 * the ForumApplication object. onCreate sets all three, then runs the abstract hooks in a fixed
 * order: initData, then initViews, then initWidgetActions.
 */
package com.brasanix.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.util.MCResource;
import com.pelmevex.app118842.ForumApplication;

/** Base of the app's screens: sets up lookups, then reads data, builds views, binds actions. */
public abstract class BaseFragmentActivity extends Activity {

    protected MCResource resource;
    protected SharedPreferencesDB sharedPreferencesDB;
    protected ForumApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These fields are set before initData runs, so every hook may use them. Field
        // initializers in a subclass run before onCreate, so they would still see null.
        resource = new MCResource(this);
        sharedPreferencesDB = new SharedPreferencesDB(this);
        application = (ForumApplication) getApplication();
        initData();
        initViews();
        initWidgetActions();
    }

    protected abstract void initData();

    protected abstract void initViews();

    protected abstract void initWidgetActions();

    protected void warnMessageById(String name) {
        warnMessageByStr(resource.getString(name));
    }

    protected void warnMessageByStr(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    protected void back() {
        finish();
    }
}
