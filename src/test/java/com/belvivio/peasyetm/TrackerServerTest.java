/*
 * Checks the flows that talk to the server: login, register, adding a device and the position
 * posts. They run against the in-process TrackerServer on port 81, which is started before and
 * stopped after every test. Each test begins with one account, "maria" with password "secret12",
 * that already owns device "11111111". The app does its network work off the main thread, so each
 * server reply is waited for with await before any assertion.
 */
package com.belvivio.peasyetm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tracker.TrackerServer;

public class TrackerServerTest extends AppTest {

    TrackerServer server;

    @Before
    public void startServer() throws Exception {
        server = new TrackerServer().start(81);
        // Calling answer directly seeds the server's state without going over HTTP.
        server.answer("/registro", Map.of("account", "maria", "pass1", "secret12", "imei", "11111111", "nick", "tablet"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    void login(MainActivity activity, String user, String password) {
        type(activity, R.id.etxt1, user);
        type(activity, R.id.etxt2, password);
        click(activity, R.id.btn3);
    }

    void register(MainActivity activity, String account, String nick, String password) {
        type(activity, R.id.editText1, account);
        type(activity, R.id.editText2, nick);
        type(activity, R.id.editText3, password);
        // The same password is typed into both password fields, so these tests never send two that
        // differ.
        type(activity, R.id.editText4, password);
        click(activity, R.id.button1);
    }

    @Test
    public void loginOpensAddDeviceScreenForAValidAccountOnly() throws Exception {
        MainActivity activity = launchGranted();
        // The short name and the 6-character password are refused by checks made before any
        // request, so their toasts are there at once, with no await.
        login(activity, "ma", "secret12");
        assertEquals("ENTER YOUR USERNAME CORRECTLY", ShadowToast.getTextOfLatestToast());
        login(activity, "maria", "secret");
        assertEquals("ENTER YOUR PASSWORD 8 CHARACTERS", ShadowToast.getTextOfLatestToast());

        login(activity, "nobody", "secret12");
        // For an unknown account the server's account page finds no stored password and refuses,
        // and the app shows the account-not-exist text.
        await(() -> text(activity, R.id.textView).equals("CHECK YOUR ACCOUNT NAME, ACCOUNT NAME NOT EXIST"));
        assertEquals("Operation Tips", title(latestDialog()));

        login(activity, "maria", "secret12");
        await(() -> activity.findViewById(R.id.textView4) != null);
        assertEquals("Name Account: maria", text(activity, R.id.textView4));
        assertEquals("IMEI: 03237518", text(activity, R.id.textView2));
        // A valid login opens the add-device screen and also turns sending on: the service starts
        // and "SIOK" is saved.
        assertEquals(MiCrono.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals("SIOK", saved("datoe.txt"));
    }

    @Test
    public void unreachableServerIsReportedOnLoginAndRegister() throws Exception {
        String maintenance = "We're giving maintenance to the server, try again in a few minutes";
        // With the server stopped, the connection is refused, and both login and register report
        // it as maintenance.
        server.stop();
        MainActivity activity = launchGranted();
        login(activity, "maria", "secret12");
        await(() -> maintenance.equals(ShadowToast.getTextOfLatestToast()));

        activity = registerScreen();
        register(activity, "ana", "phone", "secret12");
        await(() -> maintenance.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addDeviceRegistersThisPhoneOnce() throws Exception {
        MainActivity activity = launchGranted();
        login(activity, "maria", "secret12");
        await(() -> activity.findViewById(R.id.textView4) != null);
        click(activity, R.id.btn4);
        // The add-device screen shows "SETUP GPS" because no fix has been simulated in this test.
        assertEquals("Position: SETUP GPS", text(activity, R.id.txt4));

        type(activity, R.id.editText2, "p");
        click(activity, R.id.button1);
        // A 1-character nickname is refused locally, since it falls outside the 2 to 7 range.
        assertEquals("Please review the nickname, 2 to 7 name chars", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.editText2, "phone");
        click(activity, R.id.button1);
        await(() -> text(activity, R.id.textView8).startsWith("Nickname: phone\nThis phone has been added to this user"));
        type(activity, R.id.editText2, "phone");
        click(activity, R.id.button1);
        // The second add is for the same device, which maria's device map already holds, so the
        // server answers "imei exist".
        await(() -> text(activity, R.id.textView8).equals("This Devices exist in the Account. Return LogIn to exit"));
    }

    @Test
    public void registerSavesTheAccountOnGoodInput() throws Exception {
        MainActivity activity = registerScreen();
        register(activity, "ana lopez", "phone", "secret12");
        // The space in "ana lopez" is refused by the app before any request is sent.
        assertEquals("NO USE SPECIAL CHARACTERS, CHECK NAME ACCOUNT", ShadowToast.getTextOfLatestToast());

        register(activity, "ana", "phone", "secret12");
        await(() -> text(activity, R.id.textView8).equals("ACCOUNT CREATED OK\nUser:ana\nPassword:secret12"));
        // A successful register saves the credentials into several files and turns sending on, as
        // the contents checked here show.
        assertEquals("nombre=ana&apellido=secret12#", saved("datog.txt"));
        assertEquals("SIOK", saved("datoe.txt"));
        assertEquals("ana", saved("usuario2.txt"));
        assertEquals("secret12", saved("clave2.txt"));
        assertEquals("sisersi", saved("serini.txt"));
    }

    @Test
    public void registerShowsWhyTheServerRefused() throws Exception {
        MainActivity activity = registerScreen();
        register(activity, "maria", "phone", "secret12");
        // The four tries meet the server's checks in order. maria is already taken. "ana-l" fails
        // the letters-and-digits pattern. "ana" succeeds and stamps this device's time. "pedro"
        // comes from the same device less than 300000 ms later, so recent() refuses it.
        await(() -> text(activity, R.id.textView8).equals("CHECK YOUR ACCOUNT NAME, ACCOUNT NAME NOT AVAILABLE"));
        register(activity, "ana-l", "phone", "secret12");
        await(() -> text(activity, R.id.textView8).startsWith("FOR USE ONLY ALPHANUMERIC CHARACTERS"));
        register(activity, "ana", "phone", "secret12");
        await(() -> text(activity, R.id.textView8).startsWith("ACCOUNT CREATED OK"));
        register(activity, "pedro", "phone", "secret12");
        await(() -> text(activity, R.id.textView8).equals("WAITING 5 MINUTES TO CREATE ANOTHER ACCOUNT"));
    }

    @Test
    public void backToStartThenLoginAgain() throws Exception {
        MainActivity activity = registerScreen();
        register(activity, "ana", "phone", "secret12");
        await(() -> text(activity, R.id.textView8).startsWith("ACCOUNT CREATED OK"));
        // After an account is created, Back returns to the start screen. Pressed on the start
        // screen, Back finishes the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        login(activity, "ana", "secret12");
        await(() -> activity.findViewById(R.id.textView4) != null);
        assertEquals("Name Account: ana", text(activity, R.id.textView4));

        clickText(activity, "Go to Start");
        login(activity, "maria", "secret12");
        await(() -> activity.findViewById(R.id.textView4) != null);
        type(activity, R.id.editText2, "phone");
        click(activity, R.id.button1);
        // The account ana was just registered from this device, so adding the same device to maria
        // hits the five-minute wait.
        await(() -> text(activity, R.id.textView8).equals("Nickname: phone\nWaiting 5 minutes. Go to Start"));

        clickText(activity, "Go to Start");
        click(activity, R.id.btn2);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn1t));
        click(activity, R.id.btn4);
        assertEquals("ENTRAR", text(activity, R.id.btn3));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void trackingPostsThePositionWhileSendingIsOn() throws Exception {
        // Seeding ana as the owner of "03237518" under nickname "phone" lets the server accept
        // this phone's posts and list them on ana's page.
        server.answer("/registro", Map.of("account", "ana", "pass1", "secret12", "imei", "03237518", "nick", "phone"));
        MainActivity activity = launchGranted();
        click(activity, R.id.chk1);
        Intent tracking = shadowOf(activity).getNextStartedService();
        // The first run has no fix, so the latitude check in MiCrono skips the post.
        assertEquals("no position yet", positionOnServer(tracking));

        locate(19.4326, -99.1332);
        // This click turns sending off ("NOOK"), so even with a fix the run posts nothing.
        click(activity, R.id.chk1);
        assertEquals("no position yet", positionOnServer(tracking));

        click(activity, R.id.chk1);
        // The timer's first tick runs at once but on its own thread, so the test waits until the
        // server shows the fix.
        ServiceController<MiCrono> service = Robolectric.buildService(MiCrono.class, tracking).create();
        await(() -> positionOnServer().equals("19.4326,-99.1332"));
        service.destroy();
    }

    String positionOnServer() {
        String page = server.answer("/pasem", Map.of("nombre", "ana", "apellido", "secret12"));
        // 18 is the length of "phone (03237518): ": "phone" is 5, the space and "(" bring it to 7,
        // the id brings it to 15, and "): " brings it to 18. The text after it is the recorded
        // position.
        return page.substring(page.indexOf("phone (03237518): ") + 18);
    }

    /**
     * Creating the service fires its first tick at once. The 500 ms sleep gives that tick time to
     * finish, and destroy stops the timer before the page is read.
     */
    String positionOnServer(Intent tracking) throws InterruptedException {
        ServiceController<MiCrono> service = Robolectric.buildService(MiCrono.class, tracking).create();
        Thread.sleep(500);
        service.destroy();
        return positionOnServer();
    }
}
