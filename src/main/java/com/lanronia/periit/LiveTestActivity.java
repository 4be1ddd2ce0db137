/*
 * Shows the live test screen, locked to portrait, with a looping dashboard animation in a card,
 * the list hidden, a toolbar whose navigation button acts as back, and a bottom bar. onCreate
 * inflates the layout, binds views through Ids, starts the animation and then wires the listeners.
 * Choosing the docu item in the bottom bar opens a title-less dialog that plays a looping loading
 * animation.
 */
package com.lanronia.periit;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.airbnb.lottie.LottieAnimationView;

public class LiveTestActivity extends AppCompatActivity {
    ListView liveTestListview;
    CardView card_view;
    LottieAnimationView animationView;
    Dialog dialog;
    BottomNavigationView navigation_livetest;
    FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LiveTestActivity.this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_live_test);

        // Ids must run after setContentView, since it looks views up in the inflated layout, and
        // before the animation calls below, which would otherwise use a null field.
        Ids();
        animationView.setImageAssetsFolder("images/");
        animationView.setAnimation("data_dashboard.json");
        animationView.loop(true);
        animationView.playAnimation();
        liveTestListview.setVisibility(View.GONE);
        card_view.setVisibility(View.VISIBLE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_livetest);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveTestActivity.this.onBackPressed();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Live Test");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }



        navigation_livetest.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId())
                {
                    case R.id.navigation_docu:
                        showDialog();
                        break;
                }
                // Returning false leaves the tapped item unselected, so the highlighted tab does
                // not move when the dialog opens.
                return false;
            }
        });
    }

    private void Ids() {
        animationView = (LottieAnimationView) findViewById(R.id.animation_view_active);
        card_view=(CardView)findViewById(R.id.card_view);
        liveTestListview = (ListView) findViewById(R.id.listView_livetest);
        navigation_livetest = (BottomNavigationView) findViewById(R.id.navigation);
    }
    /**
     * Each call builds a new dialog and replaces the stored reference. It also repoints
     * animationView at the dialog's loading animation, so after the first call the field no longer
     * refers to the dashboard animation.
     */
    private void showDialog() {
        dialog=new Dialog(LiveTestActivity.this);
        // Android rejects window features requested after content is set, so this must come before
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogview= getLayoutInflater().inflate(R.layout.dialog_main,null);
        animationView=(LottieAnimationView)dialogview.findViewById(R.id.animation);
        animationView.setImageAssetsFolder("images/");
        animationView.setAnimation("loading_anim.json");
        animationView.loop(true);
        animationView.playAnimation();
        dialog.setContentView(dialogview);
        dialog.show();
    }


}
