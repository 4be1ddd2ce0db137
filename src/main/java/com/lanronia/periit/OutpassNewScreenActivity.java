/*
 * Shows students parsed from a JSON string passed in the launching Intent, and opens a student
 * profile screen when a row is tapped. onCreate first builds an OkHttp client with a hostname
 * verifier and a TLS socket factory, then reads the "result" and "class_name" extras. It then
 * creates StudentListAdapter, whose constructor parses "result" into StudentDetailList entries and
 * also exposes that list through the activity's studList field. Each row shows a registration
 * number (or application number) and a name, and loads the photo through Glide using the
 * activity's client, so the client must be ready before the adapter draws rows.
 */
package com.lanronia.periit;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp.OkHttpUrlLoader;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lanronia.periit.utils.Utils;
import com.squareup.okhttp.OkHttpClient;

import java.io.InputStream;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class OutpassNewScreenActivity extends AppCompatActivity {

    /**
     * JSON text from the "result" extra; the adapter constructor reads this field directly, so it
     * must be assigned before the adapter is created.
     */
    String result = "";
    ListView studListview;
    String className = "";
    /**
     * Null until the adapter is constructed, after which it refers to the adapter's own list
     * object.
     */
    List<StudentDetailList> studList;
    Context context;
    /**
     * Shared by every row's photo request through Glide; configured in onCreate before the adapter
     * is set.
     */
    OkHttpClient client;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_outpass_new_screen);
        context = this;

        // Built before the adapter so that getView can hand a configured client to Glide.
        client = new OkHttpClient();
        client.setHostnameVerifier(Utils.HOSTNAME_VERIFIER);
        TrustSSL();

        // Extras are read before setAdapter because the adapter's constructor parses result at
        // once instead of waiting for the first row.
        Intent i = getIntent();
        result = i.getStringExtra("result");
        className = i.getStringExtra("class_name");

        studListview = (ListView) findViewById(R.id.listView_stud_outpass);
        studListview.setAdapter(new StudentListAdapter(OutpassNewScreenActivity.this));
        studListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getItem returns the StudentDetailList itself, so the cast holds; the class name
                // sent on comes from this activity's extra, while the other extras come from the
                // tapped row.
                StudentDetailList detailList = (StudentDetailList) adapterView.getAdapter().getItem(position);
                String studID = detailList.student_id;

                Intent int_prof = new Intent(context, OutPassStudentProfileActivity.class);
                int_prof.putExtra("student_id", detailList.student_id);
                int_prof.putExtra("student_name", detailList.student_name);
                int_prof.putExtra("class_id", detailList.classid);
                int_prof.putExtra("class_name", className);
                int_prof.putExtra("app_no", detailList.applicationnumber);
                int_prof.putExtra("anna_univ", detailList.annauniv_regno);
                int_prof.putExtra("photo_url", detailList.photo_url);
                startActivity(int_prof);
            }
        });
    }

    /**
     * Builds a TLS SSLContext initialised with the platform's default key and trust managers (the
     * two null arguments) and installs its socket factory on client; if getInstance or init
     * throws, only the stack trace is printed and no factory is set.
     */
    private void TrustSSL() {
        TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
            public X509Certificate[] getAcceptedIssuers() {
                X509Certificate[] myTrustedAnchors = new X509Certificate[0];
                return myTrustedAnchors;
            }
            @Override
            public void checkClientTrusted(X509Certificate[] certs, String authType) {}
            @Override
            public void checkServerTrusted(X509Certificate[] certs, String authType) {
            }
        } };

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            client.setSslSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the JSON once in its constructor and builds every row view afresh on each getView
     * call.
     */
    private class StudentListAdapter extends BaseAdapter {
        List<StudentDetailList> list = new ArrayList<StudentDetailList>();
        Context context;

        StudentListAdapter(Context context) {
            this.context = context;
            ((OutpassNewScreenActivity) context).studList = list;

            Log.e("myadapter", ((OutpassNewScreenActivity) context).result);

            try {
                // Expects an object whose "student" key holds an array; the array is re-parsed
                // from its string form, and so is each element below.
                JSONObject jObj = new JSONObject(((OutpassNewScreenActivity) context).result);
                String tempStr = "" + jObj.get("student");
                JSONArray jArr = new JSONArray(tempStr);

                Log.e("length of array", "" + jArr.length());

                // Each element must carry all ten keys, since getString throws on a missing key;
                // the throw leaves the students added so far in the list and shows a single toast.
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject childJSONObject = new JSONObject("" + jArr.get(i));

                    String student_id = childJSONObject.getString("student_id");
                    String student_name = childJSONObject.getString("student_name");
                    String applicationnumber = childJSONObject.getString("applicationnumber");
                    String annauniv_regno = childJSONObject.getString("annauniv_regno");
                    String rollno = childJSONObject.getString("rollno");
                    String classid = childJSONObject.getString("classid");
                    String gender = childJSONObject.getString("gender");
                    String roll_out_reason = childJSONObject.getString("roll_out_reason");
                    String hostel_room_no = childJSONObject.getString("hostel_room_no");
                    String photoUrl = childJSONObject.getString("photo_url");

                    StudentDetailList studentDetailList = new StudentDetailList(student_id, student_name, applicationnumber, annauniv_regno, rollno, classid, gender, roll_out_reason, hostel_room_no, photoUrl);
                    list.add(studentDetailList);
                }

            } catch (Exception e) {
                // A parsing failure gives a toast instead of a crash, and the list keeps whatever
                // was added before the failure.
                Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids only hold while the list stays unchanged.
            return i;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            // The recycled view argument is ignored and a new row is inflated on every call.
            LayoutInflater myLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View myView = myLayoutInflater.inflate(R.layout.custom_studlist, viewGroup, false);

            CardView cardView = (CardView) myView.findViewById(R.id.card_view);
            TextView student_id = (TextView) myView.findViewById(R.id.stud_id);
            ImageView student_icon = (ImageView) myView.findViewById(R.id.imgStudentIcon);

            TextView student_name = (TextView) myView.findViewById(R.id.stud_name);

            StudentDetailList studentDetailList = list.get(pos);
            String photoUrl = studentDetailList.photo_url;

            // An empty registration number falls back to the application number, e.g. regno ""
            // with application number "A12" shows "A12"; any non-empty regno is shown as is.
            if (studentDetailList.annauniv_regno.length() == 0) {
                student_id.setText(studentDetailList.applicationnumber);
            } else {
                student_id.setText(studentDetailList.annauniv_regno);
            }

            student_name.setText(studentDetailList.student_name);

            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .error(R.drawable.studenticon);

            // Re-registers the OkHttp loader for GlideUrl on each row bind, so Glide fetches
            // photos through this activity's client with its hostname verifier and TLS factory.
            Glide.get(context).getRegistry()
                    .replace(GlideUrl.class, InputStream.class,
                            new OkHttpUrlLoader.Factory(client));

            // Photos are center-cropped and a failed load shows the studenticon drawable; both
            // callbacks return false, so Glide still applies its default handling after logging.
            Glide.with(context).load(photoUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.d("Failed",e.getMessage().toString());
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Log.d("Ready","Success");
                            return false;
                        }
                    })
                    .apply(options)
                    .into(student_icon);

            return myView;
        }

        public void onListItemClick(int pos) {
        }
    }


    /**
     * Holds one student's fields as strings, all taken unchanged from the JSON; compareTo orders
     * students by annauniv_regno using String.compareTo.
     */
    private class StudentDetailList implements Comparable<StudentDetailList> {
        public int compareTo(StudentDetailList studentDetailList) {
            return annauniv_regno.compareTo(studentDetailList.annauniv_regno);
        }

        String student_id;
        String student_name;
        String applicationnumber;
        String annauniv_regno;
        String rollno;
        String classid;
        String gender;
        String roll_out_reason;
        String hostel_room_no;
        String photo_url;

        StudentDetailList(String student_id, String student_name, String applicationnumber, String annauniv_regno, String rollno, String classid, String gender, String roll_out_reason, String hostel_room_no, String photoUrl) {
            this.student_id = student_id;
            this.student_name = student_name;
            this.applicationnumber = applicationnumber;
            this.annauniv_regno = annauniv_regno;
            this.rollno = rollno;
            this.classid = classid;
            this.gender = gender;
            this.roll_out_reason = roll_out_reason;
            this.hostel_room_no = hostel_room_no;
            this.photo_url = photoUrl;
        }
    }
}
