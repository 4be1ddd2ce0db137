/*
 * Verifies this device for a staff member before opening the main menu. onCreate reads the
 * launching intent's extras, shows the device name and obtains a device identifier, which needs
 * READ_PHONE_STATE. If that permission is missing, it is requested and the activity is recreated
 * once it is granted. With an identifier, VerifyingDeviceTask posts the staff id, identifier, FCM
 * id and device name as JSON over HTTPS. Only a reply of exactly "Success" stores the staff id and
 * user type in preferences and forwards the received extras to MenuActivity.
 */
package com.lanronia.periit;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.lanronia.periit.utils.Shared_preference;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyDeviceActivity extends AppCompatActivity {

    /**
     * Image bytes from the "bitmap" extra, passed on unchanged to MenuActivity.
     */
    byte[] byteArray;
    String staffName;
    Context context;
    TextView text_device;
    String deviceName;
    String staffID,fcm_reg_id;
    TelephonyManager telephonyManager;
    /**
     * Stays null while the permission is not granted, and a null value blocks the server check in
     * onCreate.
     */
    String IMEI = null;
    String userType;
    String outpass;
    String resultIds,placement;
    /**
     * Request code checked in onRequestPermissionsResult to recognise this permission request.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    LottieAnimationView animationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_verify_device);
        context = this;
        animationView = (LottieAnimationView) findViewById(R.id.animation_view);
        animationView.setImageAssetsFolder("images/");
        animationView.setAnimation("mobile_app.json");
        animationView.loop(true);
        animationView.playAnimation();
        text_device = findViewById(R.id.text_device);
        // Brand and device code joined by a space; shown on screen and sent as device_name.
        deviceName = Build.BRAND + " " + Build.DEVICE;
        text_device.setText(deviceName);
        final Intent intent = getIntent();
        resultIds = intent.getStringExtra(HomeActivity.RESULT);
        staffID = intent.getStringExtra(HomeActivity.USER);
        staffName = intent.getStringExtra(HomeActivity.STAFFNAME);
        userType = intent.getStringExtra("user_type");
        outpass = intent.getStringExtra("out_pass");
        placement = intent.getStringExtra(HomeActivity.PLACEMENT);
        byteArray = getIntent().getByteArrayExtra("bitmap");
        fcm_reg_id = intent.getStringExtra("fcm_id");
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // requestPermissions returns at once, so on a first run onCreate goes on with IMEI still
        // null and shows the "Access Denied!!!" toast while the dialog is open. A grant then
        // triggers recreate.
        if (ContextCompat.checkSelfPermission(VerifyDeviceActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(VerifyDeviceActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSIONS_REQUEST_CODE);
        } else {
            // Above Android 9 the identifier is the ANDROID_ID setting; both older branches read
            // the telephony device id the same way.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                IMEI = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                IMEI = telephonyManager.getDeviceId();
            }
            else {
                IMEI = telephonyManager.getDeviceId();
            }
        }
        if (IMEI != null) {
            // The argument order must match strings[0] to strings[3] in doInBackground.
            new VerifyingDeviceTask().execute(staffID, IMEI,fcm_reg_id,deviceName);
        } else {
            Toast.makeText(this, "Access Denied!!!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // onCreate reads the device's id and verifies it, once the permission is granted
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // recreate keeps the same intent, so onCreate rereads every extra and now finds the
            // permission granted.
            recreate();
        }
    }

    /**
     * Runs the verification request off the main thread. The value passed to onPostExecute is the
     * trimmed reply text, or null when a caught exception stops the request.
     */
    private class VerifyingDeviceTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            X509TrustManager easyTrustManager = new X509TrustManager() {

                public void checkClientTrusted(
                        X509Certificate[] chain,
                        String authType) throws CertificateException {
                }

                public void checkServerTrusted(
                        X509Certificate[] chain,
                        String authType) throws CertificateException {
                }

                @Override
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return null;
                }

            };

            // Create a trust manager that does not validate certificate chains
            TrustManager[] trustAllCerts = new TrustManager[] {easyTrustManager};

            // Install the platform's default trust managers
            SSLContext sc = null;
            try {
                sc = SSLContext.getInstance("TLS");

                // Create an ssl socket factory with the default trust managers
                try {
                    // Null key and trust managers make the context use the platform defaults.
                    sc.init(null, null, new java.security.SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }


                // Sets the default factory for HttpsURLConnection objects created afterwards in
                // the process. This includes the one doInBackground opens, since onPreExecute runs
                // before it.
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }


        }

        @Override
        protected String doInBackground(String... strings) {

            String result = null;
            try {
                URL url = new URL("https://app.example/app_service/verify_device.php");
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                // The static verifier defined below delegates to the default hostname check.
                httpsURLConnection.setHostnameVerifier(HOSTNAME_VERIFIER);
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/json");
                httpsURLConnection.connect();
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("staff_id",strings[0]);
                jsonObj.put("imei",strings[1]);
                jsonObj.put("fcm_id",strings[2]);
                jsonObj.put("device_name",strings[3]);
                DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());
                // writeBytes sends one byte per char, its low eight bits, so the JSON text goes
                // out as single-byte characters.
                wr.writeBytes(jsonObj.toString());
                // Asking for the input stream completes the request and waits for the reply. An
                // HTTP error status makes it throw IOException, which leaves result null.
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String str = null;
                try {
                    // readLine drops line breaks, so the reply lines are joined without
                    // separators; a read error ends the loop and keeps what was read so far.
                    while ((str = reader.readLine()) != null) {
                        sb.append(str);
                    }
                } catch (Exception e) {

                }

                // Example: a reply "note(1)Success" becomes "Success". With no ')', lastIndexOf
                // gives -1, the start index is 0 and the whole text is kept.
                result = sb.toString();
                // Keep only the text after the last ')'
                result = result.substring(result.lastIndexOf(')')+1);
                wr.flush();
                wr.close();


                httpsURLConnection.disconnect();
            } catch (MalformedURLException e) {
                Log.e("malformed", "malformed");
            } catch (ProtocolException e) {
                Log.e("protocol", "protocol");
            } catch (IOException e) {
                Log.e("ioexception", "ioexception");
                e.printStackTrace();
            } catch (JSONException e) {
                Log.e("jsonexception", "jsonexception");
            }
            Log.e("log sub",String.valueOf(result));
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // The comparison is exact and case-sensitive. Putting "Success" first makes a null
            // result simply false, and any other reply leaves the user on this screen with no
            // message.
            if("Success".equals(s)){
                Intent intent = new Intent(VerifyDeviceActivity.this.getApplicationContext(), MenuActivity.class);
                // Staff id and user type are written to preferences before MenuActivity starts.
                Shared_preference.setStaffID(VerifyDeviceActivity.this,staffID);
                Shared_preference.setUserType(VerifyDeviceActivity.this,userType);
                intent.putExtra(HomeActivity.USER, staffID);
                intent.putExtra(HomeActivity.RESULT, resultIds);
                intent.putExtra(HomeActivity.STAFFNAME,staffName);
                intent.putExtra("user_type",userType);
                intent.putExtra("out_pass",outpass);
                intent.putExtra(HomeActivity.PLACEMENT,placement);
                intent.putExtra("bitmap", byteArray);
                // old_attendance is forwarded straight from the launching intent, not kept in a
                // field.
                intent.putExtra("old_attendance", getIntent().getStringExtra("old_attendance"));
                startActivity(intent);
                // finish removes this screen, so Back from the menu does not return to
                // verification.
                finish();

            }
        }
    }



    /**
     * Delegates every check to the platform's default hostname verifier, so a connection given it
     * behaves as it would with the default.
     */
    private static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

}
