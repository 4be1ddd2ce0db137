/*
 * Signs a user in and sends them to the next screen, chosen by what the server answers. A login
 * click sends the credentials and device identifiers as JSON over HTTPS in MyAsyncTask, first to
 * the built-in address and then to up to three stored fallback addresses, one task per address.
 * ReturnThreadResult reads each reply: it either starts the next fallback or parses the profile,
 * replaces the stored addresses and starts MyRFIDTask. MyRFIDTask downloads the profile photo and
 * branches on the staff id. The flow depends on shared instance fields such as countPriority,
 * output, staffid and byteArray, which each task writes and a later callback reads.
 */
package com.lanronia.periit;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dx.dxloadingbutton.lib.LoadingButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lanronia.periit.Handler.DatabaseHandlerIPAddress;
import com.lanronia.periit.Handler.PriorityIPAddress;
import com.lanronia.periit.utils.Shared_preference;
import com.lanronia.periit.utils.UtilConstants;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the login button only, since that is the one view given this listener, and
 * receives network on/off callbacks once onResume has registered it.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Holds the last photo URL MyRFIDTask parsed. It is overwritten on every photo fetch.
     */
    URL perirfidurl = null;
    boolean internet = false;
    UtilConstants utilConstants;
    public URL url = null;
    EditText edUsername, edPass;
    Button btnLogin;
    ImageView fingureId_imgv;
    RelativeLayout peri_edit_user, peri_edit_password, loginFormLayout;
    LoadingButton loadingButton;
    /**
     * Filled in stages: uname, pass, mac, fcm_reg_id and IMEI_1 in onClick, and the profile fields
     * in ReturnThreadResult. Fallback tasks and the photo task read them later, so they must not
     * change while a login is in progress. IMEI_2 is never assigned here and stays null.
     */
    String uname, pass, staffid, staff_name, dept_name, profile_photo, result,
            userType, placementIncharge, hostelIncharge, fcm_reg_id, IMEI_1 = null, IMEI_2 = null, mac,
            device_verified, old_attendance, priority1, priority2, priority3, otp, username = null, password;
    /**
     * myBitmap is the result of the last photo download. byteArray holds its PNG bytes and stays a
     * zero-length array when no photo could be decoded, so the next screen always gets a non-null
     * "bitmap" extra.
     */
    Bitmap myBitmap = null;
    String output = null;
    byte[] byteArray = new byte[0];
    /**
     * Hands every check to the platform's default hostname verifier, so setting it on a connection
     * gives the default hostname checks.
     */
    private static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Only cleared in onDestroy.
     */
    public static boolean isAppRunning;
    /**
     * Intent extra keys that the next screens use to read the login result, staff name, staff id
     * and placement flag.
     */
    public static String RESULT = "result", STAFFNAME = "name", USER = "user", PLACEMENT = "placement";
    private ProgressDialog spinner;
    private View reveal;
    /**
     * Request codes: 100 for the full permission set, 34 for the single phone-state or location
     * request, and 101 for the return from the app settings screen.
     */
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Permission bookkeeping: each key is a permission name, set to true once the permission has
     * been requested, so a later refusal can be sent to the settings screen.
     */
    private SharedPreferences permissionStatus;
    private boolean sentToSettings = false;
    private CheckBox saveLoginCheckBox;
    private Boolean saveLogin;
    /**
     * Static handle to the live sign-in screen, set in onCreate.
     */
    public static Activity HomeActi;
    private SharedPreferences.Editor editor;


    /**
     * Order matters: index 0, phone state, is the key stored in permissionStatus and the one
     * checked after returning from settings.
     */
    String[] permissionsRequired = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    TelephonyManager telephonyManager;
    private Context context;
    /**
     * Index of the address currently tried: 0 is the built-in URL, and 1 to 3 are stored
     * fallbacks. It is written in doInBackground and raised there on failure to name the next
     * attempt.
     */
    int countPriority = 0;
    /**
     * dbs reads the stored fallback addresses and is cleared by removeAllDB. dbHandlerIP writes
     * new ones. Both are built over this activity as context.
     */
    DatabaseHandlerIPAddress dbs = new DatabaseHandlerIPAddress(this);
    List<PriorityIPAddress> ipAddressArrayList = new ArrayList<>();
    DatabaseHandlerIPAddress dbHandlerIP = new DatabaseHandlerIPAddress(this);


    /**
     * Only results for request code 100 are handled. A result for code 34 does nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        if (requestCode == PERMISSION_CALLBACK_CONSTANT) {
            //check if all permissions are granted
            boolean allgranted = false;
            // The flag stays false when grantResults is empty, which is what a cancelled request
            // returns, so that case is treated as a refusal.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true;
                } else {
                    allgranted = false;
                    break;
                }
            }

            // When every permission is granted there is nothing more to do.
            if (allgranted) {


            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[0]) || ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[1]) || ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[2])) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This app needs Phone and Location permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(HomeActivity.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                // Reached when a permission was refused and the system gives no reason to explain
                // it again, such as after "don't ask again".
                Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Only the return from the app settings screen (code 101) is checked, and even a granted phone
     * permission triggers nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isAppRunning = false;
    }

    /**
     * Fixes portrait orientation, wires the views, restores remembered credentials and asks for
     * permissions. No network call happens until the login button is clicked.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Set before super.onCreate so the activity is created in portrait from the start.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_peri);
        HomeActi = this;
        context = this;

        telephonyManager = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
        utilConstants = new UtilConstants(this.context);
        // Connection state is read once at creation and not read again in the code shown.
        internet = utilConstants.checkConnection();
        // Location callback, request and settings request are built in this order, each on the
        // same UtilConstants instance.
        utilConstants.createLocationCallback();
        utilConstants.createLocationRequest();
        utilConstants.buildLocationSettingsRequest();


        edUsername = (EditText) findViewById(R.id.edLoginUserName);
        edPass = (EditText) findViewById(R.id.edLoginPass);

        loadingButton = (LoadingButton) findViewById(R.id.btnLogin);
        reveal = findViewById(R.id.reveal);
        loginFormLayout = (RelativeLayout) findViewById(R.id.relll);
        peri_edit_user = (RelativeLayout) findViewById(R.id.peri_edit_user);
        peri_edit_password = (RelativeLayout) findViewById(R.id.peri_edit_password);


        // Lets the button return to its clickable state after loadingFailed, so the user can try
        // again.
        loadingButton.setResetAfterFailed(true);
        // Placeholder listener. The photo task replaces it on success to start the reveal and
        // leave the screen.
        loadingButton.setAnimationEndListener(new LoadingButton.AnimationEndListener() {
            @Override
            public void onAnimationEnd(LoadingButton.AnimationType loadingType) {
            }
        });


        saveLoginCheckBox = (CheckBox) findViewById(R.id.saveLoginCheckBox);
        permissionStatus = getSharedPreferences("permissionStatus", Context.MODE_PRIVATE);


        // When "remember me" was saved as true, the stored username and password are filled in and
        // the box is ticked. Otherwise the fields and box are cleared.
        saveLogin = Shared_preference.getCheckRememberME(this);

        if (saveLogin) {
            edUsername.setText(Shared_preference.getUserRememberME(this));
            edPass.setText(Shared_preference.getPasswordRememberME(this));
            saveLoginCheckBox.setChecked(true);
        } else {
            edUsername.setText("");
            edPass.setText("");
            saveLoginCheckBox.setChecked(false);
        }
        loadingButton.setOnClickListener(this);
        // Runs on every creation, so a user who declined earlier is asked again or sent to
        // settings.
        CheckMultiplePermissionsMarsh();

    }


    /**
     * Asks for phone and location permissions in one of three ways: show a rationale dialog, send
     * the user to the app settings when a request was made before and no rationale is due, or
     * request directly on first use. Nothing happens if all three are already granted.
     */
    private void CheckMultiplePermissionsMarsh() {
        if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, permissionsRequired[1]) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, permissionsRequired[2]) != PackageManager.PERMISSION_GRANTED) {


            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[0]) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[1]) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[2])) {

                //Show Information about why you need the permission
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This app needs Phone and Location permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(HomeActivity.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                // The "Grant" button repeats the request under code 100, so the answer comes back
                // to onRequestPermissionsResult.
                builder.show();
            } else if (permissionStatus.getBoolean(permissionsRequired[0], false)) {
                //Previously Permission Request was cancelled with 'Dont Ask Again',
                // Redirect to Settings after showing Information about why you need the permission
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Reached after an earlier request whose refusal the system no longer explains, so
                // asking again in the app would show nothing.
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This app needs Phone and Location permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        sentToSettings = true;
                        // Opens this app's own details page in system settings. The result returns
                        // under code 101 to onActivityResult.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                        Toast.makeText(getBaseContext(), "Go to Permissions to Grant  Phone and Location", Toast.LENGTH_LONG).show();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                //just request the permission
                ActivityCompat.requestPermissions(this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
            }


            // Recorded after every path that asked, so the next call can tell a first request from
            // a repeat one. commit writes synchronously on the main thread.
            editor = permissionStatus.edit();
            editor.putBoolean(permissionsRequired[0], true);
            editor.commit();
        } else {
            //You already have the permission, just go ahead.
        }
    }

    /**
     * Checks the phone permission, gathers the device identifiers, saves the credentials and
     * starts the first login attempt. Empty fields get a shake, a vibration and a toast instead.
     */
    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        int hasPhoneStatePermission = ContextCompat.checkSelfPermission(HomeActivity.this,
                Manifest.permission.READ_PHONE_STATE);
        // Without phone-state permission no login is sent. A persistent snackbar offers to request
        // it under code 34, and the user must tap login again after granting.
        if (hasPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            showSnackbar(R.string.permission_read_phone, android.R.string.ok,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request the permission
                            ActivityCompat.requestPermissions(HomeActivity.this,
                                    new String[]{Manifest.permission.READ_PHONE_STATE},
                                    REQUEST_PERMISSIONS_REQUEST_CODE);
                        }
                    });
        } else {

            // Above API 28 the device id comes from the secure ANDROID_ID setting instead of the
            // telephony device id. The two lower branches make the same call.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                IMEI_1 = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                IMEI_1 = telephonyManager.getDeviceId();
            } else {
                IMEI_1 = telephonyManager.getDeviceId();
            }
            // Reads the Firebase push token. It may be null if none has been issued yet, and a
            // null value is simply left out of the JSON sent.
            fcm_reg_id = FirebaseInstanceId.getInstance().getToken();
            Log.d("App", "Token [" + fcm_reg_id + "]");
            // The address may be null on mobile data. See getMacAddress.
            mac = this.getMacAddress();

            // Only move forward if the fields are completed
            if (!edUsername.getText().toString().isEmpty() && !edPass.getText().toString().isEmpty()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edUsername.getWindowToken(), 0);

                // The username is trimmed but the password is kept exactly as typed. Both are
                // always saved, whatever the "remember me" box says.
                uname = edUsername.getText().toString().trim();
                Shared_preference.setUser(HomeActivity.this, uname);
                pass = edPass.getText().toString();
                Shared_preference.setPassword(HomeActivity.this, pass);
                // Ticked: the flag and both credentials are stored for the next launch. Unticked:
                // only the flag is cleared, so earlier stored credentials remain but are not
                // filled in.
                if (saveLoginCheckBox.isChecked()) {
                    Shared_preference.setCheckRememberME(HomeActivity.this, true);
                    Shared_preference.setUserRememberME(HomeActivity.this, uname);
                    Shared_preference.setPasswordRememberME(HomeActivity.this, pass);

                } else {
                    Shared_preference.setCheckRememberME(HomeActivity.this, false);
                }


                // Starts the button spinner. It ends only through loadingFailed, loadingSuccessful
                // or reset in the later callbacks.
                loadingButton.startLoading();


                dbs.Get_PriorityIPAddress();
                // Positional arguments: attempt name, username, password, MAC, version string,
                // push token and the two identifiers. doInBackground reads them by index 0 to 7,
                // and ReturnThreadResult repeats this same order for the fallbacks.
                new MyAsyncTask().execute("priority0", uname, pass, mac, "9.4", fcm_reg_id, IMEI_1, IMEI_2);
            } else {
                Animation animShake = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.shake);
                peri_edit_user.startAnimation(animShake);
                peri_edit_password.startAnimation(animShake);
                ErrorVibrate();
                Toast.makeText(HomeActivity.this, "Please enter all fields !", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Vibrates for 300 ms to mark a failed login or empty fields.
     */
    private void ErrorVibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(300);
    }

    /**
     * One login attempt against one address. Its string result is either the server reply, the
     * name of the next attempt such as "priority2", or null. onPostExecute hands that result to
     * ReturnThreadResult, which may start a new instance.
     */
    private class MyAsyncTask extends AsyncTask<String, String, String> {

        /**
         * Runs on the main thread before each attempt.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //Create a TrustManager which accepts all certificates
            TrustManager[] trustALLManager;
            trustALLManager = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain,
                        String authType) throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain,
                        String authType) throws CertificateException {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            }};

            SSLContext context = null;

            try {
                context = SSLContext.getInstance("TLS");
                try {
                    // With null key and trust managers, the context uses the platform defaults.
                    context.init(null, null, new SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                // Sets the process-wide default, so every HttpsURLConnection opened later in the
                // app uses this factory, not only this task's.
                HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
            }
        }

        /**
         * Picks the URL from params[0], posts the JSON body and returns the reply with everything
         * up to its last ')' removed.
         */
        @Override
        protected String doInBackground(String... params) {

            output = null;
            try {

                // The stored addresses are read on every attempt, so a reply that replaced them
                // affects the next login.
                List<PriorityIPAddress> priorityList = dbs.Get_PriorityIPAddress();
                // "priority0" is the built-in endpoint. "priority1" to "priority3" take stored
                // entries at index 0, 1 and 2. If that entry is missing, an
                // IndexOutOfBoundsException moves on to the next priority.
                if (params[0].equalsIgnoreCase("priority0")) {
                    countPriority = 0;

                    url = new URL("https://app-server.example/app_service/login_test.php");
                } else if (params[0].equalsIgnoreCase("priority1")) {
                    countPriority = 1;


                    String get = priorityList.get(0).get_priority_ip_url();

                    url = new URL(get + "/app_service/login_test.php");
                } else if (params[0].equalsIgnoreCase("priority2")) {
                    countPriority = 2;


                    String get = priorityList.get(1).get_priority_ip_url();

                    url = new URL(get + "/app_service/login_test.php");
                } else if (params[0].equalsIgnoreCase("priority3")) {
                    countPriority = 3;


                    String get = priorityList.get(2).get_priority_ip_url();

                    url = new URL(get + "/app_service/login_test.php");
                }

                // The stored value is used as a scheme-and-host prefix with the endpoint path
                // added, and it must be an https URL for this cast to succeed.
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setHostnameVerifier(HOSTNAME_VERIFIER);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                // Connects before the body is written. getOutputStream still sends the body, and
                // getInputStream then reads the reply.
                urlConnection.connect();
                // JSONObject.put removes the key when the value is null, so a null token or a null
                // IMEI_2 is left out of the body instead of being sent as null.
                JSONObject jsonObj1 = new JSONObject();
                jsonObj1.put("u_name", params[1]);
                jsonObj1.put("u_pass", params[2]);
                jsonObj1.put("mac_id", params[3]);
                jsonObj1.put("version", params[4]);
                jsonObj1.put("fcm_id", params[5]);
                jsonObj1.put("imei_1", params[6]);
                jsonObj1.put("imei_2", params[7]);
                DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
                outputStream.writeBytes(jsonObj1.toString());


                // Read errors while reading the reply are swallowed, so a broken stream still
                // yields whatever lines arrived. Lines are joined without their line breaks.
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder response = new StringBuilder();

                try {
                    while ((output = in.readLine()) != null) {
                        if (output != null) {
                            response.append(output);
                        }
                    }
                } catch (Exception ex) {
                }

                // For example, a reply of "x();{\"staff_id\":\"5\"}" becomes
                // "{\"staff_id\":\"5\"}". A reply with no ')' gives lastIndexOf -1 and is kept
                // whole.
                output = response.toString();

                // keep only the text after the last ')'
                output = output.substring(output.lastIndexOf(')') + 1);
                outputStream.flush();
                outputStream.close();

            } catch (MalformedURLException e) {
                // These two subclasses of IOException are caught first, so a malformed stored URL
                // or a protocol error returns null and does not fall back to the next address.
                Log.e("malformed", "malformed");
            } catch (ProtocolException e) {
                Log.e("protocol", "protocol");
            } catch (IOException | IndexOutOfBoundsException e) {
                // fall back to the next priority address; none is stored before the first sign-in
                countPriority++;
                // Example: the built-in address times out while countPriority is 0, so the result
                // is "priority1". With no stored entries, get(0) then fails with countPriority 1,
                // giving "priority2", and so on until "priority4", which means every address
                // failed.
                output = "priority" + countPriority;
                Log.e("ioexception", "ioexception");
            } catch (JSONException e) {
                Log.e("jsonexception", "jsonexception");
            }

            // null if no earlier branch set a value.
            return output;
        }


        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the next task can be started and the views updated.
            ReturnThreadResult(result);//Here result is object which returns from doInBackground method
        }
    }

    /**
     * Downloads the profile photo, then routes the user by the staff id that ReturnThreadResult
     * stored.
     */
    private class MyRFIDTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //Create a TrustManager which accepts all certificates
            TrustManager[] trustALLManager;
            trustALLManager = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] chain,
                                String authType) throws CertificateException {
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain,
                                String authType) throws CertificateException {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return null;
                        }
                    }
            };

            SSLContext context = null;

            try {
                context = SSLContext.getInstance("TLS");
                try {
                    context.init(null, null, new SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            try {
                // Any URL string from the reply is accepted. A non-https URL makes the cast below
                // throw ClassCastException, which this catch does not handle.
                perirfidurl = new URL(params[0]);
                String urlString = String.valueOf(perirfidurl);
                HttpsURLConnection ucon = (HttpsURLConnection) new URL(urlString).openConnection();
                ucon.setHostnameVerifier(HOSTNAME_VERIFIER);
                InputStream inputStream = ucon.getInputStream();
                // decodeStream returns null for data that is not an image, and that counts as no
                // photo.
                myBitmap = BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
                myBitmap = null;
            }
            return myBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // When there is no bitmap, byteArray keeps its earlier value.
            if (bitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byteArray = stream.toByteArray();
            }


            try {
                // Staff id codes: "-2" means the device does not match, "-1" means the app version
                // is too old, and "0" means the login was rejected. Any other value is a valid
                // staff id. A null staffid throws and is only logged.
                if (staffid.equalsIgnoreCase("-2")) {
                    loadingButton.loadingFailed();
                    Animation animShake = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.shake);
                    peri_edit_user.startAnimation(animShake);
                    peri_edit_password.startAnimation(animShake);
                    ErrorVibrate();
                    Toast.makeText(HomeActivity.this, "Device mismatch!", Toast.LENGTH_SHORT).show();
                } else if (staffid.equalsIgnoreCase("-1")) {
                    // The dialog cannot be cancelled, so the only way out is the store listing,
                    // after which the screen closes.
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(HomeActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage("Your current version is outdated. Go to play store and update iGuru app");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            final String appPackageName = getPackageName();
                            try {
                                // Tries the store app's market URI first, and the web listing if
                                // no activity handles it.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanronia.periit")));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lanronia.periit")));
                            }
                            finish();
                        }
                    });
                    android.app.AlertDialog alert = builder.create();
                    alert.show();
                    loadingButton.loadingFailed();
                } else if (staffid.equalsIgnoreCase("0")) {
                    // A rejected login gets the same shake, vibration and toast as an empty form.
                    loadingButton.loadingFailed();

                    Animation animShake = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.shake);
                    peri_edit_user.startAnimation(animShake);
                    peri_edit_password.startAnimation(animShake);
                    ErrorVibrate();
                    Toast.makeText(HomeActivity.this, "Invalid Login / No Network Conectivity", Toast.LENGTH_SHORT).show();
                } else {
                    // Only "Y", in any case, counts as a verified device. Any other value,
                    // including an empty one, goes to device verification instead.
                    if (device_verified.equalsIgnoreCase("Y")) {

                        loadingButton.loadingSuccessful();
                        // Leaves the screen only after the success animation ends, so the
                        // checkmark is seen before the reveal.
                        loadingButton.setAnimationEndListener(new LoadingButton.AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(LoadingButton.AnimationType loadingType) {
                                // The radius covers the whole reveal view from any point inside
                                // it. For example, a 1080×1920 view gives hypot ≈ 2202 px.
                                int finalRadius = (int) Math.hypot(reveal.getWidth(), reveal.getHeight());
                                int cx = (int) (loadingButton.getX() + loadingButton.getWidth() / 2);
                                // The reveal centre is the button's horizontal middle, 56 px below
                                // its bottom edge.
                                int cy = (int) loadingButton.getY() + loadingButton.getHeight() + 56;
                                // Circular reveal exists from API 21. Older devices skip the
                                // animation and open the menu screen directly with the same
                                // extras.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    Animator anim = ViewAnimationUtils.createCircularReveal(reveal, cx, cy, 0, finalRadius);
                                    reveal.setVisibility(View.VISIBLE);
                                    anim.setDuration(350);
                                    anim.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            reveal.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                    anim.start();

                                    // Starts the next screen right after the 350 ms animation
                                    // begins, not when it ends. The staff id and user type are
                                    // also saved to preferences for later screens.
                                    Intent mainIntent = new Intent(HomeActivity.this.getApplicationContext(), MenuActivity.class);
                                    loadingButton.reset();
                                    Log.e("staff detail", "" + staffid);
                                    Shared_preference.setStaffID(HomeActivity.this, String.valueOf(staffid));
                                    Shared_preference.setUserType(HomeActivity.this, userType);
                                    mainIntent.putExtra(USER, "" + staffid);
                                    mainIntent.putExtra(RESULT, result);
                                    mainIntent.putExtra(STAFFNAME, staff_name);
                                    mainIntent.putExtra("user_type", userType);
                                    mainIntent.putExtra("out_pass", hostelIncharge);
                                    mainIntent.putExtra(PLACEMENT, placementIncharge);
                                    mainIntent.putExtra("bitmap", byteArray);
                                    mainIntent.putExtra("fcm_id", fcm_reg_id);
                                    mainIntent.putExtra("old_attendance", old_attendance);
                                    startActivity(mainIntent);
                                    finish();

                                } else {

                                    Intent mainIntent = new Intent(HomeActivity.this.getApplicationContext(), MenuActivity.class);
                                    loadingButton.reset();
                                    Log.e("staff detail", "" + staffid);
                                    Shared_preference.setStaffID(HomeActivity.this, String.valueOf(staffid));
                                    Shared_preference.setUserType(HomeActivity.this, userType);


                                    mainIntent.putExtra(USER, "" + staffid);
                                    mainIntent.putExtra(RESULT, result);
                                    mainIntent.putExtra(STAFFNAME, staff_name);
                                    mainIntent.putExtra("user_type", userType);
                                    mainIntent.putExtra("out_pass", hostelIncharge);
                                    mainIntent.putExtra(PLACEMENT, placementIncharge);
                                    mainIntent.putExtra("bitmap", byteArray);
                                    mainIntent.putExtra("fcm_id", fcm_reg_id);
                                    mainIntent.putExtra("old_attendance", old_attendance);

                                    startActivity(mainIntent);
                                    finish();

                                }
                            }
                        });
                    } else {
                        // An unverified device goes to verification without any animation but with
                        // the same extras as the menu screen, so that screen can carry on the
                        // session.
                        Intent mainIntent = new Intent(HomeActivity.this.getApplicationContext(), VerifyDeviceActivity.class);
                        loadingButton.reset();
                        Log.e("staff detail", "" + staffid);
                        Shared_preference.setStaffID(HomeActivity.this, String.valueOf(staffid));
                        Shared_preference.setUserType(HomeActivity.this, userType);
                        mainIntent.putExtra(USER, "" + staffid);
                        mainIntent.putExtra(RESULT, result);
                        mainIntent.putExtra(STAFFNAME, staff_name);
                        mainIntent.putExtra("user_type", userType);
                        mainIntent.putExtra("out_pass", hostelIncharge);
                        mainIntent.putExtra(PLACEMENT, placementIncharge);
                        mainIntent.putExtra("bitmap", byteArray);
                        mainIntent.putExtra("fcm_id", fcm_reg_id);
                        mainIntent.putExtra("old_attendance", old_attendance);
                        startActivity(mainIntent);
                        finish();
                    }

                }
            } catch (Exception e) {
                // Any failure while routing, such as a null device_verified, is only logged, so
                // the button may stay in its loading state.
                e.printStackTrace();
            }
        }
    }


    /**
     * Receives each login attempt's result on the main thread and chooses one of three paths:
     * retry at the next priority, report failure, or parse the profile and fetch the photo.
     */
    public void ReturnThreadResult(String resultstring) {

        // Each retry resends the same credentials and identifiers kept in fields from onClick.
        if ("priority1".equalsIgnoreCase(resultstring)) {
            new MyAsyncTask().execute("priority1", uname, pass, mac, "9.4", fcm_reg_id, IMEI_1, IMEI_2);
        } else if ("priority2".equalsIgnoreCase(resultstring)) {
            new MyAsyncTask().execute("priority2", uname, pass, mac, "9.4", fcm_reg_id, IMEI_1, IMEI_2);
        } else if ("priority3".equalsIgnoreCase(resultstring)) {
            new MyAsyncTask().execute("priority3", uname, pass, mac, "9.4", fcm_reg_id, IMEI_1, IMEI_2);
        } else if ("priority4".equalsIgnoreCase(resultstring)) {

            // "priority4" means the built-in address and all three stored addresses failed with an
            // I/O or index error.
            loadingButton.loadingFailed();
            Animation animShake = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.shake);
            peri_edit_user.startAnimation(animShake);
            peri_edit_password.startAnimation(animShake);
            ErrorVibrate();
            Toast.makeText(this, "Invalid Login / No Network Conectivity", Toast.LENGTH_SHORT).show();
        } else {


            // null comes from a malformed URL, a protocol error or a JSON build error in
            // doInBackground.
            if (resultstring != null) {
                try {
                    // Every key is required. getString throws JSONException on any missing key,
                    // which is only logged, so nothing moves on and the button keeps spinning.
                    JSONObject obj = new JSONObject(resultstring);
                    result = resultstring;
                    staffid = obj.getString("staff_id");
                    staff_name = obj.getString("staff_name");
                    dept_name = obj.getString("dept_name");
                    profile_photo = obj.getString("photo_url");
                    userType = obj.getString("user_type");
                    placementIncharge = obj.getString("placement_incharge");
                    hostelIncharge = obj.getString("hostel_incharge");
                    priority1 = obj.getString("priority1");
                    priority2 = obj.getString("priority2");
                    priority3 = obj.getString("priority3");
                    device_verified = obj.getString("device_verified");
                    old_attendance = obj.getString("old_attendance");


                    // Clears the old addresses first, so the table holds only the three from this
                    // reply, which stay the fallbacks for the next login.
                    removeAllDB();


                    dbs.Get_PriorityIPAddress();
                    // Stored in order priority 1, 2, 3. doInBackground reads them by index 0, 1
                    // and 2.
                    dbHandlerIP.Add_IPAddress(new PriorityIPAddress("priority 1", priority1));
                    dbHandlerIP.Add_IPAddress(new PriorityIPAddress("priority 2", priority2));
                    dbHandlerIP.Add_IPAddress(new PriorityIPAddress("priority 3", priority3));

                    // getString does not return null for a present key, so the photo task runs for
                    // any parsed reply.
                    if (profile_photo != null) {
                        new MyRFIDTask().execute(profile_photo);
                    } else {

                        Toast.makeText(HomeActivity.this, "Something went wrong plz check", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // Parsing failures are only logged, so no failure UI is shown.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                // A null result gets the same failure UI as exhausting all addresses.
                loadingButton.loadingFailed();
                Animation animShake = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.shake);
                peri_edit_user.startAnimation(animShake);
                peri_edit_password.startAnimation(animShake);
                ErrorVibrate();
                Toast.makeText(this, "Invalid Login / No Network Conectivity", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Deletes every row of the address table. It is called right before the new addresses are
     * stored.
     */
    public void removeAllDB() {
        SQLiteDatabase db = this.dbs.getWritableDatabase();
        db.delete("IPAddressTable", null, null);
    }

    /**
     * Converts the dimension resource to pixels, dropping any fraction.
     */
    private int getFabWidth() {
        return (int) getResources().getDimension(R.dimen.fab_size);
    }

    /**
     * Requires spinner to have been assigned before it is called.
     */
    private void onLoadingComplete() {

        spinner.dismiss();
    }

    /**
     * Returns the Wi-Fi interface address when Wi-Fi is on and null when only mobile data is
     * connected. With neither, it returns a fixed constant string.
     */
    public String getMacAddress() {
        String macAddress = null;
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager conMan = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean mobileNetwork = false;
        try {
            // With no active network the call returns null, and the resulting exception leaves
            // mobileNetwork false.
            mobileNetwork = conMan.getActiveNetworkInfo().isConnected();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Wi-Fi only needs to be enabled, not connected, for this branch to be taken.
        if (wm.isWifiEnabled()) {
            try {
                // Reads the interface's address file and keeps its last line. If the file cannot
                // be opened, macAddress stays null.
                BufferedReader br = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"));
                String line;

                while ((line = br.readLine()) != null) {
                    Log.e("", "mac addr line: " + line);
                    macAddress = line;
                }
                Log.e("", "mac addr: " + br.readLine());
                br.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (mobileNetwork) {
            // Mobile data only: no address is read, so null is returned and sent.
            Log.v("MAC Address ", "EtherNet Based");

        } else {
            // The fixed fallback for devices with Wi-Fi off and no active connection.
            macAddress = "f6b208671d17ba9f8b4bf9f55201dcd7";

            Log.v("MAC Address ", "Static Address");
        }

        return macAddress;
    }

    /**
     * Registers the connectivity listener each time the screen resumes, so network changes show a
     * snackbar. A failure here is only logged.
     */
    @Override
    public void onResume() {

        super.onResume();

        try {

            // register connection status listener
            MyApplication.getInstance().setConnectivityListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for fine location under code 34 only when no rationale is due. Otherwise it does
     * nothing.
     */
    private void requestPermission() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION)) {

            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Callback will be triggered when there is change in
     * network connection
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Called through the connectivity listener registered in onResume.
        showSnack(isConnected);
    }

    /**
     * White text for a connection gained, red for one lost. The snackbar lasts the standard long
     * duration.
     */
    private void showSnack(boolean isConnected) {
        String message;

        int color;
        if (isConnected) {
            message = "Good! Connected to Internet";
            color = Color.WHITE;
        } else {
            message = "Sorry! Not connected to internet";
            color = Color.RED;
        }

        // Needs the home_rel view in the current layout. Without it, make has no parent to attach
        // to.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.home_rel), message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        // Colours the snackbar's message through the support library's internal text view id.
        TextView textView = (android.widget.TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(color);
        snackbar.show();
    }

    /**
     * Stays visible until the action is tapped or the snackbar is swiped away, because the length
     * is indefinite.
     */
    private void showSnackbar(final int mainTextStringId, final int actionStringId, View.OnClickListener listener) {
        Snackbar.make(findViewById(android.R.id.content), getString(mainTextStringId), Snackbar.LENGTH_INDEFINITE).setAction(getString(actionStringId), listener).show();
    }

}
