/*
 * A menu screen with two entries, each reachable by its row or by its image button. The class-wise
 * entry only shows a toast. The on-spot entry opens OnSpotFineActivity and passes the staff id.
 * onCreate must call IDS after setContentView, because IDS looks up the layout's views and
 * registers this activity as their click listener. getIntentData reads the "user", "user_type" and
 * "result" extras, and only the staff id is passed on. The toolbar's navigation icon acts as the
 * back button.
 */
package com.lanronia.periit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class IGuruFineMenu extends AppCompatActivity implements View.OnClickListener {
    ImageButton btnOnSpot,btnClasswise;
    RelativeLayout classwise_rel,onSpot_rel;
    String class_id,class_name;
    String staffID=null,result=null,usertype=null;
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_iguru_fine_menu);

        IDS();
        getIntentData();


        Toolbar toolbar_menu = (Toolbar) findViewById(R.id.toolbar_menu);
        setSupportActionBar(toolbar_menu);

        toolbar_menu.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void IDS() {
        btnClasswise=(ImageButton)findViewById(R.id.btnMenuClasswise);
        btnOnSpot=(ImageButton)findViewById(R.id.btnMenuonSpot);
        classwise_rel=(RelativeLayout)findViewById(R.id.classwise_rel);
        onSpot_rel=(RelativeLayout)findViewById(R.id.onSpot_rel);

        btnClasswise.setOnClickListener(this);
        btnOnSpot.setOnClickListener(this);
        classwise_rel.setOnClickListener(this);
        onSpot_rel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Matching is by view id. Each row's image button acts as its row.
        if(v.getId()==classwise_rel.getId() || v.getId()==btnClasswise.getId()) {
            Toast.makeText(IGuruFineMenu.this, "under maintenance", Toast.LENGTH_SHORT).show();
        }

        if(v.getId()==onSpot_rel.getId() || v.getId()==btnOnSpot.getId()) {
            Intent intent = new Intent(IGuruFineMenu.this.getApplicationContext(),
                    OnSpotFineActivity.class);
            // The staff id read from the "user" extra is sent under the key HomeActivity.USER.
            intent.putExtra(HomeActivity.USER,staffID);
            startActivity(intent);
        }

    }

    private void getIntentData() {

        Intent intent=getIntent();
        staffID=intent.getStringExtra("user");
        usertype=intent.getStringExtra("user_type");
        result=intent.getStringExtra("result");

    }


    /**
     * Passes every check to the platform's default hostname verifier, so it accepts exactly the
     * hostnames that verifier accepts.
     */
    private static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {

        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

}
