/*
 * Plain Activity subclass that adds nothing, so anything extending it behaves exactly like
 * Activity.
 */
package cn.com.daldenia.test;

import android.app.Activity;

public class BaseActivity extends Activity {
}
