/*
 * Lists placement events from a JSON string passed in the launching intent and, when one is
 * tapped, posts the staff id and that event's id as JSON to the event-info service over HTTPS. The
 * adapter's constructor parses the JSON into the activity's eventsList, and getView and the click
 * handler both read that list by position, so it must be filled before taps arrive. The background
 * task's reply is forwarded unparsed to PlacementEventSubmitActivity together with the same staff
 * id. A null or empty reply shows a toast instead.
 */
package com.lanronia.periit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacementEventsActivity extends AppCompatActivity
{
    /**
     * Created in the task's onPreExecute and dismissed in its onPostExecute; setCancelable(false)
     * keeps it on screen until the reply comes back.
     */
    ProgressDialog progressDialog;
    /**
     * Raw JSON from the "placement_data_events" extra; when it is null no adapter is set and the
     * list shows nothing.
     */
    String placementDta=null;
    /**
     * Read from the intent, sent to the service with each tap, and passed on to the next screen.
     */
    String staff_id=null;
      /**
       * Shared by the adapter and the click listener: row i in the ListView is entry i in this
       * list.
       */
      List<PlacementEvents> eventsList=new ArrayList<PlacementEvents>();
    PlacementEventsAdapter eventsAdapter;
    ListView placementEventListview;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_placement_events);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_placement);
        placementEventListview=(ListView)findViewById(R.id.listView_placement_events);



        // The toolbar's navigation icon acts like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onBackPressed();

            }
        });

        // The support action bar can be absent, so the title and up arrow are set only when it
        // exists.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle("Placement Events");

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        Intent placementIntent=getIntent();
        staff_id=placementIntent.getStringExtra("staff_id");
        placementDta=placementIntent.getStringExtra("placement_data_events");
        if(placementDta!=null)
        {
            // The adapter appends to eventsList rather than replacing it, so clearing first keeps
            // a second parse from adding duplicate rows.
            eventsList.clear();
            placementEventListview.setAdapter(null);
            placementEventListview.setAdapter(new PlacementEventsAdapter(PlacementEventsActivity.this,placementDta));
        }

        placementEventListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {

                // Position i indexes eventsList directly because getView renders the same list at
                // the same index.
                PlacementEvents placementEvents=eventsList.get(i);
                if(placementEvents!=null)
                {
                    // Arguments are positional: doInBackground reads args[0] as the staff id and
                    // args[1] as the event id.
                    new GetEventStudentTask().execute(staff_id,placementEvents.event_id);
                }



            }
        });
    }

    /**
     * Turns the EVENTS array of the JSON string into PlacementEvents entries appended to the outer
     * eventsList, then renders one row per entry.
     */
    private class PlacementEventsAdapter extends    BaseAdapter
    {
        Context context;

        public PlacementEventsAdapter(Context context, String eventDataResult) {
            this.context = context;
            try
            {
                // Expects an object whose EVENTS key holds an array of objects, each with
                // event_id, event_name, event_type and event_date, all read as strings.
                JSONObject jsonObject = new JSONObject(eventDataResult);
                JSONArray jsonArray = new JSONArray(jsonObject.getString("EVENTS"));
                Log.e("length of array", "" + jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject1 = new JSONObject(jsonArray.getString(i));

                    String event_id = jsonObject1.getString("event_id");
                    String event_name = jsonObject1.getString("event_name");
                    String event_type = jsonObject1.getString("event_type");
                    String event_date= jsonObject1.getString("event_date");
                    PlacementEvents placementEvents = new PlacementEvents(event_id, event_name, event_type, event_date);
                    eventsList.add(placementEvents);
                }
                Log.d("json Arrayyyyy", String.valueOf(eventsList.size()));
            }
            catch (Exception e)
            {
                // Any parse error ends the loop early; entries added before the failing one stay
                // in the list and the rest are skipped.
                Log.e("json Arrayyyyy", "exception");
            }

        }

        @Override
        public int getCount() {
            // The row count comes from the shared eventsList, not from state held by the adapter.
            return eventsList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the event; the click handler reads the event
            // from eventsList instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = view;

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and filled from eventsList at position i, with
            // the date shown after an "Event Date : " prefix.
            v = inflater.inflate(R.layout.custom_placement_events, viewGroup, false);
            TextView event_name = (TextView) v.findViewById(R.id.event_name);
            TextView event_date = (TextView) v.findViewById(R.id.event_date);
            TextView event_type = (TextView) v.findViewById(R.id.event_type);

            PlacementEvents placementEvents = eventsList.get(i);
            event_name.setText(placementEvents.event_name);
            event_date.setText("Event Date : "+placementEvents.event_date);
            event_type.setText(placementEvents.event_type);
            return v;
        }
    }

    /**
     * Holds one event's four string fields exactly as parsed from the JSON.
     */
    private class PlacementEvents
    {
        String event_id,event_name,event_type,event_date;

        PlacementEvents(String id,String name,String type,String date)
        {
            event_id=id;
            event_name=name;
            event_type=type;
            event_date=date;
        }


    }

    /**
     * Posts {staff_id, event_id} as JSON to the event-info endpoint and returns the trimmed reply
     * text, or null when the request fails before a reply is read.
     */
    private class GetEventStudentTask extends AsyncTask<String,String,String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PlacementEventsActivity.this);
            progressDialog.setMessage("Processing...");
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String...args)
        {
            // Stays null if an exception is caught before the reply is read; onPostExecute treats
            // that like an empty reply.
            String result=null;

            try {
                URL url = new URL("https://campus.example/app_service/event_info.php");
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

                // Output must be enabled before getOutputStream so the POST can carry the JSON
                // body.
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.connect();

                // SENDING
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("staff_id", args[0]);
                jsonObj.put("event_id",args[1]);
                // writeBytes keeps only the low byte of each char, so the body goes out as
                // single-byte text.
                DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                os.writeBytes(jsonObj.toString());

                // RECEIVING
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                // Lines are read until the end of the stream; if the reply has no '{', indexOf
                // gives -1 and lastIndexOf(')', -1) also gives -1, so the whole text is kept in
                // that case too.
                String output;
                StringBuilder inputString = new StringBuilder();

                // A failure partway through reading is swallowed, and the lines read so far are
                // still used.
                try {
                    while ((output = br.readLine()) != null) {
                        inputString.append(output);
                    }
                } catch (Exception e) {
                }


                // Lines are joined with the line breaks dropped. The next step cuts the text at
                // the last ')' before the first '{': "cb){..}" becomes "{..}", and a ')' inside a
                // value stays. With no such ')', lastIndexOf gives -1, and -1 + 1 = 0 keeps the
                // whole text.
                result = inputString.toString();

                // keep only the text after the last ')' before the JSON
                result = result.substring(result.lastIndexOf(')', result.indexOf('{')) + 1);
                os.flush();
                os.close();


                conn.disconnect();
            } catch (MalformedURLException e) {
                Log.e("malformed", "malformed");
            }
            catch (ProtocolException e) {
                Log.e("protocol", "protocol");

            } catch (IOException e) {
                Log.e("ioexception", "ioexception");
                e.printStackTrace();
            } catch (JSONException e) {
                Log.e("jsonexception", "jsonexception");

            }
            Log.e("log atten",String.valueOf(result));

            return result;
        }

        @Override
        protected void onProgressUpdate(String... values)
        {
            progressDialog.setProgress(Integer.parseInt(values[0]));

        }

        @Override
        protected void onPostExecute(String result)
        {
            Log.e("attendance  ",String.valueOf(result));
            progressDialog.dismiss();
            // Both null (request failed) and "" (empty reply) lead to the "No data found!" toast.
            if (result != null && !result.equalsIgnoreCase(""))
            {
                Intent studentEventIntent=new Intent(PlacementEventsActivity.this,PlacementEventSubmitActivity.class);

                studentEventIntent.putExtra("staff_id",staff_id);
                // The trimmed reply goes out under the same extra key this activity reads, so the
                // next screen receives the service's text as it came back.
                studentEventIntent.putExtra("placement_data_events",result);

                startActivity(studentEventIntent);

            }
            else
            {
                Toast.makeText(PlacementEventsActivity.this, "No data found!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
