package com.android.electric;

import android.app.Activity;

/**
 * The activity that the login and station detail screens extend.
 */
public class BaseActivity extends Activity {
}
