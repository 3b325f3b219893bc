/*
 * Shared groundwork for the Robolectric tests. It prepares the shadowed phone, launches
 * MainActivity from its launcher intent and drives views and dialogs. After every action it runs
 * the main looper, so that work posted there, including new dialogs, is done before a test
 * asserts. Work the app hands to other threads is waited for with await.
 */
package com.belvivio.peasyetm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The host's part for the tests: Robolectric's shadows play the phone, and the app is started from its launcher entry. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * This is the device id that every granted launch gets. The screens under test show its last
     * eight digits, "03237518".
     */
    static final String DEVICE_ID = "490154203237518";

    /**
     * Robolectric gives each test a fresh application, so granted permissions, saved files and
     * shadow state don't carry over from one test to the next.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only the permissions listed are granted, so passing none leaves both ungranted. The device
     * id may be null.
     */
    void phone(String deviceId, String... permissions) {
        shadowOf(app).grantPermissions(permissions);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
    }

    /**
     * Every call builds a new activity in the same application. Files written by an earlier launch
     * are therefore read back, which is how the tests check what gets restored. setup takes the
     * activity through create, start, resume and visible.
     */
    MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    MainActivity launchGranted() {
        phone(DEVICE_ID, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        return launch();
    }

    /**
     * This presses the positive button of the first-run notice shown at launch, which the tests
     * show opens the register screen.
     */
    MainActivity registerScreen() {
        MainActivity activity = launchGranted();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        return activity;
    }

    /**
     * The shadow delivers the fix to the listeners that are registered. idle then runs whatever
     * those listeners posted to the main thread.
     */
    void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    int locationListeners() {
        return shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().size();
    }

    /**
     * The file is read from the app's private file folder, where openFileInput and openFileOutput
     * keep their files. A file never written throws NoSuchFileException.
     */
    String saved(String file) throws IOException {
        return Files.readString(app.getFileStreamPath(file).toPath());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This polls at most 400 times, 25 ms apart, so for about 10 seconds. Each round it idles the
     * main looper, so that results posted back from network threads get handled. The final
     * assertion fails the test if the condition never became true.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The text is set directly, with no key events, and the looper is not run.
     */
    static void type(MainActivity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * findViewsWithText matches any view whose text contains the label, ignoring case. Only the
     * Buttons among the matches are clicked, and if none match, nothing happens.
     */
    static void clickText(MainActivity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                view.performClick();
            }
        }
        idle();
    }

    /**
     * This acts on the latest AlertDialog Robolectric has recorded. If no new dialog has been
     * shown, that is still an older one.
     */
    static void clickDialog(int button) {
        latestDialog().getButton(button).performClick();
        idle();
    }

    static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
