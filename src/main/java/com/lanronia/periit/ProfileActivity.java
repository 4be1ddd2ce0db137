/*
 * Shows a staff member's details, parsed from a JSON string in the intent, plus an optional image,
 * under a collapsing app bar. As the bar scrolls, onOffsetChanged turns the offset into a fraction
 * that fades the detail block out from 0.3 and fades the toolbar title in from 0.9. An inactivity
 * timer on the Utils handler is restarted on every user interaction and on resume, and it is
 * removed on stop. When the timer fires, a dialog asks whether to continue, and a 30 second
 * fallback calls finishAffinity if nobody answers.
 */
package com.lanronia.periit;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.lanronia.periit.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Fraction of the app bar's scroll range at or beyond which the toolbar title fades in; for
     * example, 360 px of a 400 px range gives 0.9.
     */
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.9f;
    /**
     * Fraction at or beyond which the expanded title block fades out; for example, 120 px of a 400
     * px range gives 0.3.
     */
    private static final float PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.3f;
    private static final int ALPHA_ANIMATIONS_DURATION=200;


    /**
     * These flags track the current faded state, so each threshold crossing starts one animation
     * instead of one per offset callback.
     */
    private boolean mIsTheTitleVisible = false;
    private boolean mIsTheTitleContainerVisible = true;

    private Toolbar mToolbar;

    private TextView mTitle;
    private LinearLayout mTitleContainer;
    private AppBarLayout mAppBarLayout;
    ImageView profile_img;

    TextView profile_name;
    TextView staff_name;
    TextView staff_desig;
    TextView staff_dept;
    TextView staff_mob;
    TextView staff_email;


    /**
     * Optional image passed as a Parcelable extra; when it is absent, the layout's own image
     * stays.
     */
    Bitmap bitmap=null;



    String staffName,staffDesig,staffMob,staffEmail,dept_name;
    String resultMessage;

    private Effectstype effect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        bindActivity();
        Intent intent=getIntent();
        // The extra is expected to be a JSON object with the string keys staff_name, dept_name,
        // staff_mobile, staff_email and staff_designation.
        resultMessage=intent.getStringExtra(HomeActivity.RESULT);
        bitmap=intent.getParcelableExtra("bitmap");

        mAppBarLayout.addOnOffsetChangedListener(this);
        // A duration of 0 hides the collapsed-toolbar title at once, matching the initial
        // mIsTheTitleVisible = false.
        startAlphaAnimation(mTitle, 0, View.INVISIBLE);

        try
        {
            JSONObject jsonObject=new JSONObject(resultMessage);
            staffName=jsonObject.getString("staff_name");
            dept_name=jsonObject.getString("dept_name");
            staffMob=jsonObject.getString("staff_mobile");
            staffEmail=jsonObject.getString("staff_email");
            staffDesig=jsonObject.getString("staff_designation");

        }
        catch (JSONException e)
        {
            // Keys are read in order, so a missing key leaves that field and every later one null.
            e.printStackTrace();
        }
        if(bitmap!=null)
        {
            profile_img.setImageBitmap(bitmap);
        }

        mTitle.setText(staffName);
        profile_name.setText(staffName);
        staff_name.setText(staffName);
        staff_desig.setText(staffDesig);
        staff_dept.setText(dept_name);
        staff_mob.setText(staffMob);
        staff_email.setText(staffEmail);
    }

    /**
     * Must run before anything else touches the view fields, because onCreate uses them right
     * after.
     */
    private void bindActivity() {
        profile_img=(ImageView)findViewById(R.id.img_cir_profile);
        profile_name=(TextView)findViewById(R.id.profile_name);
        mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        mTitle = (TextView) findViewById(R.id.main_textview_title);
        mTitleContainer = (LinearLayout) findViewById(R.id.main_linearlayout_title);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.main_appbar);
        staff_name=(TextView)findViewById(R.id.stud_name);
        staff_desig=(TextView)findViewById(R.id.designation);
        staff_dept=(TextView)findViewById(R.id.dept_name);
        staff_mob=(TextView)findViewById(R.id.staff_mob);
        staff_email=(TextView)findViewById(R.id.staff_mail);


    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        // The offset is 0 when the bar is fully expanded and negative while it collapses; for
        // example, -200 over a range of 400 gives 0.5. A range of 0 with an offset of 0 gives NaN,
        // which fails both threshold tests, so the title stays hidden and the details stay shown.
        float percentage = (float) Math.abs(offset) / (float) maxScroll;

        handleAlphaOnTitle(percentage);
        handleToolbarTitleVisibility(percentage);
    }

    private void handleToolbarTitleVisibility(float percentage) {
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {

            if(!mIsTheTitleVisible) {
                startAlphaAnimation(mTitle, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleVisible = true;
            }

        } else {

            if (mIsTheTitleVisible) {
                startAlphaAnimation(mTitle, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleVisible = false;
            }
        }
    }

    private void handleAlphaOnTitle(float percentage) {
        if (percentage >= PERCENTAGE_TO_HIDE_TITLE_DETAILS) {
            if(mIsTheTitleContainerVisible) {
                startAlphaAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleContainerVisible = false;
            }

        } else {

            if (!mIsTheTitleContainerVisible) {
                startAlphaAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleContainerVisible = true;
            }
        }
    }

    /**
     * Fades between full and zero alpha; setFillAfter keeps the end alpha, and the view's
     * visibility property itself is left unchanged.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    /**
     * Removing the callback first keeps at most one timeout pending; the delay is 5*60*1000 =
     * 300000 ms, five minutes after the last call.
     */
    public void resetDisconnectTimer()
    {
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
        Utils.disconnectHandler.postDelayed(disconnectCallback, 5*60*1000);

    }

    /**
     * Called from onStop so the timeout dialog is not posted while the activity is stopped.
     */
    public void stopDisconnectTimer()
    {
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
    }

    /**
     * Runs when the inactivity timer expires: it asks whether to continue, calls finishAffinity on
     * No, and arms a second 30 second timer that does the same if no answer comes.
     */
    private Runnable disconnectCallback = new Runnable() {
        @Override
        public void run()
        {

            SweetAlertDialog pDialog=new SweetAlertDialog(ProfileActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Session Timeout!")
                    .setContentText("You want to continue!")
                    .setCancelText("No !")
                    .setConfirmText("Yes !")
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // finishAffinity closes this activity and the ones below it in the
                            // task that share its affinity.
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
                            // pdCanceller is assigned after show() in this same run, so it is
                            // already set by the time Yes can be tapped; removing the runnable
                            // cancels the 30 second auto-close.
                            pdCanceller.removeCallbacks(progressRunnable);

                        }
                    });
           pDialog .show();

            // close the app if the dialog is left unanswered
            progressRunnable=new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ProfileActivity.this,"Session TimeOut!",Toast.LENGTH_SHORT).show();
                    finishAffinity();

                }
            };


            pdCanceller= new Handler();
            // 30000 ms gives the user 30 seconds to answer before the toast and finishAffinity
            // run.
            pdCanceller.postDelayed(progressRunnable, 30000);


        }
    };
    /**
     * Both are set each time the timeout dialog is shown, and the dialog's Yes handler reads them.
     */
    Runnable progressRunnable=null;
    Handler pdCanceller=null;

    /**
     * Any touch, key or trackball event restarts the five-minute inactivity timer.
     */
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
    protected void onResume()
    {
        super.onResume();
        // Resuming restarts the timer that onStop removed.
        resetDisconnectTimer();


    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();

    }
}
