/*
 * Runs a location-reporting client inside one activity. It switches between a login form, an
 * account registration form and an add-device form by calling setContentView, then finds every
 * view again and rewires the click listeners each time. Small private files record the chosen
 * language, whether position sending is on, and whether the first-run notice was dismissed; the
 * loaders match marker substrings inside them. A LocationListener keeps the latest coordinates as
 * strings for the position test dialogs, and ticking the send-data box starts the MiCrono service.
 * Login, registration and device registration each post a form over HTTP in an AsyncTask, park the
 * reply in serverResponse, and pick the next screen from marker phrases in that reply.
 */
package com.belvivio.peasyetm;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.a.a_2;
import android.support.v7.a.d;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.c_2;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Every screen builder below calls setContentView and then looks its views up again, so a view
 * field points at the last layout that assigned it. A handler that runs after a different layout
 * was shown may be reading or writing views that are no longer on screen.
 */
public class MainActivity extends d{

    private Button configButton;
    private Button tonesButton;
    private Button languageButton;
    private CheckBox sendDataCheckBox;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Both start empty and are only replaced by the location listener, so a length test above 3
     * tells whether any fix has arrived yet. For example, a latitude of "19.43" has length 5 and
     * counts as valid, while the initial "" does not.
     */
    String latitude="", longitude="";
    /**
     * Holds the credential line written to datog.txt after a successful registration. It has the
     * same "nombre=...&apellido=..." field layout as the login request body, with a trailing '#'.
     */
    String savedData;
    /**
     * Set to 1 on the background thread when a login or registration request starts, and back to 0
     * in that task's result handler. The register button refuses to start another registration
     * while it is 1.
     */
    int requestPending;
    /**
     * Holds "111idio" after switchToEnglish or in onCreate, and "222idio" after switchToSpanish.
     * Every bilingual message checks these two exact values, so any other value shows nothing for
     * those messages.
     */
    String languageCode;
    String fieldValue;
    String passwordConfirm;
    String imei;
    /**
     * "cero" marks the main login form and "dos" the registration form. onKeyDown and onStop
     * branch on this value.
     */
    String screenState;
    String imeiShort;
    String userName;
    String password;
    /**
     * Shared scratch buffer for the three file loaders, so each load overwrites what the previous
     * one read.
     */
    String fileContent;
    EditText userNameInput;
    EditText passwordInput;
    Button submitButton;
    Button confirmButton;
    TextView statusView;
    /**
     * Written only on the UI thread from the network tasks. It keeps the last reply, with two
     * leading line separators, until the next successful request replaces it.
     */
    String serverResponse;
    /**
     * Set to 1 by the login and registration tasks when the request throws an IOException. Their
     * result handlers then show a server-maintenance message instead of parsing serverResponse.
     */
    int serverMaintenance;
    int mode;
    /**
     * Snapshots of whether each provider was enabled when the screen was built; they decide which
     * providers get an update request here and in onRequestPermissionsResult.
     */
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    String imeiString;
    EditText accountInput;
    EditText nicknameInput;
    EditText password1Input;
    EditText password2Input;
    Button registerButton;
    String regAccount;
    String regNickname;
    String regPassword;
    String regPasswordRepeat;
    TextView positionText;
    private static String permissionLogTag="PermissionTag";
    /**
     * Permission results captured at screen-build time and compared with PERMISSION_GRANTED by
     * checkLocationPermission and checkPhonePermission. They are not refreshed after the user
     * answers a request.
     */
    int locationPermission;
    int phonePermission;
    /**
     * 0 until the first granted permission result has triggered the phone-state check, then 1, so
     * that follow-up check happens once per screen build.
     */
    int phonePermissionHandled;
    /**
     * 0/1 flags from the last submit press. Login starts only when both are 1.
     */
    int userNameValid;
    int passwordValid;

    /**
     * Reads idio.txt and rebuilds the screen in the stored language. If the file has never been
     * written, FileNotFoundException is caught and the current layout and languageCode stay as
     * they are.
     */
    private void loadLanguage() {
        try {
            InputStream inputStream = openFileInput("idio.txt");
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                StringBuilder builder = new StringBuilder();
                String line = "";
                // readLine drops line breaks, so a multi-line file is compared as one joined
                // string.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                inputStream.close();
                // 2. recoge los datos del fichero

                fileContent=builder.toString();
                Log.i("Lectura idio",fileContent);
                // The file holds "ID01" or "ID02", so the code sits at index 2. The leading "ID"
                // keeps the index above 0, which the > 0 test needs. Example: "ID01".indexOf("01")
                // is 2, so the English screen is built. Both tests run, but a file holds only one
                // code.
                if (fileContent.indexOf("01")>0){ switchToEnglish();}
                if (fileContent.indexOf("02")>0){ switchToSpanish();}
            }
        }

