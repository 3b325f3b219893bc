/*
 * Checks the screens and choices that need no server: the launch, the order of permission
 * requests, the first-run notice, the shown id, the language switch, the buttons of the
 * configuration, tone and position dialogs, and the sending checkbox. Several tests launch more
 * than once in the same test, to show what a fresh activity restores from its saved files.
 */
package com.belvivio.peasyetm;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ScreensTest extends AppTest {

    @Test
    public void startOpensTheEnglishMainScreenBound() {
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        // The banner's background is set only after an ad request has been loaded, so a non-null
        // background shows the load was made.
        MainActivity activity = launchGranted();
        assertEquals("LOGIN", text(activity, R.id.btn3));
        assertNotNull(activity.findViewById(R.id.adView).getBackground());
        assertEquals("To use it for the first time", title(latestDialog()));
        click(activity, R.id.btn1);
        assertEquals("CONFIGURATION", title(latestDialog()));
    }

    @Test
    public void startAsksLocationThenPhoneStateOnceLocationIsGranted() {
        // No permission list is given, so location and phone state both start ungranted.
        phone(DEVICE_ID);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        MainActivity activity = launch();
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(message(latestDialog()).contains("IMEI"));

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, false);
        // Robolectric doesn't answer permission requests by itself, so results are handed to the
        // activity by hand, with request code 101. After a denial the activity asks for location
        // again and registers no location listener.
        activity.onRequestPermissionsResult(101, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, locationListeners());
        // The grant is recorded before the result is delivered, so any permission check the
        // activity makes while handling it sees the permission as granted.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(101, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(new String[]{READ_PHONE_STATE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(1, locationListeners());
    }

    @Test
    public void firstRunNoticeOpensRegisterScreenAndOkHidesItForGood() throws Exception {
        MainActivity activity = registerScreen();
        // The register screen shows the last eight digits of the device id.
        assertEquals("ID:03237518", text(activity, R.id.textView2));

        launch();
        AlertDialog notice = latestDialog();
        assertEquals("To use it for the first time", title(notice));
        // The negative button stores "YANOMA" in nuevains.txt. After that a launch shows no new
        // notice, so the latest dialog is still the same object.
        clickDialog(BUTTON_NEGATIVE);
        assertEquals("YANOMA", saved("nuevains.txt"));
        launch();
        assertSame(notice, latestDialog());
    }

    @Test
    public void registerScreenShowsAnIdWhenTheDeviceIdIsMissingOrRefused() {
        // Both halves fall back to the secure Android id. The first has a null device id, and the
        // second has the read-phone-state check in the shadowed TelephonyManager turned off. In
        // both cases the screen shows "ID:d682e549".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        phone(null, ACCESS_FINE_LOCATION, READ_PHONE_STATE);
        MainActivity activity = launch();
        clickDialog(BUTTON_POSITIVE);
        assertEquals("ID:d682e549", text(activity, R.id.textView2));

        phone(DEVICE_ID);
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        activity = launch();
        clickDialog(BUTTON_POSITIVE);
        assertEquals("ID:d682e549", text(activity, R.id.textView2));
    }

    @Test
    public void languageButtonSwitchesScreensAndTheChoiceIsRestored() throws Exception {
        MainActivity activity = launchGranted();
        // Switching the language keeps a single location listener, so a switch doesn't register a
        // second one. The choice is saved as ID02 for Spanish and ID01 for English.
        click(activity, R.id.btn4);
        assertEquals("ENTRAR", text(activity, R.id.btn3));
        assertEquals(1, locationListeners());
        assertEquals("ID02", saved("idio.txt"));

        // A fresh launch reads idio.txt and opens in Spanish, including the configuration dialog's
        // title.
        MainActivity next = launch();
        assertEquals("ENTRAR", text(next, R.id.btn3));
        click(next, R.id.btn1);
        assertEquals("CONFIGURACION", title(latestDialog()));
        click(next, R.id.btn4);
        assertEquals("LOGIN", text(next, R.id.btn3));
        assertEquals("ID01", saved("idio.txt"));
    }

    @Test
    public void configurationDialogOpensStorePage() {
        MainActivity activity = launchGranted();
        click(activity, R.id.btn1);
        clickDialog(BUTTON_POSITIVE);
        // getNextStartedActivity takes the oldest started intent that hasn't been read yet, so
        // each check sees the intent from the click just made.
        assertEquals("https://play.google.com/store/apps/details?id=com.belvivio.measyetm",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void positionTestIsInvalidUntilALocationArrives() {
        MainActivity activity = launchGranted();
        click(activity, R.id.btn1);
        // The negative button of the configuration dialog opens the position test dialog, and that
        // dialog's positive button opens the location settings.
        clickDialog(BUTTON_NEGATIVE);
        assertEquals("POSITION SENSOR", title(latestDialog()));
        assertTrue(message(latestDialog()).contains("POSITION INVALID"));
        clickDialog(BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        locate(19.4326, -99.1332);
        click(activity, R.id.btn1);
        clickDialog(BUTTON_NEGATIVE);
        // After a fix the message ends with the coordinates and VALID. Note the space before the
        // line break after the latitude.
        assertTrue(message(latestDialog()).endsWith("LAT: 19.4326 \nLON: -99.1332\nPOSITION VALID"));
    }

    @Test
    public void registerScreenPositionTestUpdatesItsText() {
        MainActivity activity = registerScreen();
        // On the register screen the position test writes its result into txt3 rather than showing
        // a dialog.
        click(activity, R.id.btn2);
        assertEquals("Position: SETUP GPS", text(activity, R.id.txt3));
        locate(19.4326, -99.1332);
        click(activity, R.id.btn2);
        assertEquals("Position: Ready to track!", text(activity, R.id.txt3));
    }

    @Test
    public void helpEmailCarriesSupportAddressAndImei() {
        MainActivity activity = launchGranted();
        click(activity, R.id.btn1);
        // The neutral button sends a chooser that wraps the email intent. The intent inside is
        // read from EXTRA_INTENT.
        clickDialog(BUTTON_NEUTRAL);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@tracker.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Help EasyTrackMe ETM", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Data of imei:03237518\n"));
    }

    @Test
    public void toneButtonsOpenTheirVideoPages() {
        MainActivity activity = launchGranted();
        // The tone dialog opens from the start screen's btn2. Each button's intent is taken before
        // the next click, and a set of 4 shows that no two buttons share a page.
        click(activity, R.id.btn2);
        Dialog tones = ShadowDialog.getLatestDialog();
        Set<String> pages = new HashSet<>();
        for (int button : new int[]{R.id.btn1t, R.id.btn2t, R.id.btn3t, R.id.btn4t}) {
            tones.findViewById(button).performClick();
            Intent video = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, video.getAction());
            assertTrue(video.getDataString().startsWith("https://www.youtube.com/watch?v="));
            pages.add(video.getDataString());
        }
        assertEquals(4, pages.size());
    }

    @Test
    public void sendDataCheckboxStartsTrackingAndIsRestored() throws Exception {
        MainActivity activity = launchGranted();
        // Checking the box starts MiCrono and writes "SIOK", which MiCrono's sendingOn reads as
        // on.
        click(activity, R.id.chk1);
        assertEquals(MiCrono.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals("SIOK", saved("datoe.txt"));
        assertTrue(((CheckBox) launch().findViewById(R.id.chk1)).isChecked());
        // Started services are recorded for the whole application. The start made by the
        // relaunched activity therefore shows up through the first activity's shadow.
        assertEquals(MiCrono.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        click(activity, R.id.chk1);
        assertEquals("NOOK", saved("datoe.txt"));
        assertFalse(((CheckBox) launch().findViewById(R.id.chk1)).isChecked());
        // After "NOOK" a relaunch leaves the box unchecked and starts no service.
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
