package com.belvivio.peasyetm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;

public class ScreensTest extends AppTest {

    @Test
    public void startOpensTheMainScreenBound() {
        MainActivity activity = launchGranted();
        activity.findViewById(R.id.btn1).performClick();
        assertEquals("CONFIGURATION", shadowOf(latestDialog()).getTitle().toString());
    }
}
