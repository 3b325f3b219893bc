/*
 * A started service that, once a minute on a timer thread, posts the phone's position and an
 * eight-character id to the tracker server. It posts only while the first line of datoe.txt marks
 * sending as on and a position has been recorded. The position and the id come from the
 * MainActivity held in a static field, so setActivity must be called before the service is
 * created. The first tick runs at once and reads that activity's fields.
 */
package com.belvivio.peasyetm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class MiCrono extends Service {

    /**
     * The period is one minute, in milliseconds.
     */
    private static final long PERIOD = 60000;
    /**
     * This field is shared by every instance of the service. The timer thread reads it without any
     * locking.
     */
    private static MainActivity activity;
    private Timer timer;

    public static void setActivity(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        timer = new Timer();
        // With a delay of 0 the first send is tried right away, and later tries start 60000 ms
        // apart, measured from the scheduled times.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                sendPosition();
            }
        }, 0, PERIOD);
    }

    @Override
    public void onDestroy() {
        // Cancelling stops later ticks. A send that is already running still finishes.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding gives null, so the service can only be started, never bound.
        return null;
    }

    /**
     * Sending is on only when "IOK" occurs at index 1 or later in the first line. "SIOK" gives
     * index 1, so sending is on. "NOOK" gives -1, so it is off. A line of exactly "IOK" gives 0,
     * so it is also off. A missing file throws FileNotFoundException, which is an IOException, so
     * the result is false.
     */
    private boolean sendingOn() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(openFileInput("datoe.txt")));
            String fileContent = reader.readLine();
            reader.close();
            return fileContent != null && fileContent.indexOf("IOK") > 0;
        } catch (IOException e) {
            return false;
        }
    }

    private void sendPosition() {
        // This skips sending until the latitude text is longer than three characters. A fix such
        // as "19.4326" (7 characters) passes, while the value held before any fix does not.
        if (!sendingOn() || activity.latitude.length() <= 3) {
            return;
        }
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The tag must have at least 19 characters. Characters 11 to 18 are kept, and with the
        // tests' device id the server receives "03237518".
        String imei = activity.buildImeiTag(tm).substring(11, 19);
        try {
            URL url = new URL("http://tracker.example:81/posicion");
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            String urlParameters = "imei=" + URLEncoder.encode(imei, "UTF-8")
                    + "&lat=" + URLEncoder.encode(activity.latitude, "UTF-8")
                    + "&lon=" + URLEncoder.encode(activity.longitude, "UTF-8");
            c.setRequestMethod("POST");
            c.setRequestProperty("USER-AGENT", "Mozilla/5.0");
            c.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
            c.setDoOutput(true);
            // writeBytes keeps only the low byte of each char. That does no harm here, because
            // URLEncoder output is plain ASCII.
            DataOutputStream wr = new DataOutputStream(c.getOutputStream());
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();
            // Reading the whole response completes the exchange, and each line of the server's
            // answer goes to the log.
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                Log.i("MiCrono", line);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
