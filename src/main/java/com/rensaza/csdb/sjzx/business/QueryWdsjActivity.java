package com.rensaza.csdb.sjzx.business;

import android.app.Activity;

/**
 * 我的数据. TODO: issue 9.
 */
public class QueryWdsjActivity extends Activity {
}