        catch ( FileNotFoundException e ) {
            e.printStackTrace();
        }
        catch ( IOException e ) {
            e.printStackTrace();
        }

    }

    /**
     * Restores the send-data checkbox from datoe.txt; when sending was on, it also starts the
     * tracking service again. A missing file leaves the checkbox at its layout default.
     */
    private void loadSendDataSetting() {
        try {
            InputStream inputStream = openFileInput("datoe.txt");
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                StringBuilder builder = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                inputStream.close();
                // 2. recoge los datos del fichero

                fileContent=builder.toString();
                Log.i("Lectura datoe",fileContent);
                // itemClicked writes "SIOK" or "NOOK", so the marker sits at index 1. For example,
                // "SIOK".indexOf("IOK") is 1, which passes > 0, ticks the box and starts tracking.
                // "NOOK" contains "OOK" but not "IOK", so only the second test fires.
                if (fileContent.indexOf("IOK")>0){ sendDataCheckBox.setChecked(true);startTracking();}
                if (fileContent.indexOf("OOK")>0){ sendDataCheckBox.setChecked(false);}
            }
        }

        catch ( FileNotFoundException e ) {
            e.printStackTrace();
        }
        catch ( IOException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Starts MiCrono as a started service. Calling it again while it runs delivers another start
     * request to the same service rather than creating a second one.
     */
    private void startTracking(){
        Intent TrackService = new Intent(this, MiCrono.class);
        startService(TrackService);
    }

    /**
     * Builds "imei" + identifier + "X". The identifier is the device ID from TelephonyManager when
     * that call succeeds and returns non-null, otherwise Settings.Secure.ANDROID_ID. Callers cut
     * characters 11 to 18 out of the result.
     */
    String buildImeiTag(TelephonyManager tm){
        String result=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String imeistring=null;
        // Without the phone-state permission getDeviceId throws SecurityException; it is
        // swallowed, so the ANDROID_ID fallback stays in result.
        try{ imeistring=tm.getDeviceId(); }catch(SecurityException e){}
        if(imeistring!=null){result=imeistring;}
        int phonetype=tm.getPhoneType();
        // All four branches apply the same wrapping, so the phone type does not change the output.
        switch(phonetype) {
            case (TelephonyManager.PHONE_TYPE_GSM):
                result="imei"+result+"X";
                break;
            case (TelephonyManager.PHONE_TYPE_NONE):
                result="imei"+result+"X";
                break;
            case (TelephonyManager.PHONE_TYPE_CDMA):
                result="imei"+result+"X";
                break;
            default:
                result="imei"+result+"X";
                break;
        }
        // Example: identifier "123456789012345" gives "imei123456789012345X", and substring(11,19)
        // of that is "89012345". Callers need the identifier to be at least 15 characters, or
        // substring throws.
        return result;
    }

    /**
     * Builds a plain Dialog from the tonos layout whose four buttons each open a fixed web video
     * link through an ACTION_VIEW intent.
     */
    public void showToneDialog(String code){
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.tonos);
        dialog.setTitle("Tonos de Alerta");
        Button toneButton1 = (Button) dialog.findViewById(R.id.btn1t);
        Button toneButton2 = (Button) dialog.findViewById(R.id.btn2t);
        Button toneButton3 = (Button) dialog.findViewById(R.id.btn3t);
        Button toneButton4 = (Button) dialog.findViewById(R.id.btn4t);
        toneButton1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v){
                Uri contURI1 = Uri.parse("https://www.youtube.com/watch?v=lhrsSeTEhd0");
                Intent actionIntent1 = new Intent(Intent.ACTION_VIEW, contURI1);
                startActivity(actionIntent1);
            }
        });
        toneButton2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v){
                Uri contURI2 = Uri.parse("https://www.youtube.com/watch?v=NPVxjSLhvsU");
                Intent actionIntent2 = new Intent(Intent.ACTION_VIEW, contURI2);
                startActivity(actionIntent2);
            }
        });
        toneButton3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v){
                Uri contURI3 = Uri.parse("https://www.youtube.com/watch?v=qdA5_Sy8lxg");
                Intent actionIntent3 = new Intent(Intent.ACTION_VIEW, contURI3);
                startActivity(actionIntent3);
            }
        });
        toneButton4.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v){
                Uri contURI4 = Uri.parse("https://www.youtube.com/watch?v=jlB0mjW6Ox4");
                Intent actionIntent4 = new Intent(Intent.ACTION_VIEW, contURI4);
                startActivity(actionIntent4);
            }
        });
        dialog.show();
        // The key listener returns true for every key, so the back key is consumed and does not
        // close this dialog.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                return true;
            }
        });
    }

    /**
     * Shows message in a cancelable alert. Only the title depends on languageCode, and a value
     * other than the two known codes leaves the dialog untitled.
     */
    public void showTipDialog(String message)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        if (languageCode.equals("111idio")){
            builder.setCancelable(true)
                    .setTitle("Operation Tips");
        }
        if (languageCode.equals("222idio")){
            builder.setCancelable(true)
                    .setTitle("Consejos de operacion");
        }
        builder.create().show();
    }

    /**
     * Casts the clicked view to CheckBox, so it may only be bound to a checkbox. Ticking starts
     * the tracking service and records "SIOK". Unticking only records "NOOK" and does not stop the
     * service.
     */
    public void itemClicked(View v) {
        boolean checked = ((CheckBox) v).isChecked();
        if (checked) {
            startTracking();
            try{
                // MODE_PRIVATE replaces the file's whole content, so datoe.txt always holds only
                // the latest choice.
                OutputStreamWriter writer = new OutputStreamWriter(openFileOutput("datoe.txt", Context.MODE_PRIVATE));
                writer.write("SIOK");
                writer.flush();
                writer.close();
            }
            catch(IOException e){}}
        else{
            try{
                OutputStreamWriter writer = new OutputStreamWriter(openFileOutput("datoe.txt", Context.MODE_PRIVATE));
                writer.write("NOOK");
                writer.flush();
                writer.close();
            }
            catch(IOException e){}
        }
    }

    /**
     * Saves Spanish as the language and rebuilds the whole main screen on activity_maine. Because
     * setContentView discards the old views, every view field and listener is bound again, the
     * location listener is replaced, and the saved send-data and first-run state are applied once
     * more.
     */
    public void switchToSpanish(){
        try{   //Se guarda en variable el idioma espanol
            OutputStreamWriter writer = new OutputStreamWriter(openFileOutput("idio.txt", Context.MODE_PRIVATE));
            // loadLanguage looks for "02" in this text on the next startup.
            writer.write("ID02");
            writer.flush();
            writer.close();
        }
        catch(IOException e){}
        languageCode="222idio";
        // Everything found before this call belongs to the discarded layout, which is why the
        // lookups below must follow it.
        setContentView(R.layout.activity_maine);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        c_2 adRequest = new c_2.a().a();
        mAdView.a(adRequest);
        mode=0;
        // Marks this as the main form, so back finishes the activity and onStop finishes it when
        // it leaves the screen.
        screenState="cero";
        // Lets the next granted permission result run the phone-state check again.
        phonePermissionHandled=0;
        configButton = (Button) findViewById(R.id.btn1);
        tonesButton = (Button) findViewById(R.id.btn2);
        submitButton = (Button) findViewById(R.id.btn3);
        languageButton = (Button) findViewById(R.id.btn4);
        userNameInput = (EditText) findViewById(R.id.etxt1);
        passwordInput = (EditText) findViewById(R.id.etxt2);
        sendDataCheckBox= (CheckBox)findViewById(R.id.chk1);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        configButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showConfigDialog();
            }
        });
        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                switchToEnglish();
            }
        });
        tonesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showToneDialog("1");
            }
        });
        // Validates the login form before any network call. The user name needs more than 2
        // characters and the password exactly 8. Only when both pass does startAccountCheck run.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                userName=userNameInput.getText().toString();
                password=passwordInput.getText().toString();
                // Example: "ab" has length 2 and fails, while "abc" passes. A 7- or 9-character
                // password fails the exact-8 test.
                if ( userName.length()>2 ){userNameValid=1;}else{userNameValid=0; Toast.makeText(getApplicationContext(),"ESCRIBE TU USUARIO CORRECTAMENTE",Toast.LENGTH_SHORT).show();}
                if ( password.length()==8 ){passwordValid=1;}else{passwordValid=0;       Toast.makeText(getApplicationContext(),"ESCRIBE TU CLAVE DE 8 CARACTERES",Toast.LENGTH_SHORT).show(); }
                if (userNameValid==1 && passwordValid==1){
                    Toast.makeText(getApplicationContext(),"ENTRANDO, espere unos segundos...",Toast.LENGTH_LONG).show();
                    startAccountCheck();
                }
            }
        });

        MiCrono.setActivity(this);

        // Taken again on each rebuild, so the check calls below see permissions granted since the
        // last screen build.
        locationPermission= a_2.a(this, Manifest.permission.ACCESS_FINE_LOCATION);
        phonePermission= a_2.a(this, Manifest.permission.READ_PHONE_STATE);

        // Location is checked before phone state. Both use request code 101, and
        // onRequestPermissionsResult runs the phone check again after the first grant.
        checkLocationPermission();
        checkPhonePermission();

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // The listener created by the previous screen build is unregistered before the field is
        // replaced. Without this it would keep receiving updates alongside the new one.
        locationManager.removeUpdates(locationListener);
        // Define a listener that responds to location updates
        locationListener = new LocationListener() {
            // Stores the coordinates as decimal strings. The position dialogs read these fields
            // later and test their length.
            public void onLocationChanged(Location location) {
                //   UBICACION
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
            }
            public void onStatusChanged(String provider, int status, Bundle extras) {}
            public void onProviderEnabled(String provider) {}
            // When a provider is turned off, the system location settings screen is opened so the
            // user can turn it back on.
            public void onProviderDisabled(String provider) {
                Intent intentSA = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intentSA);
            }
        };

        // Updates are registered, and the saved settings loaded, only when fine or coarse location
        // is already granted. Otherwise updates start later from onRequestPermissionsResult, and
        // the send-data and first-run loads are skipped for this build.
        if ( android.support.v4.app.a.a((Context) this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || android.support.v4.app.a.a((Context) this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {

            if(networkEnabled){
                // A 0 ms minimum time and 0 m minimum distance ask for every fix. Network and GPS
                // share one listener, so whichever reports last sets the coordinates.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            }
            if(gpsEnabled){
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            }
            // Runs after the new checkbox is bound, because it ticks or unticks that checkbox.
            loadSendDataSetting();
            checkFirstRunNotice();
            // Check first run user, show message and option to create an account
        }
    }

    /**
     * Mirror of switchToSpanish that saves "ID01", builds activity_main and sets languageCode to
     * "111idio". Its language button leads to the Spanish screen, so the two methods toggle
     * between each other.
     */
    public void switchToEnglish(){
        try{     //Se guarda en variable el idioma ingles
            OutputStreamWriter writer = new OutputStreamWriter(openFileOutput("idio.txt", Context.MODE_PRIVATE));
            writer.write("ID01");
            writer.flush();
            writer.close();
        }
        catch(IOException e){}
        languageCode="111idio";
        setContentView(R.layout.activity_main);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        c_2 adRequest = new c_2.a().a();
        mAdView.a(adRequest);
        mode=0;
        screenState="cero";
        phonePermissionHandled=0;
        configButton = (Button) findViewById(R.id.btn1);
        tonesButton = (Button) findViewById(R.id.btn2);
        submitButton = (Button) findViewById(R.id.btn3);
        languageButton = (Button) findViewById(R.id.btn4);
        userNameInput = (EditText) findViewById(R.id.etxt1);
        passwordInput = (EditText) findViewById(R.id.etxt2);
        sendDataCheckBox= (CheckBox)findViewById(R.id.chk1);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        configButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showConfigDialog();
            }
        });
        // On the English screen the language button builds the Spanish screen.
        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                switchToSpanish();
            }
        });
        tonesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showToneDialog("1");
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                userName=userNameInput.getText().toString();
                password=passwordInput.getText().toString();
                if ( userName.length()>2 ){userNameValid=1;}else{userNameValid=0; Toast.makeText(getApplicationContext(),"ENTER YOUR USERNAME CORRECTLY",Toast.LENGTH_SHORT).show();}
                if ( password.length()==8 ){passwordValid=1;}else{passwordValid=0;       Toast.makeText(getApplicationContext(),"ENTER YOUR PASSWORD 8 CHARACTERS",Toast.LENGTH_SHORT).show(); }
                if (userNameValid==1 && passwordValid==1){
                    Toast.makeText(getApplicationContext(),"LOGIN, wait a few seconds ...",Toast.LENGTH_LONG).show();
                    startAccountCheck();
                }
            }
        });

        MiCrono.setActivity(this);

        locationPermission= a_2.a(this, Manifest.permission.ACCESS_FINE_LOCATION);
        phonePermission= a_2.a(this, Manifest.permission.READ_PHONE_STATE);

        checkLocationPermission();
        checkPhonePermission();

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // The listener from the previous build is unregistered before a new one replaces it. This
        // avoids duplicate update streams after repeated language switches.
        locationManager.removeUpdates(locationListener);
        // Define a listener that responds to location updates
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                //   UBICACION
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
            }
            public void onStatusChanged(String provider, int status, Bundle extras) {}
            public void onProviderEnabled(String provider) {}
            public void onProviderDisabled(String provider) {
                Intent intentSA = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intentSA);
            }
        };

        if ( android.support.v4.app.a.a((Context) this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || android.support.v4.app.a.a((Context) this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {

            if(networkEnabled){
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            }
            if(gpsEnabled){
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            }
            loadSendDataSetting();
            checkFirstRunNotice();
        }
    }

    /**
     * Decides whether to show the first-run dialog. Only a missing nuevains.txt shows it; any
     * existing content, including content without the marker, shows nothing.
     */
    public void checkFirstRunNotice(){

        try {
            // openFileInput throws FileNotFoundException for a file that was never written, and
            // that exception is the signal used below.
            InputStream inputStream = openFileInput("nuevains.txt");
            if ( inputStream != null ) {

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                StringBuilder builder = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                inputStream.close();

                fileContent=builder.toString();
                Log.i("Lectura datoe",fileContent);
                // The OK button writes "YANOMA", where "ANOM" is at index 1 and passes > 0. The
                // branch is empty, since reaching this point already means the dialog is not
                // shown.
                if (fileContent.indexOf("ANOM")>0){
                    //ya se mostro la primera vez nueva instalacion
                }
            }
        }
        catch ( FileNotFoundException e ) {
            e.printStackTrace();
            // First run: no file yet, so the welcome dialog opens. It keeps opening on every
            // screen build until its OK button creates the file.
            showFirstTimeDialog();
        }
        catch ( IOException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Welcome dialog in fixed English text. The positive button opens the registration form; the
     * negative button records the dismissal in nuevains.txt.
     */
    public void showFirstTimeDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("To use it for the first time");
        builder.setMessage("*- To tracked a phone, this must have a user account. If you do not have one, click on CREATE USER ACCOUNT. Not to see this message again, click OK" +
                "\n*- Remember to test the sensor position and configuration. If you've already created an account, and tried the position sensor and you have a valid position, and you can not see on the map your phone, please restart your phone");
        // Opens the registration form. The file is not written on this path, so the dialog appears
        // again on the next startup.
        builder.setPositiveButton("CREATE USER ACCOUNT",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showRegisterScreen();
            }
        });
        // Writes the marker that makes checkFirstRunNotice find an existing file, so the dialog is
        // not shown again.
        builder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try{
                    OutputStreamWriter writer = new OutputStreamWriter(openFileOutput("nuevains.txt", Context.MODE_PRIVATE));
                    writer.write("YANOMA");
                    writer.flush();
                    writer.close();
                }catch(IOException e){}
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Shows the current coordinates, or an invalid-position notice, in the active language, with a
     * button that opens the system location settings.
     */
    public void showPositionDialog()
    {
        String venMessage = "";
        if (languageCode.equals("111idio")){
            // A length above 3 counts as a fix. An empty latitude means no update has arrived, so
            // the invalid text with placeholder coordinates is shown.
            if (latitude.length()>3){
                venMessage = "To send positions of the device, activate the sensor location. The position can be obtained by the GPS sensor or the Internet. When you activate the sensor wait a few minutes and try again" +
                        "\nLAT: " +latitude+
                        " \nLON: " +longitude+"\nPOSITION VALID";}else{
                venMessage = "To send positions of the device, activate the sensor location. The position can be obtained by the GPS sensor or the Internet. When you activate the sensor wait a few minutes and try again" +
                        "\nPOSITION INVALID"+
                        "\nLAT: XXX - LON: XXX" +
                        "\nPress SETUP, activate the sensor location and wait a few minutes";}
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("POSITION SENSOR");
            builder.setMessage(venMessage);
            builder.setPositiveButton("SETUP",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intentSA = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intentSA);
                }
            });
            builder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
        // Separate if blocks rather than else, so a languageCode matching neither code shows no
        // dialog at all.
        if (languageCode.equals("222idio")){
            if (latitude.length()>3){
                venMessage = "Para enviar posiciones del dispositivo, active la opcion de sensor de ubicacion. La posición puede ser obtenida por el sensor GPS o por Internet. Cuando active el sensor, espere unos minutos y vuelva a intentarlo" +
                        "\nLAT: " +latitude+
                        " \nLON: " +longitude+"\nPOSICION VALIDA";}else{
                venMessage = "Para enviar posiciones del dispositivo, active la opcion de sensor de ubicacion. La posición puede ser obtenida por el sensor GPS o por Internet. Cuando active el sensor, espere unos minutos y vuelva a intentarlo" +
                        "\nPOSICION INVALIDA"+
                        "\nLAT: XXX - LON: XXX" +
                        "\nClic CONFIGURAR, active la ubicación del sensor y espere unos minutos";}
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("SENSOR DE POSICION");
            builder.setMessage(venMessage);
            builder.setPositiveButton("CONFIGURAR",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intentSA = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intentSA);
                }
            });
            builder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

    /**
     * Help dialog in the active language. Its buttons open a store page, run the position test
     * dialog, or start the help email.
     */
    public void showConfigDialog()
    {
        if (languageCode.equals("111idio")){
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("CONFIGURATION");
            builder.setMessage("* This application is to send this device's position to a user account that already exists." +
                    "\n* Login in to the account of the user where you want to register this device." +
                    "\n* To create a user account, install the Monitor Tracker app, it is very easy and fast, and so you can add devices to track in the user account." +
                    "\n* Remember that the option to activate sending data to track this device must be checked." +
                    "\n* If you have any questions, send us an email and let us know that we can help.");
            builder.setPositiveButton("Go to Monitor Tracker",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Uri contURI6 = Uri.parse("https://play.google.com/store/apps/details?id=com.belvivio.measyetm");
                    Intent actionIntent6 = new Intent(Intent.ACTION_VIEW, contURI6);
                    startActivity(actionIntent6);
                }
            });
            // Opens showPositionDialog, which draws from the same language check and the
            // latitude/longitude fields.
            builder.setNegativeButton("Position Sensor Test",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showPositionDialog();
                }
            });
            builder.setNeutralButton("Email for help",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendHelpEmail();
                }
            });
            builder.show();
        }
        if (languageCode.equals("222idio")){
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("CONFIGURACION");
            builder.setMessage("* Esta aplicación es para enviar la posición de este dispositivo a una cuenta de usuario que ya existe." +
                    "\n* Inicie sesión en la cuenta del usuario donde desea registrar este dispositivo." +
                    "\n* Para crear una cuenta de usuario, instale la aplicación Monitor Tracker, es muy fácil y rápido, despues con su cuenta podra agregar otros dispositivos para rastrear." +
                    "\n* Recuerde que la casilla de Activar envío de datos debe estar con palomita para rastrear este dispositivo." +
                    "\n* Si tiene alguna pregunta, envíenos un correo electrónico para ayudarle.");
            builder.setPositiveButton("Ir a Monitor Tracker",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Uri contURI7 = Uri.parse("https://play.google.com/store/apps/details?id=com.belvivio.measyetm");
                    Intent actionIntent7 = new Intent(Intent.ACTION_VIEW, contURI7);
                    startActivity(actionIntent7);
                }
            });
            builder.setNegativeButton("Prueba Sensor de Posicion",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showPositionDialog();
                }
            });
            builder.setNeutralButton("Email para ayuda",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendHelpEmail();
                }
            });
            builder.show();
        }
    }

    /**
     * First build of the screen. The English layout is always shown first; loadLanguage at the end
     * may rebuild everything in the saved language. Apart from a submit handler with localized
     * toasts, it wires the same views, permissions and location listener as the switch methods.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
            // The ad view is looked up right after inflation; c_2 values come from the a() calls
            // as shown.
            setContentView(R.layout.activity_main);
            AdView mAdView = (AdView) findViewById(R.id.adView);
            c_2 adRequest = new c_2.a().a();
            mAdView.a(adRequest);
        // English is the default until loadLanguage reads a saved choice.
        languageCode="111idio";
        mode=0;
        screenState="cero";
        phonePermissionHandled=0;
        sendDataCheckBox= (CheckBox)findViewById(R.id.chk1);
        configButton = (Button) findViewById(R.id.btn1);
        tonesButton = (Button) findViewById(R.id.btn2);
        submitButton = (Button) findViewById(R.id.btn3);
        languageButton = (Button) findViewById(R.id.btn4);
        userNameInput = (EditText) findViewById(R.id.etxt1);
        passwordInput = (EditText) findViewById(R.id.etxt2);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        configButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showConfigDialog();
            }
        });
        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0){
                switchToSpanish();
            }
        });
        tonesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showToneDialog("1");
            }
        });
        // Same rules as the other submit handlers: user name over 2 characters, password exactly
        // 8. Here every message follows languageCode instead of one fixed language.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                userName=userNameInput.getText().toString();
                password=passwordInput.getText().toString();

                if ( userName.length()>2 ){userNameValid=1;}
                else{userNameValid=0;
                    if (languageCode.equals("111idio")){
                        Toast.makeText(getApplicationContext(),"ENTER YOUR USERNAME CORRECTLY",Toast.LENGTH_SHORT).show();
                    }
                    if (languageCode.equals("222idio")){
                        Toast.makeText(getApplicationContext(),"ESCRIBE TU USUARIO CORRECTAMENTE.",Toast.LENGTH_LONG).show();
                    }
                }
                if ( password.length()==8 ){passwordValid=1;}
                else{passwordValid=0;
                    if (languageCode.equals("111idio")){
                        Toast.makeText(getApplicationContext(),"ENTER YOUR PASSWORD 8 CHARACTERS",Toast.LENGTH_SHORT).show();
                    }
                    if (languageCode.equals("222idio")){
                        Toast.makeText(getApplicationContext(),"ESCRIBE TU CLAVE DE 8 CARACTERES.",Toast.LENGTH_LONG).show();
                    }
                }
                if (userNameValid==1 && passwordValid==1){
                    if (languageCode.equals("111idio")){
                        Toast.makeText(getApplicationContext(),"LOGIN, wait a few seconds ...",Toast.LENGTH_LONG).show();
                    }
                    if (languageCode.equals("222idio")){
                        Toast.makeText(getApplicationContext(),"ENTRANDO, espere unos segundos...",Toast.LENGTH_LONG).show();
                    }
                    startAccountCheck();
                }
            }
        });

        // Runs on every screen build, including the language rebuilds, and passes this activity to
        // MiCrono.
        MiCrono.setActivity(this);

        locationPermission= a_2.a(this, Manifest.permission.ACCESS_FINE_LOCATION);
        phonePermission= a_2.a(this, Manifest.permission.READ_PHONE_STATE);

        // The first permission request is made here. The result arrives asynchronously in
        // onRequestPermissionsResult, after onCreate has finished.
        checkLocationPermission();
        checkPhonePermission();

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Define a listener that responds to location updates
        locationListener = new LocationListener() {
            // No removeUpdates call precedes this first assignment, because no listener has been
            // registered yet on a fresh activity.
            public void onLocationChanged(Location location) {
                //   UBICACION
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
            }
            public void onStatusChanged(String provider, int status, Bundle extras) {}
            public void onProviderEnabled(String provider) {}
            public void onProviderDisabled(String provider) {
                Intent intentSA = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intentSA);
            }
        };

        // Same gate as the rebuild methods. On a fresh install without location permission, none
        // of the three loaders run until a later rebuild.
        if ( android.support.v4.app.a.a((Context) this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || android.support.v4.app.a.a((Context) this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {

            if(networkEnabled){
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            }
            if(gpsEnabled){
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            }
            // loadLanguage runs last because it may call switchToEnglish or switchToSpanish. Those
            // replace the layout and rerun the first two loads, so earlier steps must not depend
            // on views found after it.
            loadSendDataSetting();
            checkFirstRunNotice();
            loadLanguage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Always consumes the back key. On the main form it finishes the activity; on the registration
     * form it rebuilds the main form. With any other screenState it does nothing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(screenState.equals("cero")){
                finish();
            }
            // Both language branches call the same showMainScreen, so leaving the registration
            // form always lands on the activity_main layout with its fixed English handlers.
            if(screenState.equals("dos")){
                if(languageCode.equals("111idio")){
                    showMainScreen();
                }
                if(languageCode.equals("222idio")){
                    showMainScreen();
                }
                }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles results for request code 101, which both the location and phone-state requests use.
     * Results with other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // An empty grantResults array means the request was cancelled, and it is treated like
            // a denial.
            case 101: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(permissionLogTag, "Permission has been granted by user" );
                    // Only a granted fine-location request registers for updates, using the
                    // provider flags snapshotted when the screen was built.
                    if (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if(networkEnabled){
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                        }
                        if(gpsEnabled){
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                        }
                    }
                    // After the first granted result the phone-state check runs once, which queues
                    // its own request if the stored phonePermission snapshot was not granted. The
                    // flag keeps that second result from triggering the check yet again.
                    if (phonePermissionHandled==0) {
                        checkPhonePermission();
                        phonePermissionHandled=1;
                    }

                } else {
                    // A denial is only logged; nothing asks again until the next screen build
                    // calls the check methods.
                    Log.i(permissionLogTag, "Permission has been denied by user" );

                }
                return;
            }
        }
    }

    /**
     * When the activity stops while the main form is showing, it is finished. Any other
     * screenState keeps it alive across being hidden.
     */
    @Override
    public void onStop(){
        super.onStop();
        if (screenState.equals("cero")) {
            finish();
        }
    }

    /**
     * Asks only for ACCESS_FINE_LOCATION, even though the update gate also accepts coarse
     * location.
     */
    protected void requestLocationPermission() {
        android.support.v4.app.a.a(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                101);
    }

    /**
     * Shares request code 101 with the location request; onRequestPermissionsResult tells them
     * apart by permissions[0].
     */
    protected void requestPhonePermission() {
     android.support.v4.app.a.a(this,
             new String[]{Manifest.permission.READ_PHONE_STATE},
             101);
    }

    /**
     * Does nothing when the startup snapshot shows location granted. Otherwise, if the
     * two-argument call returns true, an explanatory dialog in Spanish is shown first and the
     * request waits for its OK button; if not, the request is made at once.
     */
    public void checkLocationPermission(){
        if ( locationPermission != PackageManager.PERMISSION_GRANTED ) {
            Log.i(permissionLogTag, "Permission to record denied");
            if (android.support.v4.app.a.a(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setMessage("Se requiere de permiso para acceder al sensor de posicion del equipo").setTitle("Permiso requerido");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i(permissionLogTag, "Clicked");
                        requestLocationPermission();
                    }
                });
                AlertDialog dialog=builder.create();
                dialog.show();

            } else {
                requestLocationPermission();
            }
        }
    }

    /**
     * Same flow as checkLocationPermission, for READ_PHONE_STATE. That permission lets
     * buildImeiTag use the device ID instead of ANDROID_ID.
     */
    public void checkPhonePermission(){
        if ( phonePermission != PackageManager.PERMISSION_GRANTED ) {
            Log.i(permissionLogTag, "Permission to read phone denied");
            if (android.support.v4.app.a.a(this,
                    Manifest.permission.READ_PHONE_STATE)) {
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setMessage("Se requiere de permiso para acceder al numero IMEI del equipo para identificarlo").setTitle("Permiso requerido");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i(permissionLogTag, "Clicked");
                        requestPhonePermission();
                    }
                });
                AlertDialog dialog=builder.create();
                dialog.show();

            } else {
                requestPhonePermission();
            }
        }
    }

    /**
     * Takes a View so it can be bound as a click handler. It ignores v and rebuilds the main form.
     */
    public void saltarin(View v) {
        showMainScreen();
    }

    /**
     * Rebuilds the login form on activity_main without changing languageCode or the location
     * listener. Its toasts are fixed English text and its language button builds the Spanish
     * screen.
     */
    public void showMainScreen(){
        setContentView(R.layout.activity_main);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        c_2 adRequest = new c_2.a().a();
        mAdView.a(adRequest);
        submitButton = (Button) findViewById(R.id.btn3);
        userNameInput = (EditText) findViewById(R.id.etxt1);
        passwordInput = (EditText) findViewById(R.id.etxt2);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                userName=userNameInput.getText().toString();
                password=passwordInput.getText().toString();
                // Same length rules as the other submit handlers: user name over 2 characters,
                // password exactly 8.
                if ( userName.length()>2 ){userNameValid=1;}else{userNameValid=0; Toast.makeText(getApplicationContext(),"ENTER YOUR USERNAME CORRECTLY",Toast.LENGTH_SHORT).show();}
                if ( password.length()==8 ){passwordValid=1;}else{passwordValid=0;       Toast.makeText(getApplicationContext(),"ENTER YOUR PASSWORD 8 CHARACTERS",Toast.LENGTH_SHORT).show(); }
                if (userNameValid==1 && passwordValid==1){
                    Toast.makeText(getApplicationContext(),"LOGIN, wait a few seconds ...",Toast.LENGTH_LONG).show();
                    startAccountCheck();
                }
            }
        });
        // Sets the main-form state back so that back and onStop finish the activity again.
        screenState="cero";
        sendDataCheckBox= (CheckBox)findViewById(R.id.chk1);
        configButton = (Button) findViewById(R.id.btn1);
        configButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showConfigDialog();
            }
        });
        tonesButton = (Button) findViewById(R.id.btn2);
        tonesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showToneDialog("1");
            }
        });
        languageButton = (Button) findViewById(R.id.btn4);
        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                switchToSpanish();
            }
        });
        // The new checkbox starts at its layout default, so the saved send-data choice is applied
        // again. If it was on, this also starts the tracking service again.
        loadSendDataSetting();
    }

    /**
     * Opens an email chooser prefilled with a support address, a subject and a body in the active
     * language. The body begins with the 8-character device tag taken from buildImeiTag.
     */
    public void sendHelpEmail(){
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        imeiString=buildImeiTag(tm);
        // Keeps characters 11 to 18 of the tag, which are identifier characters 7 to 14. The same
        // cut is used on the registration and add-device screens, so all of them show and send the
        // same 8 characters.
        imeiShort=imeiString.substring(11,19);
        imei=imeiShort;
        String[] TO = {"support@tracker.example"};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");

        if (languageCode.equals("111idio")){
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, TO);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Help EasyTrackMe ETM");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Data of imei:" +imei+ "\nWrite us any comments, questions or suggestions." +
                    "\nIf you have any problems, please tell us which is so we can help you." +
                    "\nIf we want we can make your account register, just let me know the following information:" +
                    "\nUser Name:" +
                    "\nPassword:" +
                    "\nNickname device:" +
                    "\nYou should receive an email confirming the details of your account so that you use in the application. You can also access your account tracking from the website, just click on the link of the page.\nRegards"
            );
            // With no app able to handle the send, ActivityNotFoundException is caught and a short
            // toast explains it instead of crashing.
            try {
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(this, "You need an app to send Emils", Toast.LENGTH_SHORT).show();
            }
        }
        if (languageCode.equals("222idio")){
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, TO);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Ayuda EasyTrackMe ETM");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Informacion de imei:" +imei+ "\nEscríbenos cualquier comentario, pregunta o sugerencia." +
                    "\nSi tiene algún problema, por favor díganos qué es lo que podemos ayudarle." +
                    "\nSi desea que nosotros hagamos el registro de su cuenta, denos la siguiente información:" +
                    "\nNombre de usuario:" +
                    "\nClave:" +
                    "\nNonbre del dispositivo:" +
                    "\nRecibira despues un correo electrónico que confirme los detalles de su cuenta para que use en la aplicación. También puede acceder al seguimiento de su cuenta desde el sitio web, simplemente haga clic en el enlace de la página.\nSaludos"
            );
            try {
                startActivity(Intent.createChooser(emailIntent, "Enviando email..."));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(this, "Necesita una app para envio de emails", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the account registration form and computes the 8-character device tag sent with the
     * registration. It also forces languageCode to English, so every message on this screen and in
     * the registration result is English.
     */
    public void showRegisterScreen(){
        languageCode="111idio";
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        imeiString=buildImeiTag(tm);
        imeiShort=imeiString.substring(11,19);
        imei=imeiShort;
        setContentView(R.layout.registro_activity);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        c_2 adRequest = new c_2.a().a();
        mAdView.a(adRequest);
        // "dos" makes the back key return to the main form, and keeps onStop from finishing the
        // activity.
        screenState="dos";
        TextView imeiView=(TextView)findViewById(R.id.textView2);
        imeiView.setText("ID:"+imei);
        positionText=(TextView)findViewById(R.id.txt3);
        // Position test for this form. It updates the txt3 label and shows the coordinates or the
        // invalid notice, always in English.
        Button positionButton = (Button) findViewById(R.id.btn2);
        positionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String venMessage="";
                if (latitude.length()>3){
                    positionText.setText("Position: Ready to track!");
                    venMessage = "To send positions of the device, activate the sensor location. The position can be obtained by the GPS sensor or the Internet. When you activate the sensor wait a few minutes and try again" +
                            "\nLAT: " +latitude+
                            " \nLON: " +longitude+"\nPOSITION VALID";}else{
                    positionText.setText("Position: SETUP GPS");
                    venMessage = "To send positions of the device, activate the sensor location. The position can be obtained by the GPS sensor or the Internet. When you activate the sensor wait a few minutes and try again" +
                            "\nPOSITION INVALID" +
                            "\nLAT: XXX - LON: XXX" +
                            "\nPress SETUP, activate the sensor location and wait a few minutes";
                }
                final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("POSITION SENSOR");
                builder.setMessage(venMessage);
                builder.setPositiveButton("SETUP",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intentSA = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intentSA);
                    }
                });
                builder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });

        accountInput = (EditText)findViewById(R.id.editText1);
        nicknameInput = (EditText)findViewById(R.id.editText2);
        password1Input = (EditText)findViewById(R.id.editText3);
        password2Input = (EditText)findViewById(R.id.editText4);
        registerButton = (Button) findViewById(R.id.button1);
        TextView statusView = (TextView) findViewById(R.id.textView8);

        // Checks the fields in a fixed order and stops at the first failure with a toast. The
        // account must have no space and 3 to 10 characters. The nickname must have no space and 2
        // to 7 characters. Both passwords must be exactly 8 characters and equal. Only then, and
        // only if no request is pending, is registration started.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                fieldValue= accountInput.getText().toString();
                // Only the space character is rejected here, even though the message mentions
                // special characters in general. Example: "my acct" contains a space and stops at
                // this check.
                if (fieldValue.indexOf(" ")!=-1){
                    if (languageCode.equals("111idio")){
                        Toast.makeText(getApplicationContext(),"NO USE SPECIAL CHARACTERS, CHECK NAME ACCOUNT",Toast.LENGTH_SHORT).show();
                    }
                    if (languageCode.equals("222idio")){
                        Toast.makeText(getApplicationContext(),"NO USAR CARACTERES ESPECIALES, SOLO ALFANUMERICO, CHECAR DATOS",Toast.LENGTH_SHORT).show();
                    }
                }   else if (fieldValue.length()>2 && fieldValue.length()<11){
                    fieldValue= nicknameInput.getText().toString();
                    if (fieldValue.indexOf(" ")!=-1){
                        if (languageCode.equals("111idio")){
                            Toast.makeText(getApplicationContext(),"NO USE SPECIAL CHARACTERS, CHECK NICKNAME",Toast.LENGTH_SHORT).show();
                        }
                        if (languageCode.equals("222idio")){
                            Toast.makeText(getApplicationContext(),"SOLO CARACTERES ALFANUMERICO, CHECAR NICKNAME",Toast.LENGTH_SHORT).show();
                        }
                    }   else if (fieldValue.length()>1 && fieldValue.length()<8){
                        fieldValue= password1Input.getText().toString();
                        // The length is checked for each password on its own before comparing
                        // them, so a mismatch is only reported when both already have 8
                        // characters.
                        if(fieldValue.length()==8){
                            fieldValue= password2Input.getText().toString();
                            if(fieldValue.length()==8){
                                fieldValue= password1Input.getText().toString();
                                passwordConfirm= password2Input.getText().toString();
                                // equals is case-sensitive, so "Abcdefgh" and "abcdefgh" count as
                                // different.
                                if (fieldValue.equals(passwordConfirm)) {
                                    if (languageCode.equals("111idio")){
                                        Toast.makeText(getApplicationContext(),"Checking data...",Toast.LENGTH_SHORT).show();
                                    }
                                    if (languageCode.equals("222idio")){
                                        Toast.makeText(getApplicationContext(),"Revisando informacion...",Toast.LENGTH_SHORT).show();
                                    }
                                    // requestPending is 1 while a login or registration task is
                                    // still running. This press then only shows a wait message and
                                    // sends nothing.
                                    if(requestPending==1){
                                        if (languageCode.equals("111idio")){
                                            Toast.makeText(getApplicationContext(),"Wait, or retry in a few minutes. Click \"Back\", or \"Exit\" and try again. Possible maintenance on the server",Toast.LENGTH_LONG).show();
                                        }
                                        if (languageCode.equals("222idio")){
                                            Toast.makeText(getApplicationContext(),"Espera, o intenta en unos minutos. Click \"Back\", o \"Terminar\" e intenta denuevo. Posible mantenimiento al servidor",Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    if(requestPending==0){
                                        if (languageCode.equals("111idio")){
                                            Toast.makeText(getApplicationContext(),"Connecting...",Toast.LENGTH_SHORT).show();
                                        }
                                        if (languageCode.equals("222idio")){
                                            Toast.makeText(getApplicationContext(),"Conectando...",Toast.LENGTH_SHORT).show();
                                        }
                                        regAccount=accountInput.getText().toString();
                                        regNickname=nicknameInput.getText().toString();
                                        regPassword=password1Input.getText().toString();
                                        regPasswordRepeat=password2Input.getText().toString();
                                        // The reg* fields are copied first because the background
                                        // task reads them instead of the views.
                                        startRegistration();
                                    }
                                }else{
                                    if (languageCode.equals("111idio")){
                                        Toast.makeText(getApplicationContext(),"Please review passwords",Toast.LENGTH_SHORT).show();
                                    }
                                    if (languageCode.equals("222idio")){
                                        Toast.makeText(getApplicationContext(),"Porfavor revisa tus passwords",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }else{
                                Toast.makeText(getApplicationContext(),"Please review password 2. 8 chars",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(getApplicationContext(),"Please review password 1. 8 chars",Toast.LENGTH_SHORT).show();
                        }
                    }   else{
                        if (languageCode.equals("111idio")){
                            Toast.makeText(getApplicationContext(),"Please review the nickname, 2 to 7 name chars",Toast.LENGTH_SHORT).show();
                        }
                        if (languageCode.equals("222idio")){
                            Toast.makeText(getApplicationContext(),"Porfavor revisa el nombre de tu nickname, 2 a 7 caracteres",Toast.LENGTH_SHORT).show();
                        }
                    }
                }   else{
                    if (languageCode.equals("111idio")){
                        Toast.makeText(getApplicationContext(),"Please review the account name",Toast.LENGTH_SHORT).show();
                    }
                    if (languageCode.equals("222idio")){
                        Toast.makeText(getApplicationContext(),"Porfavor revisa el nombre de usuario",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Each call runs a new one-shot ValidateAccountTask. It reads the userName and password fields
     * that the submit handler has just set.
     */
    public void startAccountCheck()
    {
        new ValidateAccountTask().execute();
    }

    /**
     * Runs a new RegisterAccountTask, which reads the reg* fields and imei set by
     * showRegisterScreen.
     */
    public void startRegistration()
    {
        new RegisterAccountTask().execute();
    }

    /**
     * Entered after a successful login. It computes the device tag, starts tracking, records
     * sending as enabled, and builds the add-device form in the active language. Its confirm
     * button posts the device with the logged-in userName and password.
     */
    public void showAddDeviceScreen(){
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        imeiString=buildImeiTag(tm);
        imeiShort=imeiString.substring(11,19);
        imei=imeiShort;
        // Tracking starts before the user has confirmed the device nickname. The "SIOK" write
        // below makes loadSendDataSetting tick the box and start tracking again on later builds.
        startTracking();
        try{
            OutputStreamWriter writer = new OutputStreamWriter(openFileOutput("datoe.txt", Context.MODE_PRIVATE));
            writer.write("SIOK");
            writer.flush();
            writer.close();
        }catch(IOException e){}
        // Each language has its own layout, agregar_activity or agregar_activitye. All later
        // lookups depend on which one was inflated.
        if (languageCode.equals("111idio")){  setContentView(R.layout.agregar_activity);   }
        if (languageCode.equals("222idio")){  Toast.makeText(getApplicationContext(),"ENTRANDO, espere unos segundos ...",Toast.LENGTH_LONG).show(); setContentView(R.layout.agregar_activitye);}
        positionText=(TextView)findViewById(R.id.txt4);
        Button positionButton = (Button) findViewById(R.id.btn4);
        // Position test in the active language; it updates the txt4 label and shows the
        // coordinates or the invalid notice.
        positionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String venMessage="";
                if (latitude.length()>3){
                    if (languageCode.equals("111idio")){
                        positionText.setText("Position: Ready to track!");
                        venMessage = "To send positions of the device, activate the sensor location. The position can be obtained by the GPS sensor or the Internet. When you activate the sensor wait a few minutes and try again" +
                                "\nLAT: " +latitude+
                                " \nLON: " +longitude+"\nPOSITION VALID";
                    }
                    if (languageCode.equals("222idio")){
                        positionText.setText("Posicion: Listo para rastrear!");
                        venMessage = "Para enviar posiciones del dispositivo, active la opcion de sensor de ubicacion. La posición puede ser obtenida por el sensor GPS o por Internet. Cuando active el sensor, espere unos minutos y vuelva a intentarlo" +
                                "\nLAT: " +latitude+
                                " \nLON: " +longitude+"\nPOSICION VALIDA";
                    }
                }else{
                    if (languageCode.equals("111idio")){
                        positionText.setText("Position: SETUP GPS");
                        venMessage = "To send positions of the device, activate the sensor location. The position can be obtained by the GPS sensor or the Internet. When you activate the sensor wait a few minutes and try again" +
                                "\nPOSITION INVALID"+
                                "\nLAT: XXX - LON: XXX" +
                                "\nPress SETUP, activate the sensor location and wait a few minutes";
                    }
                    if (languageCode.equals("222idio")){
                        positionText.setText("Position: SETUP GPS");
                        venMessage = "Para enviar posiciones del dispositivo, active la opcion de sensor de ubicacion. La posición puede ser obtenida por el sensor GPS o por Internet. Cuando active el sensor, espere unos minutos y vuelva a intentarlo" +
                                "\nPOSICION INVALIDA" +
                                "\nLAT: XXX - LON: XXX" +
                                "\nClic SETUP, activar sensor de ubicacion y esperar algunos minutos";
                    }
                }
                final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                if (languageCode.equals("111idio")){builder.setTitle("POSITION SENSOR");}
                if (languageCode.equals("222idio")){  Toast.makeText(getApplicationContext(),"ENTRANDO, espere unos segundos ...",Toast.LENGTH_LONG);  builder.setTitle("SENSOR DE POSICION");}
                builder.setMessage(venMessage);
                builder.setPositiveButton("SETUP",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intentSA = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intentSA);
                    }
                });
                builder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });
        AdView mAdView = (AdView) findViewById(R.id.adView);
        c_2 adRequest = new c_2.a().a();
        mAdView.a(adRequest);
        TextView imeiView=(TextView)findViewById(R.id.textView2);
        imeiView.setText("IMEI: "+imei);
        TextView textDisplay=(TextView)findViewById(R.id.textView4);
        if (languageCode.equals("111idio")){ textDisplay.setText("Name Account: "+userName);}
        if (languageCode.equals("222idio")){ textDisplay.setText("Nombre Usuario: "+userName);}
        nicknameInput = (EditText)findViewById(R.id.editText2);
        confirmButton = (Button) findViewById(R.id.button1);
        // Sends the device only when the nickname has 2 to 7 characters; otherwise it shows a
        // localized toast and sends nothing.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                fieldValue= nicknameInput.getText().toString();
                if (fieldValue.length()>1 && fieldValue.length()<8){
                    startAddDevice();
                }else{
                    if (languageCode.equals("111idio")){
                        Toast.makeText(getApplicationContext(),"Please review the nickname, 2 to 7 name chars",Toast.LENGTH_SHORT).show();
                    }
                    if (languageCode.equals("222idio")){
                        Toast.makeText(getApplicationContext(),"Porfavor revisa el Nombre del dispositivo, 2 a 7 letras",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Shows a "checking" toast, then runs a new AddDeviceTask. That task reads nicknameInput,
     * userName, password and imei when it runs.
     */
    public void startAddDevice()
    {
        if (languageCode.equals("111idio")){
            Toast.makeText(getApplicationContext(),"Checking information, wait ...",Toast.LENGTH_SHORT).show();
        }
        if (languageCode.equals("222idio")){
            Toast.makeText(getApplicationContext(),"Checando informacion, espere...",Toast.LENGTH_SHORT).show();
        }
        new AddDeviceTask().execute();
    }

    /**
     * Posts the current device to the logged-in account and reports the result on the add-device
     * form. The Double result is always null; the real outcome travels through serverResponse.
     */
    private class AddDeviceTask extends AsyncTask<String, Integer, Double> {
        // callbacks

        @Override
        protected Double doInBackground(String... params) {
            // Runs on the AsyncTask background thread, so the network call inside does not block
            // the UI thread.
            return runRequest(params);
        }

        /**
         * Always returns null, and showResult ignores its argument.
         */
        protected Double runRequest(String... params) {
            postDevice();
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
            updateProgress(progress);
        }

        /**
         * Runs on the UI thread after the background work ends, and reads serverResponse.
         */
        protected void onPostExecute(Double result) {
            showResult(result);
        }

        /**
         * Sends account, device tag, login password and nickname as a URL-encoded form POST. It
         * reads the whole reply as one string.
         */
        public void postDevice() {
            try
            {
                URL url = new URL("http://tracker.example:81/addequip2");
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                String urlParameters;
                // Each value is URL-encoded as UTF-8, so characters such as '&' or '=' in a
                // password cannot split the form fields.
                urlParameters= "account="+URLEncoder.encode(userName, "UTF-8")
                        +"&imei="+URLEncoder.encode(imei, "UTF-8")
                        +"&pass1="+URLEncoder.encode(password, "UTF-8")
                        +"&nick="+URLEncoder.encode(nicknameInput.getText().toString(), "UTF-8");
                c.setRequestMethod("POST");
                c.setRequestProperty("USER-AGENT", "Mozilla/5.0");
                c.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
                // setDoOutput(true) is required before getOutputStream can carry the form body.
                c.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(c.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();
                StringBuilder response = new StringBuilder("");
                // getInputStream throws for HTTP error statuses. That lands in the IOException
                // catch, and no serverMaintenance flag is set here.
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
                String line;
                StringBuilder responseOutput = new StringBuilder();
                while ((line = in.readLine()) != null)
                {    responseOutput.append(line);    }
                in.close();
                // readLine strips line breaks, so the reply is one joined line. On Android the
                // separator is "\n", so the two in front put any marker at index 2 or later, which
                // the > 0 tests need. Example: "Register succesful!" is stored as "\n\nRegister
                // succesful!" with the phrase at index 2.
                response.append(System.getProperty("line.separator") + System.getProperty("line.separator")
                        + responseOutput.toString());

                // The reply is passed to the UI thread and assigned there, because onPostExecute
                // later reads serverResponse on that thread. If the request threw, this step never
                // runs and serverResponse keeps the previous request's reply.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {serverResponse = String.valueOf(response);}});

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Three independent marker checks rather than an else chain: a reply containing more than
         * one phrase runs each matching block. A reply containing none leaves the form unchanged.
         */
        protected void showResult(Double result) {
            // A reply saying the device is already in the account shows a notice and clears the
            // nickname field.
            if (serverResponse.indexOf("imei exist")>0){
                //DEVICE ALREADY IN ACCOUNT
                if (languageCode.equals("111idio")){
                    Toast.makeText(getApplicationContext(),"This Devices exist in the Account",Toast.LENGTH_LONG).show();
                }
                if (languageCode.equals("222idio")){
                    Toast.makeText(getApplicationContext(),"Este dispositivo ya existe en esta cuenta",Toast.LENGTH_LONG).show();
                }
                TextView statusText = (TextView) findViewById(R.id.textView8);
                if (languageCode.equals("111idio")){
                    statusText.setText("This Devices exist in the Account. Return LogIn to exit");
                }
                if (languageCode.equals("222idio")){
                    statusText.setText("Este dispositivo ya existe en esta cuenta. Regresa a Inicio para salir");
                }
                nicknameInput.setText("");
            }
            // A reply asking to wait 5 minutes is reported in the active language, with the
            // nickname echoed into the status label before the field is cleared.
            if (serverResponse.indexOf("wait 5 minutes")>0){
                if (languageCode.equals("111idio")){
                    Toast.makeText(getApplicationContext(),"Waiting 5 minutes. Go to Start",Toast.LENGTH_LONG).show();
                }
                if (languageCode.equals("222idio")){
                    Toast.makeText(getApplicationContext(),"Espera 5 minutos. Ve a Inicio",Toast.LENGTH_LONG).show();
                }
                TextView statusText = (TextView) findViewById(R.id.textView8);
                if (languageCode.equals("111idio")){
                    statusText.setText("Nickname: "+ nicknameInput.getText().toString()+ "\nWaiting 5 minutes. Go to Start");
                }
                if (languageCode.equals("222idio")){
                    statusText.setText("Nombre dispositivo: "+ nicknameInput.getText().toString()+"\nEspera 5 minutos. Ve a Inicio");
                }
                nicknameInput.setText("");
            }
            // On success the nickname is written into the status label before the field is
            // cleared, so the label keeps the name that was registered.
            if (serverResponse.indexOf("Register succesful!")>0) {
                //Device added to the account
                if (languageCode.equals("111idio")){
                    Toast.makeText(getApplicationContext(), "REGISTERED DEVICE, IT WILL BE REPORTING TO THIS ACCOUNT",Toast.LENGTH_LONG).show();
                }
                if (languageCode.equals("222idio")){
                    Toast.makeText(getApplicationContext(),"Equipo agregado, espera 5 minutos y ve a Inicio",Toast.LENGTH_LONG).show();
                }
                TextView statusText = (TextView) findViewById(R.id.textView8);
                if (languageCode.equals("111idio")){
                    statusText.setText("Nickname: "+ nicknameInput.getText().toString() +
                            "\nThis phone has been added to this user, wait 5 minutes and check your user account to see it on the map");
                }
                if (languageCode.equals("222idio")){
                    statusText.setText("Nombre dispositivo: "+ nicknameInput.getText().toString()+"\nEquipo agregado. Espera 5 minutos. Ve a Inicio");
                }
                nicknameInput.setText("");
            }
        }

        /**
         * Empty: no progress is ever published, since the request methods never call
         * publishProgress.
         */
        protected void updateProgress(Integer... progress) {}

    }

    /**
     * Checks the login credentials on the server. On acceptance it moves to the add-device screen;
     * on rejection it explains the failure in place.
     */
    private class ValidateAccountTask extends AsyncTask<String, Integer, Double> {
        // callbacks

        @Override
        protected Double doInBackground(String... params) {
            return runValidation(params);
        }

        protected Double runValidation(String... params) {
            // Both flags are reset on the background thread before the request. A previous server
            // error therefore cannot leak into this result.
            requestPending=1;
            serverMaintenance=0;
            sendValidateRequest();
            return null;
        }

        protected void onPostExecute(Double result) {
            showValidationResult(result);
        }

        /**
         * Posts the user name and password as the nombre and apellido form fields and keeps the
         * reply in serverResponse for the result handler.
         */
        public void sendValidateRequest() {
            try
            {
                URL url = new URL("http://tracker.example:81/pasem");
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                String urlParameters;
                urlParameters = "nombre="+ URLEncoder.encode(userName, "UTF-8")
                                +"&apellido="+ URLEncoder.encode(password, "UTF-8");
                c.setRequestMethod("POST");
                c.setRequestProperty("USER-AGENT", "Mozilla/5.0");
                c.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
                c.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(c.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();
                StringBuilder response = new StringBuilder("");
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
                String line;
                StringBuilder responseOutput = new StringBuilder();
                while ((line = in.readLine()) != null)
                {    responseOutput.append(line);    }
                in.close();
                response.append(System.getProperty("line.separator") + System.getProperty("line.separator")
                        + responseOutput.toString());

                statusView = (TextView) findViewById(R.id.textView8);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {serverResponse = String.valueOf(response);}});

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Only IOException marks the server as unavailable. MalformedURLException is a
                // subclass but is caught first, so it only prints the trace.
                serverMaintenance=1;
            }
        }

        /**
         * Runs on the UI thread. It clears requestPending first so registration can be tried
         * again, then chooses a message from serverMaintenance and the reply markers.
         */
        protected void showValidationResult(Double result) {
            requestPending=0;
            if (serverMaintenance==1) {
                if (languageCode.equals("111idio")){
                    Toast.makeText(getApplicationContext(),"We're giving maintenance to the server, try again in a few minutes",
                            Toast.LENGTH_LONG).show();
                }
                if (languageCode.equals("222idio")){
                    Toast.makeText(getApplicationContext(),"Esta en mantenimiento el servidor, vuelve a intentarlo en unos minutos",
                            Toast.LENGTH_LONG).show();
                }
            }else{
                // Rejected credentials: the English branch writes into the textView label and
                // opens a tip dialog, while the Spanish branch shows a toast and label text.
                // Either way the login form stays up.
                if (serverResponse.indexOf("Invalid user data") > 0) {
                    //ACCOUNT USERNAME not exist
                    if (languageCode.equals("111idio")) {
                        TextView textView =(TextView) findViewById(R.id.textView);
                        textView.setText("CHECK YOUR ACCOUNT NAME, ACCOUNT NAME NOT EXIST");
                        showTipDialog("*- ACCOUNT NOT EXIST\n*- THIS DEVICE CAN NOT REGISTER\n*- CHECK YOUR ACCOUNT NAME IF IT ALREADY EXISTS\n*- CREATE A NEW USER ACCOUNT BEFORE");
                    }
                    if (languageCode.equals("222idio")) {
                        Toast.makeText(getApplicationContext(), "NOMBRE DE CUENTA NO DISPONIBLE, PRUEBA CON OTRO NOMBRE DE USUARIO", Toast.LENGTH_LONG).show();
                        TextView textView =(TextView) findViewById(R.id.textView);
                        textView.setText("CAMBIA EL NOMBRE DE USUARIO, NOMBRE NO DISPONIBLE");
                    }
                    requestPending = 0;
                }
                // The "Geocercas" phrase in the reply is what counts as an accepted login; no
                // other response field is inspected.
                if (serverResponse.indexOf("Geocercas") > 0) {
                    //Valid user account
                    if (languageCode.equals("111idio")) {
                        Toast.makeText(getApplicationContext(),
                                "Valid user account, you can add this device",  Toast.LENGTH_LONG).show();
                        TextView textView =(TextView) findViewById(R.id.textView);
                        textView.setText("WAITING 5 MINUTES TO CREATE ANOTHER ACCOUNT");
                    }
                    if (languageCode.equals("222idio")) {
                        Toast.makeText(getApplicationContext(), "Cuenta de usuario valida, puedes agregar este dispositivo", Toast.LENGTH_LONG).show();
                        TextView textView =(TextView) findViewById(R.id.textView);
                        textView.setText("ESPERA 5 MINUTOS PARA CREAR OTRA NUEVA CUENTA");
                    }
                requestPending = 0;
                    // Replaces the login layout with the add-device form. The label text set just
                    // above belongs to the layout being discarded.
                    showAddDeviceScreen();
                }
            }
        }
    }

    /**
     * Creates a new account from the registration form. On success it saves the credentials and
     * flags to private files and rewrites the form with status text.
     */
    private class RegisterAccountTask extends AsyncTask<String, Integer, Double> {
        // callbacks

        @Override
        protected Double doInBackground(String... params) {
            return runRegistration(params);
        }

        /**
         * Flags are reset on the background thread before the request, as in ValidateAccountTask.
         */
        protected Double runRegistration(String... params) {
            requestPending=1;
            serverMaintenance=0;
            sendRegisterRequest();
            return null;
        }

        protected void onPostExecute(Double result) {
            showRegisterResult(result);
        }

        /**
         * Posts the account name, device tag, both password entries and nickname as a URL-encoded
         * form.
         */
        public void sendRegisterRequest() {
            try
            {
                URL url = new URL("http://tracker.example:81/registro");
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                String urlParameters;
                // The repeated password is sent as well as the first entry, even though the form
                // already checked that they match.
                urlParameters = "account="+URLEncoder.encode(regAccount, "UTF-8")
                                +"&imei="+URLEncoder.encode(imei, "UTF-8")
                                +"&pass1="+URLEncoder.encode(regPassword, "UTF-8")
                                +"&pass12="+URLEncoder.encode(regPasswordRepeat, "UTF-8")
                                +"&nick="+URLEncoder.encode(regNickname, "UTF-8");
                c.setRequestMethod("POST");
                c.setRequestProperty("USER-AGENT", "Mozilla/5.0");
                c.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
                c.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(c.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();
                StringBuilder response = new StringBuilder("");
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
                String line;
                StringBuilder responseOutput = new StringBuilder();
                while ((line = in.readLine()) != null)
                {    responseOutput.append(line);    }
                in.close();
                response.append(System.getProperty("line.separator") + System.getProperty("line.separator")
                        + responseOutput.toString());

                statusView = (TextView) findViewById(R.id.textView8);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {serverResponse = String.valueOf(response);}});

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // A network or HTTP error status sets the maintenance flag; the result handler
                // then skips every marker check.
                serverMaintenance=1;
            }
        }


        /**
         * Runs on the UI thread. It clears requestPending, then tests independent reply markers.
         * Each failure case writes a message into the textView8 status label and clears the
         * nickname field.
         */
        protected void showRegisterResult(Double result) {
            requestPending=0;
            if (serverMaintenance==1) {
                if (languageCode.equals("111idio")) {
                    Toast.makeText(getApplicationContext(), "We're giving maintenance to the server, try again in a few minutes",
                            Toast.LENGTH_LONG).show();
                }
                if (languageCode.equals("222idio")) {
                    Toast.makeText(getApplicationContext(), "Esta en mantenimiento el servidor, vuelve a intentarlo en unos minutos",
                            Toast.LENGTH_LONG).show();
                }
            }else{
                // Account name already taken. In English, a tip dialog adds detail; in Spanish, a
                // toast does.
                if (serverResponse.indexOf("already exists")>0){
                    //ACCOUNT USERNAME EXIST
                    if (languageCode.equals("111idio")){
                        TextView statusText = (TextView) findViewById(R.id.textView8);
                        statusText.setText("CHECK YOUR ACCOUNT NAME, ACCOUNT NAME NOT AVAILABLE");
                        showTipDialog("*- ACCOUNT NAME NOT AVAILABLE\n*- THIS DEVICE CAN NOT REGISTER" +
                                "\n*- CHECK YOUR ACCOUNT NAME, ACCOUNT NAME NOT AVAILABLE" +
                                "*- WRITE A DIFFERENT USARNAME AND TRY AGAIN");
                    }
                    if (languageCode.equals("222idio")){
                        Toast.makeText(getApplicationContext(),"NOMBRE DE CUENTA NO DISPONIBLE, PRUEBA CON OTRO NOMBRE DE USUARIO",Toast.LENGTH_LONG).show();
                        TextView statusText = (TextView) findViewById(R.id.textView8);
                        statusText.setText("CAMBIA EL NOMBRE DE USUARIO, NOMBRE NO DISPONIBLE");
                    }
                    nicknameInput.setText("");
                    requestPending=0;
                }
                // Matches any reply containing "5 minutes", the wait period between account
                // creations that the status text reports.
                if (serverResponse.indexOf("5 minutes")>0){
                    if (languageCode.equals("111idio")){
                        Toast.makeText(getApplicationContext(),"WAITING 5 MINUTES TO CREATE ANOTHER ACCOUNT",Toast.LENGTH_LONG).show();
                        TextView statusText = (TextView) findViewById(R.id.textView8);
                        statusText.setText("WAITING 5 MINUTES TO CREATE ANOTHER ACCOUNT");
                    }
                    if (languageCode.equals("222idio")){
                        Toast.makeText(getApplicationContext(),"ESPERA 5 MINUTOS PARA CREAR OTRA NUEVA CUENTA",Toast.LENGTH_LONG).show();
                        TextView statusText = (TextView) findViewById(R.id.textView8);
                        statusText.setText("ESPERA 5 MINUTOS PARA CREAR OTRA NUEVA CUENTA");
                    }
                    nicknameInput.setText("");
                    requestPending=0;
                }
                // A reply mentioning the 3-character minimum is shown as an alphanumeric-only
                // notice in both languages.
                if (serverResponse.indexOf("min 3 chars")>0){
                    if (languageCode.equals("111idio")){
                        Toast.makeText(getApplicationContext(),"FOR USE ONLY ALPHANUMERIC CHARACTERS ACCOUNT INFORMATION, CHECK YOUR DATA",Toast.LENGTH_LONG).show();
                        TextView statusText = (TextView) findViewById(R.id.textView8);
                        statusText.setText("FOR USE ONLY ALPHANUMERIC CHARACTERS ACCOUNT INFORMATION, CHECK YOUR DATA");
                    }
                    if (languageCode.equals("222idio")){
                        Toast.makeText(getApplicationContext(),"SOLO SE PUEDEN USAR CARACTERES ALFANUMERICOS, REVISA TUS DATOS",Toast.LENGTH_LONG).show();
                        TextView statusText = (TextView) findViewById(R.id.textView8);
                        statusText.setText("SOLO SE PUEDEN USAR CARACTERES ALFANUMERICOS, REVISA TUS DATOS");
                    }
                    nicknameInput.setText("");
                    requestPending=0;
                }

                // Success: the login fields userName and password take the new credentials, so
                // later requests in this session use the new account.
                if (serverResponse.indexOf("Register succesful!")>0){
                    //Account username available, pass and repeat ok
                    TextView statusText = (TextView) findViewById(R.id.textView8);
                    userName=accountInput.getText().toString();
                    password=password1Input.getText().toString();
                    // Each file write has its own try block, so a failure in one is swallowed and
                    // does not stop the others.
                    try{
                        OutputStreamWriter writer = new OutputStreamWriter(openFileOutput("datog.txt", Context.MODE_PRIVATE));
                        // The same "nombre=...&apellido=..." layout that ValidateAccountTask
                        // sends, followed by '#'.
                        savedData="nombre="+userName+"&apellido="+password+"#";
                        writer.write(savedData);
                        writer.flush();
                        writer.close();
                    }catch(IOException e){}
                    try{
                        OutputStreamWriter writer = new OutputStreamWriter(openFileOutput("datoe.txt", Context.MODE_PRIVATE));
                        writer.write("SIOK");
                        writer.flush();
                        writer.close();
                    }catch(IOException e){}
                    try{
                        OutputStreamWriter writer = new OutputStreamWriter(openFileOutput("usuario2.txt", Context.MODE_PRIVATE));
                        writer.write(accountInput.getText().toString());
                        writer.flush();
                        writer.close();
                    }catch(IOException e){}
                    try{
                        OutputStreamWriter writer = new OutputStreamWriter(openFileOutput("clave2.txt", Context.MODE_PRIVATE));
                        writer.write(password1Input.getText().toString());
                        writer.flush();
                        writer.close();
                    }catch(IOException e){}
                    try{
                        // Writes a fixed marker to serini.txt; nothing in this class reads that
                        // file back.
                        OutputStreamWriter writer = new OutputStreamWriter(openFileOutput("serini.txt", Context.MODE_PRIVATE));
                        writer.write("sisersi");
                        writer.flush();
                        writer.close();
                    }catch(IOException e){}

                    // The values are copied before the input fields are overwritten with
                    // instructions below, so the status label can still show the real account name
                    // and password.
                    String userName2=accountInput.getText().toString();
                    String password2=password1Input.getText().toString();

                    requestPending=0;
                    if (languageCode.equals("111idio")){
                        showTipDialog("*- ACCOUNT CREATED OK\n*- Your account is:\n*- USER ID: "+accountInput.getText().toString()+
                                "\n*- PASSWORD: "+password1Input.getText().toString()+
                                "\n*- Your data is saved. Go to Start, WAIT 5 minutes, and Login");
                        // After this, the account field reads "ACCOUNT CREATED OK". It contains
                        // spaces, so pressing register again stops at the space check instead of
                        // sending these messages.
                        accountInput.setText("ACCOUNT CREATED OK");
                        nicknameInput.setText("Your data is saved");
                        password1Input.setText("Go to Start");
                        password2Input.setText("WAIT 5 minutes, and Login");
                        statusText.setText("ACCOUNT CREATED OK"+"\nUser:"+userName2+"\nPassword:"+password2);
                    }
                    if (languageCode.equals("222idio")){
                        showTipDialog("*- CUENTA CREADA EXITOSAMENTE\n*- Tu cuenta es::\n*- Nombre Usuario: "+accountInput.getText().toString()+
                                "\n*- Clave: "+password1Input.getText().toString()+
                                "\n*- Tus datos ya se guardaron. Clic en boton \"Ir al Inicio\". Espera 5 minutos para entrar con tu cuenta nueva");
                        accountInput.setText("CUENTA CREADA OK");
                        nicknameInput.setText("Tus datos ya se guardaron");
                        password1Input.setText("Ve a Inicio");
                        password2Input.setText("Espera 5 minutos y entra");
                        statusText.setText("CUENTA CREADA OK"+"\nUsuario:"+userName2+"\nClave:"+password2);
                    }
                }
            }
        }
    }

}
