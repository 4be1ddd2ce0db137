/*
 * Shows a user's support tickets parsed from JSON in the "result" intent extra and offers a button
 * to raise a new one. onCreate registers this instance in the static supportListActi, then either
 * shows an empty-state animation when result is absent or parses tickets with fetchListData and
 * binds TicketListViewAdapter, which reads ticketsList directly. The floating button starts
 * SupportDiscripSubmitActivity with the same ids; that screen finishes this one through
 * supportListActi after a successful submit.
 */
package com.lanronia.periit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportListActivity extends AppCompatActivity {
    String listData, classID=null, studID=null, result = null;
    ListView supportListView;
    TicketListViewAdapter ticketListViewAdapter;
    Context context;
    Typeface face;
    FrameLayout frame_menu;
      LottieAnimationView animationView;
    private FloatingActionButton fab;
    List<TicketsDetail> ticketsList = new ArrayList<TicketsDetail>();
    /**
     * Set in onCreate and read by SupportDiscripSubmitActivity to finish this screen.
     */
    public static Activity supportListActi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_support_list);
        context=this;
        supportListActi=this;
        Intent intent=getIntent();
        // The id arrives under the "staff_id" key and is forwarded under the same key by the
        // floating button.
        studID=intent.getStringExtra("staff_id");
        classID=intent.getStringExtra("class_id");
        result = intent.getStringExtra("result");

        frame_menu = (FrameLayout) findViewById(R.id.frame_menu);
        animationView=(LottieAnimationView)findViewById(R.id.animation_view);
        supportListView = (ListView) findViewById(R.id.listView_support);
        // Only a missing extra shows the empty animation; a result holding an empty tickets array
        // shows an empty list instead.
        if (result == null) {
            frame_menu.setVisibility(View.VISIBLE);
            supportListView.setVisibility(View.GONE);

            // Lottie loads empty_box.json from the assets and its images from the images/ assets
            // folder, looping indefinitely.
            animationView.setImageAssetsFolder("images/");
            animationView.setAnimation("empty_box.json");
            animationView.loop(true);
            animationView.playAnimation();
        } else {
            frame_menu.setVisibility(View.GONE);
            supportListView.setVisibility(View.VISIBLE);
            // Fills ticketsList before the adapter is bound; the adapter holds no copy, so
            // getCount and getView see the list as it is at draw time.
            fetchListData();
            ticketListViewAdapter = null;
            ticketListViewAdapter = new TicketListViewAdapter(SupportListActivity.this);
            supportListView.setAdapter(ticketListViewAdapter);
            ticketListViewAdapter.notifyDataSetChanged();
        }

        fab = (FloatingActionButton) findViewById(R.id.fab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.list_view_tool_bar_supportlist);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Support");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //fab add click
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the submit screen on top of this one; this instance stays in the back
                // stack until finished.
                Intent intent=new Intent(SupportListActivity.this, SupportDiscripSubmitActivity.class);
                intent.putExtra("staff_id",studID);
                intent.putExtra("class_id",classID);
                startActivity(intent);
            }
        });
    }

    /**
     * Adapts ticketsList to rows; each row shows number, issue, date, description and a colored
     * status.
     */
    private class  TicketListViewAdapter extends BaseAdapter
    {
        Context context;
        public TicketListViewAdapter(Context context)
        {
            this.context=context;
        }
        @Override
        public int getCount() {
            return ticketsList.size();
        }
        @Override
        public Object getItem(int position) {
            // Returns the position rather than the ticket.
            return position;
        }
        @Override
        public long getItemId(int i) {
            return i;

        }
        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View view, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            View grid;
            // A new row is inflated on every call; the recycled view argument is ignored.
            grid = inflater.inflate(R.layout.custom_support_bookview, parent, false);
            CardView cardView = (CardView) grid.findViewById(R.id.card_view);
            TextView ticketNO = (TextView) grid.findViewById(R.id.textView_ticket_no);
            TextView issue = (TextView) grid.findViewById(R.id.textView_issue);
            TextView date = (TextView) grid.findViewById(R.id.textView_date);
            TextView description = (TextView) grid.findViewById(R.id.textView_desc);
            TextView status = (TextView) grid.findViewById(R.id.textView_status);

            TicketsDetail ticketsDetail = ticketsList.get(position);//get value in  arraylist

            ticketNO.setText("Ticket No: "+ticketsDetail.ticket_no);
                    ticketNO.setTypeface(face);
            issue.setText(ticketsDetail.issue_type);
            issue.setTypeface(face);
            issue.setTextColor(Color.parseColor("#0078D7"));
            date.setText("Date : " + ticketsDetail.ticket_date);
            date.setTypeface(face);
            description.setText(ticketsDetail.description);
            description.setTypeface(face);
            status.setText(ticketsDetail.status);
            status.setTypeface(face);
            // Status color: "Open" in any case is red, "Closed" green, and any other status, e.g.
            // "Pending", keeps the layout's text color.
            if(ticketsDetail.status.equalsIgnoreCase("Open")){
                status.setTextColor(Color.parseColor("#FF0000"));
            }
            else if(ticketsDetail.status.equalsIgnoreCase("Closed")){
                status.setTextColor(Color.parseColor("#009900"));

            }

            return grid;
        }
    }

    private void fetchListData()
    {

        // Cleared first so a repeated call replaces the tickets instead of appending duplicates.
        ticketsList.clear();
        try
        {
            JSONObject jsonObject = new JSONObject(result);

            // Taking the value as a string and reparsing accepts the tickets either as a JSON
            // array or as a string holding one.
            JSONArray ticketsArray = new JSONArray(jsonObject.getString("tickets"));
            Log.e("length of array",""+ticketsArray.length());
            for (int i = 0; i < ticketsArray.length(); i++)
            {
                JSONObject ticketsobj = new JSONObject(""+ticketsArray.get(i));
                String ticket_id = ticketsobj.getString("ticket_id");
                String issue_type = ticketsobj.getString("issue_type");
                String ticket_date = ticketsobj.getString("ticket_date");
                String description = ticketsobj.getString("description");
                String status = ticketsobj.getString("status");
                String ticket_no = ticketsobj.getString("ticket_no");

                // TicketsDetail takes ticket_no last, though it is declared first.
                ticketsList.add(new TicketsDetail(ticket_id,issue_type,ticket_date,description,status,ticket_no));
            }
        }
        catch (JSONException e)
        {
            // A JSONException, such as a missing key, stops the loop; tickets parsed before it
            // stay in the list.
            e.printStackTrace();
        }
    }

    /**
     * All six fields come from getString in fetchListData, so none is null when getView reads
     * status.
     */
    private class TicketsDetail
    {
        String ticket_no,ticket_id, issue_type,ticket_date,description,status;
        TicketsDetail(String ticket_id,String issue_type,String ticket_date,String description,String status,String ticket_no)
        {
            this.ticket_id = ticket_id;
            this.issue_type = issue_type;
            this.ticket_date= ticket_date;
            this.description=description;
            this.status=status;
            this.ticket_no=ticket_no;
        }
    }
}
