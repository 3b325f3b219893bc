/*
 * Stand-in for the support library's activity helper, under the shortened name that MainActivity
 * calls. Like the library's, it extends the context helper, whose a(Context, String) is the
 * permission check; the rationale question and the permission request are handed on to the framework.
 */
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.a.a_2;

public class a extends a_2 {

    public static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
