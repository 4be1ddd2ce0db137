/*
 * Shows a two-tab screen and runs an idle-session countdown. onCreate refills the shared static
 * student lists, attaches MyPagerAdapter to the ViewPager, and lets the TabLayout build its tabs
 * from that adapter. Each user interaction and each resume restarts a five-minute timer on the
 * shared Utils.disconnectHandler, and onStop removes it. When the timer fires, disconnectCallback
 * asks the user whether to continue and starts a second 30-second countdown that calls
 * finishAffinity unless the user confirms first.
 */
package com.lanronia.periit;

import android.app.FragmentManager;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanronia.periit.fragments.Page1Fragment;
import com.lanronia.periit.fragments.Page2Fragment;
import com.lanronia.periit.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TaskActivity extends AppCompatActivity {
    private final String LOG_TAG = TaskActivity.class.getSimpleName();

    /**
     * These lists run in parallel: the name at index i goes with the application number at index
     * i. Both must be filled in the same order and kept the same length, which is 20 entries each
     * after onCreate. Being static, they are reached through the class rather than an instance.
     */
    public static List<String> StudentNameList = new ArrayList<>();
    public static List<String> StudentApplNoList = new ArrayList<>();

    private ViewPager mViewPager;
    private FloatingActionButton fab;

    Runnable progressRunnable = null;
    Handler pdCanceller = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fixes the screen to portrait, so rotating the device does not recreate the activity and
        // rerun this setup.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        // the lists are static, so drop entries left from an earlier visit
        StudentNameList.clear();
        StudentApplNoList.clear();
        // Twenty fixed names, whose order pairs each one with the number added at the same
        // position below.
        StudentNameList.add("Student01");
        StudentNameList.add("Student02");
        StudentNameList.add("Student03");
        StudentNameList.add("Student04");
        StudentNameList.add("Student05");
        StudentNameList.add("Student06");
        StudentNameList.add("Student07");
        StudentNameList.add("Student08");
        StudentNameList.add("Student09");
        StudentNameList.add("Student10");
        StudentNameList.add("Student11");
        StudentNameList.add("Student12");
        StudentNameList.add("Student13");
        StudentNameList.add("Student14");
        StudentNameList.add("Student15");
        StudentNameList.add("Student16");
        StudentNameList.add("Student17");
        StudentNameList.add("Student18");
        StudentNameList.add("Student19");
        StudentNameList.add("Student20");

        StudentApplNoList.add("45678910");
        StudentApplNoList.add("45678911");
        StudentApplNoList.add("45678912");
        StudentApplNoList.add("45678913");
        StudentApplNoList.add("45678914");
        StudentApplNoList.add("45678915");
        StudentApplNoList.add("45678916");
        StudentApplNoList.add("45678917");
        StudentApplNoList.add("45678918");
        StudentApplNoList.add("45678919");
        StudentApplNoList.add("45678920");
        StudentApplNoList.add("45678921");
        StudentApplNoList.add("45678922");
        StudentApplNoList.add("45678923");
        StudentApplNoList.add("45678924");
        StudentApplNoList.add("45678925");
        StudentApplNoList.add("45678926");
        StudentApplNoList.add("45678927");
        StudentApplNoList.add("45678928");
        StudentApplNoList.add("45678929");


        fab = (FloatingActionButton) findViewById(R.id.fab);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // The v13 FragmentPagerAdapter works with platform android.app fragments. That is why the
        // platform getFragmentManager() is passed here, not a support fragment manager.
        mViewPager.setAdapter(new MyPagerAdapter(getFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Creates one tab per adapter page, labelled from getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(TaskActivity.this, "You clicked add option", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Kept index-aligned with PAGES: position 0 is titled "Assigned Task" and shows Page1Fragment,
     * and position 1 is "Own Task" and shows Page2Fragment. Change both arrays together.
     */
    private final String[] PAGE_TITLES = new String[] {
            "Assigned Task",
            "Own Task"
    };

    /**
     * Built once per activity instance during field initialisation, before onCreate runs. getItem
     * hands back these same objects rather than creating new ones.
     */
    private final android.app.Fragment[] PAGES = new android.app.Fragment[] {
            new Page1Fragment(),
            new Page2Fragment()
    };

    /**
     * Supplies the pages and their titles by position. getCount comes from PAGES, so PAGE_TITLES
     * must have at least as many entries or getPageTitle would index out of bounds.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public android.app.Fragment getItem(int position) {
            return PAGES[position];
        }
        @Override
        public int getCount() {
            return PAGES.length;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return PAGE_TITLES[position];
        }
    }


    /**
     * Session Timeout starts
     */

    public void resetDisconnectTimer(){
        // Removing the callback before posting it keeps only one pending. Each call therefore
        // moves the deadline to 300000 ms (five minutes) from now instead of stacking up dialogs.
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
        Utils.disconnectHandler.postDelayed(disconnectCallback, 300000);
    }

    public void stopDisconnectTimer(){
        // Removes only the five-minute callback. A 30-second countdown already posted on
        // pdCanceller stays in place.
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
    }


    private Runnable disconnectCallback = new Runnable() {
        @Override
        public void run() {
            // Cancel ("No !") calls finishAffinity. Confirm ("Yes !") turns the dialog into a
            // success message, clears both listeners, and removes the pending 30-second shutdown.
            new SweetAlertDialog(TaskActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Session Timeout!")
                    .setContentText("You want to continue!")
                    .setCancelText("No !")
                    .setConfirmText("Yes !")
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            TaskActivity.this.finishAffinity();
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
                            // pdCanceller and progressRunnable are assigned in this same run(),
                            // right after show(), so they are already set by the time the user can
                            // tap confirm.
                            pdCanceller.removeCallbacks(progressRunnable);
                        }
                    })
                    .show();

            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(TaskActivity.this, "Session TimeOut!", Toast.LENGTH_SHORT).show();
                    TaskActivity.this.finishAffinity();
                }
            };

            // The new Handler binds to the looper of the thread running this callback. The 30000
            // ms delay gives the user 30 seconds to answer before the toast appears and
            // finishAffinity runs.
            pdCanceller = new Handler();
            pdCanceller.postDelayed(progressRunnable, 30000);
        }
    };


    @Override
    public void onUserInteraction(){
        // Called for every touch, key or trackball event the activity dispatches, so any input
        // restarts the five-minute countdown.
        resetDisconnectTimer();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Stops the countdown while the activity is not visible; onResume posts it again.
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
     * Session Timeout ends
     */

}
