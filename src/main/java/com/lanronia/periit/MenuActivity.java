/*
 * Builds the staff main menu: a navigation drawer and a grid of image buttons that both lead to
 * the same features, such as attendance, assignments, tests, faculty activity, advisory lists,
 * out-pass, placement, support and profile. onCreate reads the logged-in staff's data from the
 * launching intent, parses the JSON login result into class and photo fields, and wires the drawer
 * and buttons to this activity. Most features check connectivity, show the shared progressDialog,
 * then start an AsyncTask that POSTs a small JSON body over HTTPS and passes the text reply to the
 * next activity. The attendance task serves two screens, chosen by the Attendence and
 * AssignmentTest flags set just before it starts. A five-minute inactivity timer on a shared
 * handler, reset by every touch, raises a session-timeout dialog that closes the app if not
 * confirmed within thirty seconds.
 */
package com.lanronia.periit;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.heinrichreimersoftware.materialdrawer.DrawerView;
import com.heinrichreimersoftware.materialdrawer.structure.DrawerItem;
import com.heinrichreimersoftware.materialdrawer.structure.DrawerProfile;
import com.lanronia.periit.utils.UtilConstants;
import com.lanronia.periit.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends AppCompatActivity implements View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Hostname check installed on every HTTPS connection opened here; it passes each call straight
     * to the platform's default verifier, so hostname matching follows the normal system rules.
     */
    private static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session)
        {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
    /**
     * Static handle to the most recently created instance, assigned in onCreate; it stays set
     * after that instance is finished.
     */
    public static Activity menuActi;
    RelativeLayout atte_rel, hold_rel, assig_rel;
    /**
     * Request code attached to the location permission request so its result can be told apart
     * from other permission requests.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    UtilConstants utilConstants;
    /**
     * Written by MyRFIDTask with the parsed profile photo URL before the image is fetched.
     */
    URL perirfidurl = null;
    RelativeLayout test_rel, placement_rel, change_pass_rel;
    ImageButton btnAtt, btnFaculty, btnAssignment, btnLivetest,
            btnActiveStud, btnTest, btnOutPass, btnPlacement, btnAssiTest, btnAdvisory,
            btnHold, btnSettings;
    Bitmap bmp;
    /**
     * result holds the raw JSON login reply; staffID, staffName, userType and outpass come from
     * intent extras and may be null if the caller did not supply them.
     */
    String result, staffID, staffName, userType, outpass;
    /**
     * Today's date as text, built once in onCreate and sent with the faculty activity request.
     */
    String date;
    /**
     * Starts as an empty array; MyRFIDTask replaces it with the PNG bytes of a downloaded profile
     * photo.
     */
    byte[] byteArray = new byte[0];
    /**
     * Last bitmap decoded by MyRFIDTask, or null when the download or decode failed.
     */
    Bitmap myBitmap;
    //*************Navigation drawer ******************
    private DrawerView drawer;
    DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    //*************************************************
    String placement, old_attendance;
    private Effectstype effect;
    //checking internet
    private Context context;
    /**
     * Cached result of the most recent connectivity check; most click paths refresh it just before
     * deciding whether to start a network task.
     */
    boolean internet = false;
    /**
     * Single dialog slot shared by every task: each launch overwrites it with a new dialog, and
     * onLoadingComplete or showSnack dismiss whichever one is stored at that moment.
     */
    private ProgressDialog progressDialog;

    //Dialogs
    Dialog myDialog;

    //Varaibles For Assignmnet & Attendance
    String classIDHOD = null;
    /**
     * Class id from the login JSON, sent as class_id by the out-pass student list request.
     */
    String class_ID;
    /**
     * Class name from the login JSON's class_name_hod key.
     */
    String className = null;
    /**
     * Class label from the login JSON's classes key, passed on to the new out-pass screen.
     */
    String class_name;
    /**
     * Route selector for AttendanceTask: set one true and the other false before each launch,
     * since both flows call the same endpoint and only onPostExecute tells them apart.
     */
    Boolean Attendence = false, AssignmentTest = false;
    /**
     * Photo URL from the login JSON; stays null if parsing failed, in which case the profile
     * drawer item shows an error toast instead of downloading.
     */
    String profile_photo = null;

    //for timeout
    Runnable progressRunnable = null;
    /**
     * Created fresh each time the session-timeout dialog appears; it stays null until the first
     * timeout fires.
     */
    Handler pdCanceller = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Locked to portrait before super.onCreate so the activity is not laid out in landscape
        // first.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // context is this activity itself, so the later casts to Activity in requestPermission
        // always succeed.
        menuActi = this;
        context = this;
        // Pattern gives a four-digit year, two-digit month and two-digit day joined by hyphens,
        // formatted in the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        date = dateFormat.format(new Date());

        // UtilConstants is given this context; the connection check runs once here, and the three
        // location calls set up its callback, request and settings request before any permission
        // check in onResume.
        utilConstants = new UtilConstants(context);
        internet = utilConstants.checkConnection();
        utilConstants.createLocationCallback();
        utilConstants.createLocationRequest();
        utilConstants.buildLocationSettingsRequest();




        Intent intent = getIntent();
        // The extras are read with the same key constants as the launching screen; a missing key
        // gives null for that field.
        result = intent.getStringExtra(HomeActivity.RESULT);
        staffID = intent.getStringExtra(HomeActivity.USER);
        staffName = intent.getStringExtra(HomeActivity.STAFFNAME);
        userType = intent.getStringExtra("user_type");
        // outpass is compared with girls or boys later, and userType with numeric codes such as 3
        // or 4.
        outpass=intent.getStringExtra("out_pass");
        placement = intent.getStringExtra(HomeActivity.PLACEMENT);
        old_attendance=intent.getStringExtra("old_attendance");

        // Each getString throws if its key is absent, so keys after the first missing one are not
        // read and keep their earlier values, null for most of them.
        try {
            JSONObject jsonObject = new JSONObject(result);
            // org.json getString turns a JSON null into the text null, which is why later code
            // compares classIDHOD with the string null instead of checking for a null reference.
            classIDHOD = jsonObject.getString("class_id_hod");
            class_ID = jsonObject.getString("classes_id");
            class_name = jsonObject.getString("classes");
            className = jsonObject.getString("class_name_hod");
            profile_photo = jsonObject.getString("photo_url");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This local array hides the field of the same name, so the field keeps its empty initial
        // value here; bmp is set only when a bitmap extra was supplied.
        byte[] byteArray = getIntent().getByteArrayExtra("bitmap");
        if (byteArray != null) {
            bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        }

        drawerLayout = findViewById(R.id.drawerLayout);
        drawer = findViewById(R.id.drawer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Ties the drawer to the toolbar's hamburger icon; the two overrides only call through to
        // the base class.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawerLayout.setStatusBarBackgroundColor(ContextCompat.getColor(this, R.color.violet));
        drawerLayout.addDrawerListener(drawerToggle);
        // Starts with the drawer shut, whatever state the layout restored.
        drawerLayout.closeDrawer(drawer);

        // The order of these addItem calls fixes the positions used by the click listener below: 0
        // attendance, 1 assignment, 2 test, 3 faculty, 4 advisor, 5 active students, 6 assignment
        // test, 7 out-pass, 8 placement.
        drawer.addItem(new DrawerItem()
                        .setImage(ContextCompat.getDrawable(this, R.drawable.ic_attendence_black))
                        .setTextPrimary(getString(R.string.attendence))
        );
        drawer.addItem(new DrawerItem()
                        .setImage(ContextCompat.getDrawable(this, R.drawable.ic_assignment_black))
                        .setTextPrimary(getString(R.string.assignment))
        );
        drawer.addItem(new DrawerItem()
                        .setImage(ContextCompat.getDrawable(this, R.drawable.ic_test_balck))
                        .setTextPrimary(getString(R.string.test))
        );
        drawer.addItem(new DrawerItem()
                        .setImage(ContextCompat.getDrawable(this, R.drawable.ic_faculty_black))
                        .setTextPrimary(getString(R.string.faculty_act))
        );
        drawer.addItem(new DrawerItem()
                        .setImage(ContextCompat.getDrawable(this, R.drawable.ic_adv_icon_bl))
                        .setTextPrimary(getString(R.string.advisor))
        );
        drawer.addItem(new DrawerItem()
                        .setImage(ContextCompat.getDrawable(this, R.drawable.ic_active_student))
                        .setTextPrimary(getString(R.string.activeStud))
        );
        drawer.addItem(new DrawerItem()
                        .setImage(ContextCompat.getDrawable(this, R.drawable.ic_test_creation_bl))
                        .setTextPrimary(getString(R.string.assig_test))
        );
        drawer.addItem(new DrawerItem()
                        .setImage(ContextCompat.getDrawable(this, R.drawable.outpass))
                        .setTextPrimary(getString(R.string.outpass))
        );
        drawer.addItem(new DrawerItem()
                        .setImage(ContextCompat.getDrawable(this, R.drawable.ic_placement_bl))
                        .setTextPrimary(getString(R.string.placement))
        );
        // Routes a tap on a main drawer item by its position; changing the item order above
        // changes which branch each item triggers.
        drawer.setOnItemClickListener(new DrawerItem.OnItemClickListener() {
            @Override
            public void onClick(DrawerItem item, long id, int position) {
                // Attendance: refreshes the connection state first, and when offline only the
                // snackbar is shown and no task starts.
                if (position == 0) {
                    internet = utilConstants.checkConnection();
                    if (!internet) {
                         showSnack(internet);
                    }
                    else
                    {
                        drawerLayout.closeDrawer(drawer);
                        // Flags are set before the task starts, so AttendanceTask.onPostExecute
                        // opens AttendanceActivity rather than the assignment-test screen.
                        Attendence=true;
                        AssignmentTest=false;
                        drawerLayout.closeDrawer(drawer);
                        progressDialog = new ProgressDialog(MenuActivity.this);
                        progressDialog.setMessage("Processing...");
                        progressDialog.show();
                        // Made non-cancellable so the user cannot dismiss it while the request
                        // runs; onLoadingComplete dismisses it when the task ends.
                        progressDialog.setCancelable(false);
                        new AttendanceTask().execute(staffID);
                    }

                } else if (position == 1) {
                    internet = utilConstants.checkConnection();
                    if (!internet) {
                         showSnack(internet);
                    }
                    else
                    {
                        drawerLayout.closeDrawer(drawer);
                        progressDialog = new ProgressDialog(MenuActivity.this);
                        progressDialog.setMessage("Processing...");
                        progressDialog.show();
                        new AssignmentTask().execute(staffID);
                    }

                } else if (position == 2) {
                    internet = utilConstants.checkConnection();
                    if (!internet) {
                         showSnack(internet);
                    }
                    else
                    {
                        drawerLayout.closeDrawer(drawer);
                        progressDialog = new ProgressDialog(MenuActivity.this);
                        progressDialog.setMessage("Processing...");
                        progressDialog.show();
                        new TestTask().execute(staffID);
                    }

                }
                else if (position == 3) {
                    drawerLayout.closeDrawer(drawer);
                    new FacultyActivityTask().execute(staffID, date);

                } else if (position == 4) {
                    drawerLayout.closeDrawer(drawer);
                    progressDialog = new ProgressDialog(MenuActivity.this);
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();
                    new AdvisorTask().execute(staffID);

                } else if (position == 5) {
                    drawerLayout.closeDrawer(drawer);
                        // classIDHOD holds the text null when the login JSON had a null class id,
                        // which is taken as having no class to show.
                        if (!classIDHOD.equalsIgnoreCase("null")) {
                            Intent intent = new Intent(MenuActivity.this, ActiveStudentActivity.class);
                            intent.putExtra("result", result);
                            startActivity(intent);

                        } else {
                            Toast.makeText(MenuActivity.this, "No Data Found !!!", Toast.LENGTH_LONG).show();
                        }

                } else if (position == 6) {
                    drawerLayout.closeDrawer(drawer);
                    // Asks in a small dialog whether to view existing assignment tests or create a
                    // new one.
                    customPopUp(staffID);

                } else if (position == 7) {
                    drawerLayout.closeDrawer(drawer);

                    //check user type
                    if (userType.equalsIgnoreCase("3") || outpass.equalsIgnoreCase("girls") || outpass.equalsIgnoreCase("boys") ) {
                        Intent intent = new Intent(MenuActivity.this, OutPassActivity.class);
                        intent.putExtra("result", result);
                        startActivity(intent);
                    } else {
                        Toast toast = Toast.makeText(MenuActivity.this, "Not Allowed !!!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }

                } else if (position == 8) {
                    drawerLayout.closeDrawer(drawer);
                    // With a null placement extra neither branch runs, so the tap only closes the
                    // drawer; only the exact value Y opens the placement dialog.
                    if (placement != null) {
                        if (placement.equals("Y")) {
                            internet = utilConstants.checkConnection();
                            if (!internet) {
                                 showSnack(internet);

                            }
                            else{
                                placementShowDialog();
                            }

                        } else {
                            Toast.makeText(MenuActivity.this, "Not Allowed!!!", Toast.LENGTH_LONG).show();
                        }

                    }
                }
            }
        });

        // Fixed items get their own positions starting at 0: change password, profile, exit.
        drawer.addFixedItem(new DrawerItem()
                        .setImage(ContextCompat.getDrawable(this, R.drawable.ic_settings_black))
                        .setTextPrimary(getString(R.string.change_pass))
        );

        drawer.addFixedItem(new DrawerItem()
                        .setImage(ContextCompat.getDrawable(this, R.drawable.user_profile))
                        .setTextPrimary(getString(R.string.profile))
        );

        drawer.addFixedItem(new DrawerItem()
                        .setImage(ContextCompat.getDrawable(this, R.drawable.ic_exit_to_app_black_24dp))
                        .setTextPrimary(getString(R.string.exit))
        );
        drawer.setOnFixedItemClickListener(new DrawerItem.OnItemClickListener() {
            @Override
            public void onClick(DrawerItem item, long id, int position) {
                if (position == 0) {
                    drawerLayout.closeDrawer(drawer);
                    Intent intent = new Intent(MenuActivity.this, ChangePasswordActivity.class);
                    startActivity(intent);

                } else if (position == 1) {
                    drawerLayout.closeDrawer(drawer);
                    // Profile needs the photo URL parsed from the login JSON; MyRFIDTask fetches
                    // the image before opening the profile screen.
                    if (profile_photo != null) {
                        new MyRFIDTask().execute(profile_photo);
                    } else {
                        Toast.makeText(MenuActivity.this, "Something went wrong plz check", Toast.LENGTH_SHORT).show();
                    }
                } else if (position == 2) {
                    drawerLayout.closeDrawer(drawer);
                    // Exit goes through the same confirmation dialog as the back key.
                    onBackPressed();

                }

            }
        });
        // Header shows the staff name taken from the intent.
        drawer.addProfile(new DrawerProfile()
                .setId(1)
                .setBackground(ContextCompat.getDrawable(this, R.drawable.bck_google))
                .setName(staffName)
                .setDescription(getString(R.string.peri))
        );

        // These ids must exist in activity_menu, since a missing one gives null and
        // setOnClickListener below would throw.
        btnAssignment = (ImageButton) findViewById(R.id.btnMenuAssignment);
        btnAtt = (ImageButton) findViewById(R.id.btnMenuAttendance);
        btnFaculty = (ImageButton) findViewById(R.id.btnFaculty);
        btnTest = (ImageButton) findViewById(R.id.btnTest);
        btnActiveStud = (ImageButton) findViewById(R.id.btnActiveStud);
        btnOutPass = (ImageButton) findViewById(R.id.btnOutPass);
        btnPlacement = (ImageButton) findViewById(R.id.btnPlacement);
        btnAssiTest = (ImageButton) findViewById(R.id.ass_test);
        btnAdvisory = (ImageButton) findViewById(R.id.btnAdvisory);
        btnLivetest = (ImageButton) findViewById(R.id.btnLivetest);
        btnSettings = (ImageButton) findViewById(R.id.btnSettings);


        atte_rel = (RelativeLayout) findViewById(R.id.attendence_rel);
        assig_rel = (RelativeLayout) findViewById(R.id.assignment_rel);
        test_rel = (RelativeLayout) findViewById(R.id.test_rel);
        hold_rel = (RelativeLayout) findViewById(R.id.holdlist_rel);
        placement_rel = (RelativeLayout) findViewById(R.id.placement_rel);
        // All buttons share this activity's onClick, which switches on the view id.
        btnAtt.setOnClickListener(this);
        btnAssignment.setOnClickListener(this);
        btnFaculty.setOnClickListener(this);
        btnTest.setOnClickListener(this);
        btnActiveStud.setOnClickListener(this);
        btnOutPass.setOnClickListener(this);
        btnPlacement.setOnClickListener(this);
        btnAssiTest.setOnClickListener(this);
        btnAdvisory.setOnClickListener(this);
        btnLivetest.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
    }

    /**
     * Removes any pending timeout before posting a new one, so at most one is queued; 300000 ms is
     * five minutes of inactivity.
     */
    public void resetDisconnectTimer() {
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
        Utils.disconnectHandler.postDelayed(disconnectCallback, 300000);
    }

    /**
     * Cancels the pending timeout only; a session dialog already on screen and its thirty-second
     * countdown are left running.
     */
    public void stopDisconnectTimer() {
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
    }

    /**
     * Fires after five minutes without interaction: shows a Yes or No dialog and starts a
     * thirty-second countdown that closes every activity in the task unless the user confirms.
     */
    private Runnable disconnectCallback = new Runnable() {
        @Override
        public void run() {

            new SweetAlertDialog(MenuActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Session Timeout!")
                    .setContentText("You want to continue!")
                    .setCancelText("No !")
                    .setConfirmText("Yes !")
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.setTitleText("Cancelled!")
                                    .setContentText("Cancelled :)")
                                    .setConfirmText("OK")
                                    .showCancelButton(false)
                                    .setCancelClickListener(null)
                                    .setConfirmClickListener(null)
                                    .changeAlertType(SweetAlertDialog.ERROR_TYPE);

                            // Choosing No ends the whole task stack at once, not just this screen.
                            finishAffinity();
                            sDialog.dismiss();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.setTitleText("Success !")
                                    .setContentText("Ok Continue :)")
                                    .setConfirmText("OK")
                                    .showCancelButton(false)
                                    .setCancelClickListener(null)
                                    .setConfirmClickListener(null)
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                            // Choosing Yes cancels the thirty-second countdown; pdCanceller and
                            // progressRunnable were assigned just after show(), before any click
                            // could arrive.
                            pdCanceller.removeCallbacks(progressRunnable);

                        }
                    })
                    .show();

            // Runs only if neither button stops it in time, closing all activities in this task
            // after a toast.
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MenuActivity.this, "Session TimeOut!", Toast.LENGTH_SHORT).show();
                    finishAffinity();
                }
            };
            pdCanceller = new Handler();
            int p=30000;//30seconds
            // The countdown is 30000 ms, thirty seconds after the dialog appears.
            pdCanceller.postDelayed(progressRunnable, p);
        }
    };

    @Override
    public void onUserInteraction() {
        resetDisconnectTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopDisconnectTimer();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        resetDisconnectTimer();
        if (!utilConstants.checkPermissions()) {
            requestPermission();
        }
        MyApplication.getInstance().setConnectivityListener(this);
    }
    /**
     * Requests fine location only when the system says no rationale is needed; when a rationale
     * should be shown, nothing is requested here.
     */
    private void requestPermission() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.ACCESS_FINE_LOCATION);
        if (!shouldProvideRationale) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Passes configuration changes to the toggle so the toolbar icon matches the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * syncState runs after onCreate has restored state so the hamburger icon matches whether the
     * drawer is open.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
             showSnack(isConnected);
    }

    /**
     * Shows a long snackbar in white when connected or red when not; the offline path also closes
     * any running progress dialog.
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
            // The dialog is dismissed but the task behind it keeps running and will still reach
            // its onPostExecute.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

        }

        // Anchored to the drawer layout so the snackbar appears within this screen.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.drawerLayout), message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        // Colours the message by finding the support library's snackbar text view inside the
        // snackbar.
        TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(color);
        snackbar.show();
    }

    /**
     * Dismisses whichever dialog progressDialog holds when the task finishes, which may be one
     * started by a later launch.
     */
    private void onLoadingComplete() {
        progressDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Set when the check below finds no connection, so the task launch in the same case is
        // skipped.
        boolean nonetwork = false;
        switch (v.getId()) {
            case R.id.btnMenuAssignment:
                internet = utilConstants.checkConnection();
                if (!internet) {
                    showSnack(internet);
                    nonetwork = true;
                }
                if (!nonetwork) {
                    progressDialog = new ProgressDialog(MenuActivity.this);
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();
                    new AssignmentTask().execute(staffID);

                }
                break;
            case R.id.btnMenuAttendance:
                internet = utilConstants.checkConnection();
                if (!internet) {
                    showSnack(internet);
                    nonetwork = true;
                }
                if (!nonetwork) {
                    // Same flag setup as the drawer's attendance item so AttendanceTask opens
                    // AttendanceActivity.
                    Attendence=true;
                    AssignmentTest=false;
                    progressDialog = new ProgressDialog(MenuActivity.this);
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                    new AttendanceTask().execute(staffID);

                }
                break;
            case R.id.ass_test:

                // Opens the view-or-create dialog without checking connectivity first.
                customPopUp(staffID);
                break;
            case R.id.btnFaculty:
                // Sends the staff id and today's date; the task shows its own non-cancellable
                // dialog.
                new FacultyActivityTask().execute(staffID, date);
                break;
            case R.id.btnActiveStud:
                // A non-null class id opens the active student list with the full login JSON; both
                // inner branches below show the same toast.
                if (!classIDHOD.equalsIgnoreCase("null")) {
                    Intent intent = new Intent(MenuActivity.this, ActiveStudentActivity.class);
                    intent.putExtra("result", result);
                    startActivity(intent);

                } else {
                    if (classIDHOD.equalsIgnoreCase("null")) {
                        Toast.makeText(MenuActivity.this, "No Data Found !!!", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MenuActivity.this, "No Data Found !!!", Toast.LENGTH_LONG).show();
                    }

                }
                break;
            case R.id.btnTest:
                internet = utilConstants.checkConnection();
                if (!internet) {
                    showSnack(internet);
                    nonetwork = true;
                }
                if (!nonetwork) {
                    progressDialog = new ProgressDialog(MenuActivity.this);
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();
                    new TestTask().execute(staffID);
                }
                break;
            case R.id.btnOutPass:
                // check user type
                if (userType.equalsIgnoreCase("4")||userType.equalsIgnoreCase("3")||outpass.equalsIgnoreCase("girls") || outpass.equalsIgnoreCase("boys")) {
                    progressDialog = new ProgressDialog(MenuActivity.this);
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();
                    new OutpassNewAsyncTask().execute(class_ID);

                } else {
                    Toast toast = Toast.makeText(MenuActivity.this, "Not Allowed!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }

                break;
            case R.id.btnLivetest:
                // Opens the test-related menu directly with the user id, type and login JSON,
                // without a network call here.
                Intent intent = new Intent(MenuActivity.this, IGuruFineMenu.class);

                intent.putExtra("user", staffID);
                intent.putExtra("user_type", userType);

                intent.putExtra("result", result);

                startActivity(intent);


                break;
            case R.id.btnPlacement:
                internet = utilConstants.checkConnection();
                if (!internet) {
                    showSnack(internet);
                    nonetwork = true;
                }
                if (!nonetwork) {
                        // Placement here depends only on connectivity, not on the placement extra
                        // that the drawer item checks.
                        placementShowDialog();

                }
                break;
            case R.id.btnAdvisory:

                // No connectivity check before the advisor request.
                progressDialog = new ProgressDialog(MenuActivity.this);
                progressDialog.setMessage("Processing...");
                progressDialog.show();
                new AdvisorTask().execute(staffID);
                break;
            case R.id.btnSettings:
                progressDialog = new ProgressDialog(MenuActivity.this);
                progressDialog.setMessage("Processing...");
                progressDialog.show();
                // Sends the staff id with the app type student to the support service.
                new SupportTask().execute(staffID, "student");
                break;
        }
    }

    /**
     * Builds a small transparent dialog with two choices for the given staff id: view the existing
     * list, or set the flags for the assignment-test route and reuse AttendanceTask.
     */
    private void customPopUp(final String staff_id) {
        myDialog = new Dialog(this);
        myDialog.setContentView(R.layout.custompop_assigtest);
        Button viewList = (Button) myDialog.findViewById(R.id.btnViewlist);
        Button createNew = (Button) myDialog.findViewById(R.id.btnCreateNew);
        viewList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
                progressDialog = new ProgressDialog(MenuActivity.this);
                progressDialog.setMessage("Processing...");
                progressDialog.show();
                progressDialog.setCancelable(false);
                // View list loads the assessment list for this staff id.
                new AssignmentTestViewlistTask().execute(staff_id);

            }
        });
        createNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
                // Flags must be set before execute so AttendanceTask.onPostExecute opens
                // AssignmentTestActivity with the class data.
                AssignmentTest=true;
                Attendence=false;
                progressDialog = new ProgressDialog(MenuActivity.this);
                progressDialog.setMessage("Processing...");
                progressDialog.show();
                progressDialog.setCancelable(false);
                new AttendanceTask().execute(staff_id);

            }
        });

        // Transparent window background so only the layout's own shape is visible.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.setCancelable(true);

        myDialog.show();

    }

    /**
     * Shows an indefinite snackbar with one action button, using string resource ids for both
     * texts; it stays until the action is taken or it is replaced.
     */
    private void showSnackbar(final int mainTextStringId, final int actionStringId, View.OnClickListener listener) {
        Snackbar.make(findViewById(android.R.id.content), getString(mainTextStringId), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener).show();
    }

    /**
     * POSTs the staff id as uid to the class endpoint and hands the reply to either the attendance
     * or the assignment-test screen, chosen by the two flags.
     */
    private class AttendanceTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a trust manager that does not validate certificate chains
            final TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(final X509Certificate[] chain,
                                                       final String authType) {
                        }

                        @Override
                        public void checkServerTrusted(final X509Certificate[] chain,
                                                       final String authType) {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return null;
                        }
                    }
            };
            // Install the platform's default trust managers
            final SSLContext sslContext;
            try {
                sslContext = SSLContext.getInstance("TLS");
                try {
                    // Null key and trust manager arguments make the context use the platform
                    // defaults, so the trustAllCerts array built above plays no part in it.
                    sslContext.init(null, null, new java.security.SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                // Create an ssl socket factory with the default trust managers
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                // This is a static default, so every HttpsURLConnection opened later in the
                // process uses this factory, not just this task's.
                HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                URL url = new URL("https://portal.example/app_service/class.php");
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                // Sets the verifier on this connection explicitly; the verifier itself delegates
                // to the platform default.
                urlConnection.setHostnameVerifier(HOSTNAME_VERIFIER);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.connect();

                //Create JSONObject here
                JSONObject jsonParam = new JSONObject();
                // Body is a one-key JSON object, for example uid set to the staff id, written as
                // its toString text.
                jsonParam.put("uid", params[0]);

                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                // writeBytes keeps only the low eight bits of each char, so the body comes out as
                // intended for ASCII values.
                wr.writeBytes(jsonParam.toString());
                //Get result data here that's all you desired from web service
                BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                try {
                    // Lines are joined without separators; an exception in the middle is swallowed
                    // and the lines read so far are kept.
                    while ((response = rd.readLine()) != null) {
                        sb.append(response);
                    }
                } catch (Exception e) {
                }
                response = sb.toString();
                // Keeps only the text after the last closing parenthesis: with none, lastIndexOf
                // gives -1 and substring(0) keeps everything; with one at index 9, output starts
                // at index 10.
                response = response.substring(response.lastIndexOf(')') + 1);
                wr.flush();
                wr.close();
                urlConnection.disconnect();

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
            // Logs the reply text; an empty string here means the request failed.
            Log.e("log atten", response);
            return response;

        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("attendance  ", s);
            onLoadingComplete();
            if (Attendence) {
                Intent intent = new Intent(MenuActivity.this, AttendanceActivity.class);
                intent.putExtra("userInfo", staffID);
                intent.putExtra("att_res", s);
                intent.putExtra("old_attendance",old_attendance);
                startActivity(intent);
            } else if (AssignmentTest) {
                Intent intent=new Intent(MenuActivity.this, AssignmentTestActivity.class);
                intent.putExtra("staff_name", staffName);
                intent.putExtra("staff_id", staffID);
                intent.putExtra("att_res", s);
                startActivity(intent);
            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Parses the first progress value as an int, so a non-numeric value throws
            // NumberFormatException.
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }
    }


    /**
     * POSTs the staff id as uid to the assessment list endpoint and opens AssessmentActivity
     * unless the reply is the exact empty-topics JSON.
     */
    private class AssignmentTestViewlistTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Create a trust manager that does not validate certificate chains
            final TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(final X509Certificate[] chain,
                                                       final String authType) {
                        }

                        @Override
                        public void checkServerTrusted(final X509Certificate[] chain,
                                                       final String authType) {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return null;
                        }
                    }
            };
            // Install the platform's default trust managers
            final SSLContext sslContext;
            try {
                sslContext = SSLContext.getInstance("TLS");
                try {
                    sslContext.init(null, null, new java.security.SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                // Create an ssl socket factory with the default trust managers
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                // Same request pattern as AttendanceTask, against the assessment list endpoint.
                URL url = new URL("https://portal.example/app_service/assessmentlist.php");
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setHostnameVerifier(HOSTNAME_VERIFIER);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.connect();

                //Create JSONObject here
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("uid", params[0]);

                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(jsonParam.toString());

                //Get result data here that's all you desired from web service
                BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                try {
                    while ((response = rd.readLine()) != null) {
                        sb.append(response);
                    }
                } catch (Exception e) {
                }
                response = sb.toString();
                response = response.substring(response.lastIndexOf(')') + 1);
                wr.flush();
                wr.close();
                urlConnection.disconnect();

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
            Log.e("log atten", response);
            return response;

        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("attendance  ", s);
            onLoadingComplete();

            // Only this exact text counts as empty, ignoring case; a failed request gives an empty
            // string, which does not match and still opens the screen.
            if(s.equalsIgnoreCase("{\"assignment_topics\":[]}")){
                Toast.makeText(MenuActivity.this, "No Data Found on Assignment/Test!!!", Toast.LENGTH_SHORT).show();
            }

            else {
                Intent intent = new Intent(MenuActivity.this, AssessmentActivity.class);
                intent.putExtra("userInfo", staffID);
                intent.putExtra("ass_res", s);
                startActivity(intent);
            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }

    }

    /**
     * POSTs the staff id under the key staff_id, not uid, to the test endpoint and opens
     * TestActivity unless the reply is the empty-topics JSON.
     */
    private class TestTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a trust manager that does not validate certificate chains
            final TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(final X509Certificate[] chain,
                                                       final String authType) {
                        }

                        @Override
                        public void checkServerTrusted(final X509Certificate[] chain,
                                                       final String authType) {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return null;
                        }
                    }
            };
            // Install the platform's default trust managers
            final SSLContext sslContext;
            try {
                sslContext = SSLContext.getInstance("TLS");
                try {
                    sslContext.init(null, null, new java.security.SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                // Create an ssl socket factory with the default trust managers
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                URL url = new URL("https://portal.example/app_service/test_master.php");
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setHostnameVerifier(HOSTNAME_VERIFIER);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.connect();

                //Create JSONObject here
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("staff_id", params[0]);

                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(jsonParam.toString());

                //Get result data here that's all you desired from web service
                BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                try {
                    while ((response = rd.readLine()) != null) {
                        sb.append(response);
                    }
                } catch (Exception e) {
                }
                response = sb.toString();
                response = response.substring(response.lastIndexOf(')') + 1);
                wr.flush();
                wr.close();
                urlConnection.disconnect();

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
            // Unlike the tasks above, the reply is not logged before it is returned.
            return response;

        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("assignment ", s);

            onLoadingComplete();

            // Compared against the same assignment_topics empty form as the assignment tasks.
            if(s.equalsIgnoreCase("{\"assignment_topics\":[]}")){
                Toast.makeText(MenuActivity.this, "No Data Found on Test!!!", Toast.LENGTH_SHORT).show();
            }

            else {
                Intent intent = new Intent(MenuActivity.this, TestActivity.class);
                intent.putExtra("userInfo", staffID);
                intent.putExtra("ass_res", s);
                startActivity(intent);
            }

        }
    }

    /**
     * POSTs the staff id as staff_id to the assignment endpoint; both this task and the view-list
     * task open AssessmentActivity under the key ass_res.
     */
    private class AssignmentTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a trust manager that does not validate certificate chains
            final TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(final X509Certificate[] chain,
                                                       final String authType) {
                        }

                        @Override
                        public void checkServerTrusted(final X509Certificate[] chain,
                                                       final String authType) {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return null;
                        }
                    }
            };
            // Install the platform's default trust managers
            final SSLContext sslContext;
            try {
                sslContext = SSLContext.getInstance("TLS");
                try {
                    sslContext.init(null, null, new java.security.SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                // Create an ssl socket factory with the default trust managers
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                URL url = new URL("https://portal.example/app_service/ass_master.php");
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setHostnameVerifier(HOSTNAME_VERIFIER);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.connect();

                //Create JSONObject here
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("staff_id", params[0]);

                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(jsonParam.toString());

                //Get result data here that's all you desired from web service
                BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                try {
                    while ((response = rd.readLine()) != null) {
                        sb.append(response);
                    }
                } catch (Exception e) {
                }
                response = sb.toString();
                response = response.substring(response.lastIndexOf(')') + 1);
                wr.flush();
                wr.close();
                urlConnection.disconnect();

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
            return response;

        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("assignment ", s);
            onLoadingComplete();

            // Exact text comparison, ignoring case, so extra whitespace in an empty reply would
            // not match and the screen would open.
            if (s.equalsIgnoreCase("{\"assignment_topics\":[]}")) {
                Toast.makeText(MenuActivity.this, "No Data Found on Assignment!!!", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(MenuActivity.this, AssessmentActivity.class);
                intent.putExtra("userInfo", staffID);
                intent.putExtra("ass_res", s);
                startActivity(intent);
            }
        }
    }


    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
        // Not cancellable, so the dialog can only be closed with one of its two buttons.
        builder.setCancelable(false);
        builder.setMessage("Are you sure, You want to exit.");
        builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Downloads the profile photo from the URL in the login JSON and opens ProfileActivity with
     * the login JSON and the decoded bitmap.
     */
    private class MyRFIDTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a trust manager that does not validate certificate chains
            final TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(final X509Certificate[] chain,
                                                       final String authType) {
                        }

                        @Override
                        public void checkServerTrusted(final X509Certificate[] chain,
                                                       final String authType) {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return null;
                        }
                    }
            };
            // Install the platform's default trust managers
            final SSLContext sslContext;
            try {
                sslContext = SSLContext.getInstance("TLS");
                try {
                    sslContext.init(null, null, new java.security.SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                // Create an ssl socket factory with the default trust managers
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                // The URL is stored in perirfidurl, turned back into text and reparsed, which
                // gives an equal URL object.
                perirfidurl = new URL(strings[0]);
                String urlString = String.valueOf(perirfidurl);
                URL url = new URL(urlString);
                HttpsURLConnection connection;
                connection = (HttpsURLConnection) url.openConnection();
                connection.setHostnameVerifier(HOSTNAME_VERIFIER);
                InputStream input;
                input = connection.getInputStream();
                // decodeStream returns null when the bytes are not a decodable image, so a
                // non-image reply also gives null.
                myBitmap = BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                e.printStackTrace();
                myBitmap = null;

            }
            return myBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                result.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byteArray = stream.toByteArray();
            }
            Intent intent = new Intent(MenuActivity.this, ProfileActivity.class);
            intent.putExtra("result", MenuActivity.this.result);
            // The Bitmap object itself goes into the extra as a Parcelable, null when the download
            // failed.
            intent.putExtra("bitmap", result);
            startActivity(intent);

        }
    }

    /**
     * Shows a two-choice placement dialog: the first button loads placement data, the second loads
     * placement events, and the back button only closes it.
     */
    private void placementShowDialog() {

        final Dialog dialog = new Dialog(MenuActivity.this);
        dialog.setTitle("iGuru");
        dialog.setContentView(R.layout.placement_dialog);
        ImageButton cancl = (ImageButton) dialog.findViewById(R.id.back_ib);
        Button stud = (Button) dialog.findViewById(R.id.attd_btn1);
        Button manage = (Button) dialog.findViewById(R.id.events_btn2);

        cancl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        stud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new PlacementTask().execute(staffID);
            }
        });
        manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new PlacementEventsTask().execute(staffID);

            }
        });
        dialog.show();
    }

    /**
     * POSTs the staff id and today's date to the faculty activity endpoint and always opens
     * FacultyActivityReport with the reply.
     */
    private class FacultyActivityTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This task creates its own dialog in onPreExecute, so callers start it without
            // showing one.
            progressDialog = new ProgressDialog(MenuActivity.this);
            progressDialog.setMessage("Processing...");
            progressDialog.show();
            progressDialog.setCancelable(false);

            // Create a trust manager that does not validate certificate chains
            final TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(final X509Certificate[] chain,
                                                       final String authType) {
                        }

                        @Override
                        public void checkServerTrusted(final X509Certificate[] chain,
                                                       final String authType) {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return null;
                        }
                    }
            };
            // Install the platform's default trust managers
            final SSLContext sslContext;
            try {
                sslContext = SSLContext.getInstance("TLS");
                try {
                    sslContext.init(null, null, new java.security.SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                // Create an ssl socket factory with the default trust managers
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                URL url = new URL("https://portal.example/app_service/faculty_activity.php");
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setHostnameVerifier(HOSTNAME_VERIFIER);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.connect();

                //Create JSONObject here
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("uid", params[0]);
                // Two keys are sent: uid from params[0] and date from params[1], so execute must
                // be given both values in that order.
                jsonParam.put("date", params[1]);

                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(jsonParam.toString());

                //Get result data here that's all you desired from web service
                BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                try {
                    while ((response = rd.readLine()) != null) {
                        sb.append(response);
                    }
                } catch (Exception e) {
                }
                response = sb.toString();
                response = response.substring(response.lastIndexOf(')') + 1);
                wr.flush();
                wr.close();
                urlConnection.disconnect();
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
            Log.e("log atten", response);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            Log.e("Faculty  ", response);
            onLoadingComplete();
            Intent intent = new Intent(MenuActivity.this, FacultyActivityReport.class);
            intent.putExtra("result", response);
            intent.putExtra("staff_id", staffID);
            intent.putExtra("user_type", userType);
            startActivity(intent);
        }
    }

    /**
     * POSTs the class id to the student list endpoint and opens the new out-pass screen with the
     * list and the class label.
     */
    private class OutpassNewAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a trust manager that does not validate certificate chains
            final TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(final X509Certificate[] chain,
                                                       final String authType) {
                        }

                        @Override
                        public void checkServerTrusted(final X509Certificate[] chain,
                                                       final String authType) {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return null;
                        }
                    }
            };
            // Install the platform's default trust managers
            final SSLContext sslContext;
            try {
                sslContext = SSLContext.getInstance("TLS");
                try {
                    sslContext.init(null, null, new java.security.SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                // Create an ssl socket factory with the default trust managers
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                URL url = new URL("https://portal.example/app_service/students_list.php");
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setHostnameVerifier(HOSTNAME_VERIFIER);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.connect();

                //Create JSONObject here
                JSONObject jsonParam = new JSONObject();
                // The key is class_id, filled from class_ID, which stays null if the login JSON
                // could not be parsed.
                jsonParam.put("class_id", params[0]);

                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(jsonParam.toString());

                //Get result data here that's all you desired from web service
                BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                try {
                    while ((response = rd.readLine()) != null) {
                        sb.append(response);
                    }
                } catch (Exception e) {
                }
                response = sb.toString();
                // This reply is not trimmed at the last parenthesis, unlike the other tasks; the
                // full joined text is returned.
                Log.e(" data for atten", response);
                wr.flush();
                wr.close();
                urlConnection.disconnect();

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
            return response;
        }


        @Override
        protected void onPostExecute(String s) {
            onLoadingComplete();
            // The exact empty-student JSON shows a toast; any other reply, including an empty
            // string, opens the next screen.
            if (s.equalsIgnoreCase("{\"student\":[]}")) {
                Toast.makeText(context, "No Data Found !!!", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(context, OutpassNewScreenActivity.class);
                intent.putExtra("result", s);
                intent.putExtra("class_name",class_name);
                startActivity(intent);
            }
        }
    }


    /**
     * POSTs the staff id to the placement endpoint, showing its own non-cancellable dialog, and
     * opens PlacementActivity when any text came back.
     */
    private class PlacementTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MenuActivity.this);
            progressDialog.setMessage("Processing...");
            progressDialog.show();
            progressDialog.setCancelable(false);

            // Create a trust manager that does not validate certificate chains
            final TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(final X509Certificate[] chain,
                                                       final String authType) {
                        }

                        @Override
                        public void checkServerTrusted(final X509Certificate[] chain,
                                                       final String authType) {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return null;
                        }
                    }
            };
            // Install the platform's default trust managers
            final SSLContext sslContext;
            try {
                sslContext = SSLContext.getInstance("TLS");
                try {
                    sslContext.init(null, null, new java.security.SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                // Create an ssl socket factory with the default trust managers
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                URL url = new URL("https://portal.example/app_service/placement.php");
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setHostnameVerifier(HOSTNAME_VERIFIER);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.connect();

                //Create JSONObject here
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("staff_id", params[0]);

                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(jsonParam.toString());

                //Get result data here that's all you desired from web service
                BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                try {
                    while ((response = rd.readLine()) != null) {
                        sb.append(response);
                    }
                } catch (Exception e) {
                }
                response = sb.toString();
                response = response.substring(response.lastIndexOf(')') + 1);
                wr.flush();
                wr.close();
                urlConnection.disconnect();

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
            Log.e("log atten", response);
            return response;

        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("attendance  ", s);
            onLoadingComplete();
            // Here only an empty reply counts as no data; a JSON object with empty lists would
            // still open the screen.
            if (!s.equalsIgnoreCase("")) {
                Intent intent = new Intent(MenuActivity.this, PlacementActivity.class);
                intent.putExtra("staff_id", staffID);
                intent.putExtra("placement_data", s);
                startActivity(intent);
            } else {
                Toast.makeText(MenuActivity.this, "No Events!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }

    }

    /**
     * POSTs the staff id to the placement events endpoint and opens PlacementEventsActivity unless
     * the reply is the empty EVENTS list.
     */
    private class PlacementEventsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MenuActivity.this);
            progressDialog.setMessage("Processing...");
            progressDialog.show();
            progressDialog.setCancelable(false);

            // Create a trust manager that does not validate certificate chains
            final TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(final X509Certificate[] chain,
                                                       final String authType) {
                        }

                        @Override
                        public void checkServerTrusted(final X509Certificate[] chain,
                                                       final String authType) {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return null;
                        }
                    }
            };
            // Install the platform's default trust managers
            final SSLContext sslContext;
            try {
                sslContext = SSLContext.getInstance("TLS");
                try {
                    sslContext.init(null, null, new java.security.SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                // Create an ssl socket factory with the default trust managers
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                URL url = new URL("https://portal.example/app_service/placement_events.php");
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setHostnameVerifier(HOSTNAME_VERIFIER);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.connect();

                //Create JSONObject here
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("staff_id", params[0]);

                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(jsonParam.toString());

                //Get result data here that's all you desired from web service
                BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                try {
                    while ((response = rd.readLine()) != null) {
                        sb.append(response);
                    }
                } catch (Exception e) {
                }
                response = sb.toString();
                response = response.substring(response.lastIndexOf(')') + 1);
                wr.flush();
                wr.close();
                urlConnection.disconnect();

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
            Log.e("log atten", response);
            return response;

        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("attendance  ", s);
            onLoadingComplete();
            // The key is compared in upper case exactly as the server sends it, with
            // equalsIgnoreCase covering case differences.
            if (!s.equalsIgnoreCase("{\"EVENTS\":[]}")) {
                Intent intent = new Intent(MenuActivity.this, PlacementEventsActivity.class);
                intent.putExtra("staff_id", staffID);
                intent.putExtra("placement_data_events", s);
                startActivity(intent);
            } else {
                Toast.makeText(MenuActivity.this, "No Events!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }

    }

    /**
     * POSTs the staff id to the advisor list endpoint; the reply goes to StudentListActivity
     * unless it is the empty student list.
     */
    private class AdvisorTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a trust manager that does not validate certificate chains
            final TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(final X509Certificate[] chain,
                                                       final String authType) {
                        }

                        @Override
                        public void checkServerTrusted(final X509Certificate[] chain,
                                                       final String authType) {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return null;
                        }
                    }
            };
            // Install the platform's default trust managers
            final SSLContext sslContext;
            try {
                sslContext = SSLContext.getInstance("TLS");
                try {
                    sslContext.init(null, null, new java.security.SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                // Create an ssl socket factory with the default trust managers
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                URL url = new URL("https://portal.example/app_service/advisorlist.php");
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setHostnameVerifier(HOSTNAME_VERIFIER);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.connect();

                //Create JSONObject here
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("staff_id", params[0]);

                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(jsonParam.toString());

                //Get result data here that's all you desired from web service
                BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                try {
                    while ((response = rd.readLine()) != null) {
                        sb.append(response);
                    }
                } catch (Exception e) {
                }
                response = sb.toString();
                response = response.substring(response.lastIndexOf(')') + 1);
                wr.flush();
                wr.close();
                urlConnection.disconnect();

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
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("Adviosry ", s);
            onLoadingComplete();
            // Same empty-student text as the out-pass reply; a failed request returns an empty
            // string and still opens the list.
            if (s.equalsIgnoreCase("{\"student\":[]}")) {
                Toast.makeText(MenuActivity.this, "No Data Found on Adviosry!!!", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(MenuActivity.this, StudentListActivity.class);
                intent.putExtra("result", s);
                startActivity(intent);
            }
        }
    }

    /**
     * POSTs the staff id and app type to the support endpoint and always opens
     * SupportListActivity, adding the reply only when it is not the empty ticket list.
     */
    private class SupportTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Create a trust manager that does not validate certificate chains
            final TrustManager[] trustAllCerts = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(final X509Certificate[] chain,
                                                       final String authType) {
                        }

                        @Override
                        public void checkServerTrusted(final X509Certificate[] chain,
                                                       final String authType) {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return null;
                        }
                    }
            };
            // Install the platform's default trust managers
            final SSLContext sslContext;
            try {
                sslContext = SSLContext.getInstance("TLS");
                try {
                    sslContext.init(null, null, new java.security.SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                // Create an ssl socket factory with the default trust managers
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                URL url = new URL("https://portal.example/app_service/students_corner/support.php");
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setHostnameVerifier(HOSTNAME_VERIFIER);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.connect();

                //Create JSONObject here
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("staff_id", params[0]);
                // params[1] fills app_type, so execute must be given the staff id and then the app
                // type.
                jsonParam.put("app_type", params[1]);

                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(jsonParam.toString());

                //Get result data here that's all you desired from web service
                BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                try {
                    while ((response = rd.readLine()) != null) {
                        sb.append(response);
                    }
                } catch (Exception e) {
                }
                response = sb.toString();
                response = response.substring(response.lastIndexOf(')') + 1);
                wr.flush();
                wr.close();
                urlConnection.disconnect();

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
            Log.e("log sub", response);
            return response;

        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("subjects  ", s);
            // Dismisses the dialog directly instead of through onLoadingComplete; the effect is
            // the same.
            progressDialog.dismiss();
            String noticket = "{\"tickets\":[]}";
            // Case-sensitive exact match; on the empty-ticket text the screen opens without a
            // result extra, and any other text, an empty reply included, is passed as result.
            if (s.equals(noticket)) {
                Intent intent = new Intent(MenuActivity.this, SupportListActivity.class);
                intent.putExtra("staff_id", staffID);
                intent.putExtra("class_id", "");
                startActivity(intent);
            } else {


                Intent intent = new Intent(MenuActivity.this, SupportListActivity.class);
                intent.putExtra("staff_id", staffID);
                intent.putExtra("class_id", "");
                intent.putExtra("result", s);
                startActivity(intent);
            }
        }
    }
}
