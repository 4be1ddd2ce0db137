/*
 * Menu screen that forwards to HostelYearActivity. It passes along the login info and hostel type
 * it received, plus a hostel_regular flag: true from the regular button and false from the
 * stay-in/out button. onCreate wires the buttons through IDs and then reads the extras.
 */
package com.lanronia.periit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HostelMenuActivity extends AppCompatActivity implements View.OnClickListener {

    String message,hostelType;
    ImageButton btnHostelRegular,btnStayInOut;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_hostel_menu);
        // Listeners only fire after onCreate returns, so the extras read below are set before any
        // click uses them.
        IDs();

        Intent i = getIntent();
        message = i.getStringExtra("userInfo");
        hostelType = i.getStringExtra("hostelType");
    }

    private void IDs()
    {
        btnHostelRegular = (ImageButton) findViewById(R.id.btnHostelRegular);
        btnStayInOut = (ImageButton) findViewById(R.id.btnStayInOut);

        btnHostelRegular.setOnClickListener(this);
        btnStayInOut.setOnClickListener(this);
    }

    ProgressDialog pDialog;
    private static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier(){
        @Override
        public boolean verify(String hostname,
                              SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
    @Override
    public void onClick(View view)
    {
        // The two checks are separate ifs, but the button ids differ, so one click starts at most
        // one activity; the intents differ only in hostel_regular.
        if(view.getId() == btnHostelRegular.getId())
        {
            Intent i = new Intent(HostelMenuActivity.this,HostelYearActivity.class);
            i.putExtra("hostel_regular",true);
            i.putExtra("userInfo",message);
            i.putExtra("hostelType",hostelType);
            startActivity(i);
        }
        if(view.getId() == btnStayInOut.getId())
        {
            Intent i = new Intent(HostelMenuActivity.this,HostelYearActivity.class);
            i.putExtra("hostel_regular",false);
            i.putExtra("userInfo",message);
            i.putExtra("hostelType",hostelType);
            startActivity(i);
        }

    }

}
