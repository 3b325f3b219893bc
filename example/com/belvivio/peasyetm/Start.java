/*
 * A one-off runner rather than a check: it asserts nothing and only leaves a picture for a person
 * to look at. The server starts before the launch, and the GPS fix comes after it, so the screen
 * is drawn as it stands once a position has arrived.
 */
package com.belvivio.peasyetm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import tracker.TrackerServer;

/**
 * The start: launches the app under Robolectric as the phone's launcher does, with Robolectric's
 * shadows as the phone (permissions granted, a device id, a position) and the tracker server
 * stand-in serving, and writes a picture of the screen to target/main-screen.png.
 * Run it with: mvn test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        TrackerServer server = new TrackerServer().start(81);
        MainActivity activity = launchGranted();
        locate(19.4326, -99.1332);
        View screen = activity.getWindow().getDecorView();
        // The size comes from the decor view as laid out by setup, and the NATIVE graphics mode is
        // what makes draw paint real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }
}
