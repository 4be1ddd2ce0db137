/*
 * Shows one student image. It comes either from the "bitmap" byte array extra, decoded in memory,
 * or, when that extra is absent, from the "photo_url" extra loaded by Glide.
 */
package com.lanronia.periit;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class OutPassStudentProfileActivity extends AppCompatActivity {
    Bitmap bmp = null;
    ImageView img_rfid;String result;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_pass_student_profile);
        // Must run before img_rfid is used below.
        IDIS();
        result=getIntent().getStringExtra("result");
        byte[] byteArray = getIntent().getByteArrayExtra("bitmap");
        // OutpassNewScreenActivity sends no "bitmap" but the student's photo_url: load that.
        if (byteArray == null) {
            Glide.with(this).load(getIntent().getStringExtra("photo_url")).into(img_rfid);
            return;
        }
        // An empty array leaves bmp null and the image view is cleared.
        if (byteArray.length > 0) {
            // decodeByteArray returns null for bytes that are not a decodable image, which also
            // clears the view.
            bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        }
        img_rfid.setImageBitmap(bmp);
    }

    private void IDIS() {
        img_rfid = (ImageView)findViewById(R.id.img_rfid);

    }

    /**
     * Accepts a host only when the default HttpsURLConnection verifier accepts it.
     */
    private static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
}
