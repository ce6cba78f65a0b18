package com.rensaza.csdb.sjzx.business;

import android.app.Activity;

/**
 * 更多. TODO: issue 5.
 */
public class MoreActivity extends Activity {
}
