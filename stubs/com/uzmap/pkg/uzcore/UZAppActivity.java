/*
 * Stand-in of the hybrid-app host (not its code): the activity that holds the app's pages.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;

public class UZAppActivity extends Activity {
}
