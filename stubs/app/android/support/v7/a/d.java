/*
 * Stand-in for the support library's activity base class, under the shortened name that
 * MainActivity extends: the framework's own Activity, with nothing added.
 */
package android.support.v7.a;

import android.app.Activity;

public class d extends Activity {
}
