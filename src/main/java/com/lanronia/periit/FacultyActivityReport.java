/*
 * Shows a form for one day's faculty activity report and posts the edited report to a web service
 * as JSON. onCreate binds the views, fills each hour spinner from a string array chosen by user
 * type, and then calls syncingData, which copies a stored report from the "result" intent extra
 * into the controls. When the submit button is tapped, onFacultySubmit runs radioActions,
 * validates the hour selections and remarks, and packs the values into one Faculty object.
 * FacultySubmitTask then sends that object off the main thread and closes the screen when the
 * server's reply is anything other than "fail".
 */
package com.lanronia.periit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all form state in fields. The views are looked up once in onCreate, so syncingData and
 * onFacultySubmit both depend on onCreate having run first.
 */
public class FacultyActivityReport extends AppCompatActivity {
    /**
     * One description spinner per teaching hour, plus a stayback spinner that uses its own
     * adapter. Hours 1 to 9 share a single adapter, so a position means the same entry in each of
     * them.
     */
    Spinner desc_spinner_hour1, desc_spinner_hour2, desc_spinner_hour3, desc_spinner_hour4, desc_spinner_hour5,
            desc_spinner_hour6, desc_spinner_hour7, desc_spinner_hour8, desc_spinner_hour9, desc_spinner_stayback;
    /**
     * Free-text remarks paired one-to-one with the spinners above; the validation in
     * onFacultySubmit requires some of them.
     */
    EditText descHour_1, descHour_2, descHour_3, descHour_4, descHour_5, descHour_6, descHour_7, descHour_8, descHour_9, descStayback;
    /**
     * Each group holds a yes and a no button. The chosen button's label, not its id, decides the 1
     * or 0 that is sent.
     */
    RadioGroup morningduty_RG, preLunch_RG, lunch_RG, postLunch_RG, hostelduty_RG;
    CheckBox morningDuty_yes_cb, morningDuty_no_cb, preLunchBreak_yes_cb, preLunchBreak_no_cb,
            LunchBreak_yes_cb, LunchBreak_no_cb, postLunchBreak_yes_cb, postLunchBreak_no_cb,
            hostelDuty_yes_cb, hostelDuty_no_cb;
    /**
     * Set only by radioActions; they stay null until onFacultySubmit has called it at least once.
     */
    RadioButton morningRadio, preLunchRadio, lunchRadio, postLunchRadio, hostelRadio;
    /**
     * Shared with FacultySubmitTask, which creates it in onPreExecute and dismisses it in
     * onPostExecute.
     */
    ProgressDialog progressDialog;
    /**
     * Copied from intent extras in onCreate. result must hold a JSON object string, because
     * syncingData parses it.
     */
    String staffID, userType, result;
    Button btn_submit;
    /**
     * Cleared and refilled on every submit, so it holds at most one Faculty, and the task reads
     * only index 0.
     */
    ArrayList<Faculty> facultiesList = new ArrayList<>();
    /**
     * adapter is picked in onCreate by userType, and syncingData uses it to map stored hour text
     * back to spinner positions.
     */
    ArrayAdapter<String> adapter, staybackAdapter;
    /**
     * Row for the ninth hour; it is visible only when the stored class_hour is 9.
     */
    RelativeLayout rel_hour9;
    /**
     * class_hour comes from the stored report and controls both the visibility of the hour 9 row
     * and whether hour 9 is validated and sent. The positions cache the indexes found by
     * syncingData.
     */
    int class_hour, spinnerPosition10, spinnerPosition9, spinnerPosition8,
            spinnerPosition7, spinnerPosition6, spinnerPosition5, spinnerPosition4,
            spinnerPosition3, spinnerPosition2, spinnerPosition1;

    /**
     * Binds the views, sets defaults and fills the adapters, then fills the form from the stored
     * report. The defaults come first so the "no" buttons stay checked even if syncingData fails
     * partway through parsing.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_faculty_report);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar_faculty);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Faculty Activity Report");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        staffID = intent.getStringExtra("staff_id");
        userType = intent.getStringExtra("user_type");
        result = intent.getStringExtra("result");
        btn_submit = (Button) findViewById(R.id.btn_submit);
        rel_hour9 = (RelativeLayout) findViewById(R.id.rel_hour9);
        desc_spinner_hour1 = (Spinner) findViewById(R.id.desc_spinner_hour1);
        desc_spinner_hour2 = (Spinner) findViewById(R.id.desc_spinner_hour2);
        desc_spinner_hour3 = (Spinner) findViewById(R.id.desc_spinner_hour3);
        desc_spinner_hour4 = (Spinner) findViewById(R.id.desc_spinner_hour4);
        desc_spinner_hour5 = (Spinner) findViewById(R.id.desc_spinner_hour5);
        desc_spinner_hour6 = (Spinner) findViewById(R.id.desc_spinner_hour6);
        desc_spinner_hour7 = (Spinner) findViewById(R.id.desc_spinner_hour7);
        desc_spinner_hour8 = (Spinner) findViewById(R.id.desc_spinner_hour8);
        desc_spinner_hour9 = (Spinner) findViewById(R.id.desc_spinner_hour9);
        desc_spinner_stayback = (Spinner) findViewById(R.id.desc_spinner_stayback);
        descHour_1 = (EditText) findViewById(R.id.edDescHour1);
        descHour_2 = (EditText) findViewById(R.id.edDescHour2);
        descHour_3 = (EditText) findViewById(R.id.edDescHour3);
        descHour_4 = (EditText) findViewById(R.id.edDescHour4);
        descHour_5 = (EditText) findViewById(R.id.edDescHour5);
        descHour_6 = (EditText) findViewById(R.id.edDescHour6);
        descHour_7 = (EditText) findViewById(R.id.edDescHour7);
        descHour_8 = (EditText) findViewById(R.id.edDescHour8);
        descHour_9 = (EditText) findViewById(R.id.edDescHour9);
        descStayback = (EditText) findViewById(R.id.edDescstayback);

        morningduty_RG = (RadioGroup) findViewById(R.id.morning_duty_radio);
        preLunch_RG = (RadioGroup) findViewById(R.id.pre_lunch_radio);
        lunch_RG = (RadioGroup) findViewById(R.id.lunch_radio);
        postLunch_RG = (RadioGroup) findViewById(R.id.post_lunch_radio);
        hostelduty_RG = (RadioGroup) findViewById(R.id.hostel_duty_radio);


        // Checks the "no" button in every group so that getCheckedRadioButtonId in radioActions
        // always finds a checked button, even when the stored report cannot be read.
        morningduty_RG.check(R.id.morningduty_radio_no);
        preLunch_RG.check(R.id.pre_lunch_radio_no);
        lunch_RG.check(R.id.lunch_radio_no);
        postLunch_RG.check(R.id.post_lunch_radio_no);
        hostelduty_RG.check(R.id.hostelduty_radio_no);

        String[] descriptionFaculty = getResources().getStringArray(R.array.description_faculty);
        String[] descriptionHODFaculty = getResources().getStringArray(R.array.description_hod_faculty);
        String[] descStaybackArray = getResources().getStringArray(R.array.stayback_array);
        // A userType of "3", compared case-insensitively, selects the description_hod_faculty
        // array. Any other value selects description_faculty.
        if (userType.equalsIgnoreCase("3")) {
            adapter = new ArrayAdapter<String>(FacultyActivityReport.this, R.layout.desc_spinner, descriptionHODFaculty);
        } else {
            adapter = new ArrayAdapter<String>(FacultyActivityReport.this, R.layout.desc_spinner, descriptionFaculty);
        }
        // All nine hour spinners must share this adapter, because syncingData resolves every
        // stored hour through adapter.getPosition.
        desc_spinner_hour1.setAdapter(adapter);
        desc_spinner_hour2.setAdapter(adapter);
        desc_spinner_hour3.setAdapter(adapter);
        desc_spinner_hour4.setAdapter(adapter);
        desc_spinner_hour5.setAdapter(adapter);
        desc_spinner_hour6.setAdapter(adapter);
        desc_spinner_hour7.setAdapter(adapter);
        desc_spinner_hour8.setAdapter(adapter);
        desc_spinner_hour9.setAdapter(adapter);
        staybackAdapter = new ArrayAdapter<String>(FacultyActivityReport.this, R.layout.desc_spinner, descStaybackArray);

        desc_spinner_stayback.setAdapter( staybackAdapter);
        // Runs last because it needs both adapters and every view bound.
        syncingData();
    }

    /**
     * Parses the result extra and writes each stored value into its control. Any missing key read
     * with getString throws JSONException, and the catch then skips every assignment after that
     * point.
     */
    private void syncingData() {
        JSONObject resultObj = null;
        try {
            // Throws on a null or malformed result; that is caught below and leaves the onCreate
            // defaults in place.
            resultObj = new JSONObject(result);
            String staffId = resultObj.getString("staff_id");
            String date = resultObj.getString("activity_date");
            // class_hour and the five duty flags are numeric strings; a null or missing one (a day
            // with no stored report) reads as 0.
            class_hour = resultObj.optInt("class_hour");
            // With org.json, getString on a JSON null returns the text "null". That is why the
            // remark fields below compare against "null" and do not test for Java null.
            String hour1 = resultObj.getString("hour1");
            String hour1Desc = resultObj.getString("hour1_desc");
            String hour2 = resultObj.getString("hour2");
            String hour2Desc = resultObj.getString("hour2_desc");
            String hour3 = resultObj.getString("hour3");
            String hour3Desc = resultObj.getString("hour3_desc");
            String hour4 = resultObj.getString("hour4");
            String hour4Desc = resultObj.getString("hour4_desc");
            String hour5 = resultObj.getString("hour5");
            String hour5Desc = resultObj.getString("hour5_desc");
            String hour6 = resultObj.getString("hour6");
            String hour6Desc = resultObj.getString("hour6_desc");
            String hour7 = resultObj.getString("hour7");
            String hour7Desc = resultObj.getString("hour7_desc");
            String hour8 = resultObj.getString("hour8");
            String hour8Desc = resultObj.getString("hour8_desc");
            String hour9 = resultObj.getString("hour9");
            String hour9Desc = resultObj.getString("hour9_desc");
            String hour10 = resultObj.getString("hour10");
            String hour10Desc = resultObj.getString("hour10_desc");
            int morningDuty = resultObj.optInt("morning_duty");
            int preLunch = resultObj.optInt("pre_lunch");
            int lunch = resultObj.optInt("lunch");
            int postLunch = resultObj.optInt("post_lunch");
            int hostelDuty = resultObj.optInt("hostel_duty");

            // Any value other than 9, including the 0 that a missing class_hour gives, hides the
            // ninth-hour row.
            if (class_hour == 9) {
                rel_hour9.setVisibility(View.VISIBLE);
            } else {
                rel_hour9.setVisibility(View.GONE);
            }
            // ArrayAdapter.getPosition returns -1 when the stored text is not an entry in the
            // array. For example, a blank or "null" hour1 yields -1.
            spinnerPosition1 = adapter.getPosition(hour1);
            desc_spinner_hour1.setSelection(spinnerPosition1);
            // Only hour 1 decides the button. If hour 1 is at position 0 or was not found (-1),
            // the submit button is shown; if it matches any other entry, the button is hidden and
            // the stored report is shown without a way to resend it.
            if ((spinnerPosition1 == 0) || (spinnerPosition1 == -1)) {
                btn_submit.setVisibility(View.VISIBLE);
            } else {
                btn_submit.setVisibility(View.GONE);
            }

            spinnerPosition2 = adapter.getPosition(hour2);
            desc_spinner_hour2.setSelection(spinnerPosition2);

            spinnerPosition3 = adapter.getPosition(hour3);
            desc_spinner_hour3.setSelection(spinnerPosition3);

            spinnerPosition4 = adapter.getPosition(hour4);
            desc_spinner_hour4.setSelection(spinnerPosition4);

            spinnerPosition5 = adapter.getPosition(hour5);
            desc_spinner_hour5.setSelection(spinnerPosition5);

            spinnerPosition6 = adapter.getPosition(hour6);
            desc_spinner_hour6.setSelection(spinnerPosition6);

            spinnerPosition7 = adapter.getPosition(hour7);
            desc_spinner_hour7.setSelection(spinnerPosition7);

            spinnerPosition8 = adapter.getPosition(hour8);
            desc_spinner_hour8.setSelection(spinnerPosition8);

            spinnerPosition9 = adapter.getPosition(hour9);
            desc_spinner_hour9.setSelection(spinnerPosition9);

            // The stayback value is looked up in staybackAdapter, not adapter, because the
            // stayback spinner uses its own array.
            spinnerPosition10 = staybackAdapter.getPosition(hour10);
            desc_spinner_stayback.setSelection(spinnerPosition10);
            // A stored "null" becomes an empty box, the same rule the nine hour remarks follow
            // below.
            descStayback.setText(hour10Desc.equalsIgnoreCase("null") ? "" : hour10Desc);

            // For example, a stored hour1_desc of "NULL" also clears the box because the
            // comparison ignores case, while any other text is copied as it is.
            if (hour1Desc.equalsIgnoreCase("null")) {
                descHour_1.setText("");
            } else {
                descHour_1.setText(hour1Desc);
            }
            if (hour2Desc.equalsIgnoreCase("null")) {
                descHour_2.setText("");
            } else {
                descHour_2.setText(hour2Desc);
            }
            if (hour3Desc.equalsIgnoreCase("null")) {
                descHour_3.setText("");
            } else {
                descHour_3.setText(hour3Desc);
            }
            if (hour4Desc.equalsIgnoreCase("null")) {
                descHour_4.setText("");
            } else {
                descHour_4.setText(hour4Desc);
            }
            if (hour5Desc.equalsIgnoreCase("null")) {
                descHour_5.setText("");
            } else {
                descHour_5.setText(hour5Desc);
            }
            if (hour6Desc.equalsIgnoreCase("null")) {
                descHour_6.setText("");
            } else {
                descHour_6.setText(hour6Desc);
            }
            if (hour7Desc.equalsIgnoreCase("null")) {
                descHour_7.setText("");
            } else {
                descHour_7.setText(hour7Desc);
            }
            if (hour8Desc.equalsIgnoreCase("null")) {
                descHour_8.setText("");
            } else {
                descHour_8.setText(hour8Desc);
            }
            if (hour9Desc.equalsIgnoreCase("null")) {
                descHour_9.setText("");
            } else {
                descHour_9.setText(hour9Desc);
            }
            // Only the value 1 selects "yes". A 0, a missing flag or any other number selects
            // "no".
            if (morningDuty == 1) {
                morningduty_RG.check(R.id.morningduty_radio_yes);
            } else {
                morningduty_RG.check(R.id.morningduty_radio_no);
            }
            if (preLunch == 1) {
                preLunch_RG.check(R.id.pre_lunch_radio_yes);
            } else {
                preLunch_RG.check(R.id.pre_lunch_radio_no);
            }
            if (lunch == 1) {
                lunch_RG.check(R.id.lunch_radio_yes);
            } else {
                lunch_RG.check(R.id.lunch_radio_no);
            }
            if (postLunch == 1) {
                postLunch_RG.check(R.id.post_lunch_radio_yes);
            } else {
                postLunch_RG.check(R.id.post_lunch_radio_no);
            }
            if (hostelDuty == 1) {
                hostelduty_RG.check(R.id.hostelduty_radio_yes);
            } else {
                hostelduty_RG.check(R.id.hostelduty_radio_no);
            }
        } catch (JSONException e) {
            // A parse failure is only printed; the form keeps whatever fields were set before the
            // failing key.
            e.printStackTrace();
        }
    }

    //On Submit button click
    public void onFacultySubmit(View view) {
        // radioActions must run first, because the duty flags further down read the RadioButton
        // fields it sets. facultiesList is cleared so that a retry after a failed validation or a
        // failed send does not stack a second Faculty.
        radioActions();
        facultiesList.clear();
        // The report is always dated with the device's current day in yyyy-MM-dd form, not with
        // the activity_date read from the stored report.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date today = new Date();
        String currentDate = formatter.format(today);
        // Each flag becomes true only when its hour needs a remark that is empty. Every flag is
        // recomputed on each tap, and any flag that is true blocks the send.
        boolean desc1 = false, desc2 = false, desc3 = false, desc4 = false, desc5 = false,
                desc6 = false, desc7 = false, desc8 = false, desc9 = false;
        // Positions 10 and 11 of the shared adapter require a remark. For example, hour 1 at
        // position 11 with an empty box shows the error and sets desc1. At any other position the
        // old error is cleared.
        if(desc_spinner_hour1.getSelectedItemPosition() ==10 || desc_spinner_hour1.getSelectedItemPosition() == 11){
            if(descHour_1.getText().length() > 0){
               desc1 = false;
            }else{
                descHour_1.setError("Enter Remarks");
                desc1 = true;
            }
        } else{
           descHour_1.setError(null);
            }
        if(desc_spinner_hour2.getSelectedItemPosition() ==10|| desc_spinner_hour2.getSelectedItemPosition() == 11){
            if(descHour_2.getText().length() > 0){
                desc2 = false;
            }else{
                descHour_2.setError("Enter Remarks");
                desc2 = true;
            }

        } else{
            descHour_2.setError(null);
        }
        if(desc_spinner_hour3.getSelectedItemPosition() ==10|| desc_spinner_hour3.getSelectedItemPosition() == 11){
            if(descHour_3.getText().length() > 0){
                desc3 = false;
            }else{
                descHour_3.setError("Enter Remarks");
                desc3 = true;
            }
        } else{
            descHour_3.setError(null);
        }
        if(desc_spinner_hour4.getSelectedItemPosition() ==10|| desc_spinner_hour4.getSelectedItemPosition() == 11){
            if(descHour_4.getText().length() > 0){
                desc4 = false;
            }else{
                descHour_4.setError("Enter Remarks");
                desc4 = true;
            }
        } else{
            descHour_4.setError(null);
        }
        if(desc_spinner_hour5.getSelectedItemPosition() ==10|| desc_spinner_hour5.getSelectedItemPosition() == 11) {
            if(descHour_5.getText().length() > 0){
                desc5 = false;
            }else{
                descHour_5.setError("Enter Remarks");
                desc5 = true;
            }
        } else{
            descHour_5.setError(null);
        }
        if(desc_spinner_hour6.getSelectedItemPosition() ==10|| desc_spinner_hour6.getSelectedItemPosition() == 11){
            if(descHour_6.getText().length() > 0){
                desc6 = false;
            }else{
                descHour_6.setError("Enter Remarks");
                desc6 = true;
            }
        } else{
            descHour_6.setError(null);
        }
        if(desc_spinner_hour7.getSelectedItemPosition() ==10|| desc_spinner_hour7.getSelectedItemPosition() == 11){
            if(descHour_7.getText().length() > 0){
                desc7 = false;
            }else{
                descHour_7.setError("Enter Remarks");
                desc7 = true;
            }
        } else{
            descHour_7.setError(null);
        }
        if(desc_spinner_hour8.getSelectedItemPosition() ==10|| desc_spinner_hour8.getSelectedItemPosition() == 11){
            if(descHour_8.getText().length() > 0){
                desc8 = false;
            }else{
                descHour_8.setError("Enter Remarks");
                desc8 = true;
            }
        } else{
            descHour_8.setError(null);
        }
        if(desc_spinner_hour9.getSelectedItemPosition() ==10|| desc_spinner_hour9.getSelectedItemPosition() == 11){
            if(descHour_9.getText().length() > 0){
                desc9 = false;
            }else{
                descHour_9.setError("Enter Remarks");
                desc9 = true;
            }
        } else{
            descHour_9.setError(null);
        }

        // Position 0 in any of hours 1–8, or in hour 9 on a nine-hour day, blocks submission.
        if (desc_spinner_hour1.getSelectedItemPosition() == 0 || desc_spinner_hour2.getSelectedItemPosition() == 0 ||
                desc_spinner_hour3.getSelectedItemPosition() == 0 || desc_spinner_hour4.getSelectedItemPosition() == 0 ||
                desc_spinner_hour5.getSelectedItemPosition() == 0 || desc_spinner_hour6.getSelectedItemPosition() == 0 ||
                desc_spinner_hour7.getSelectedItemPosition() == 0 || desc_spinner_hour8.getSelectedItemPosition() == 0 ||
                (class_hour == 9 && desc_spinner_hour9.getSelectedItemPosition() == 0) ||
                desc1||desc2||desc3||desc4||desc5||desc6||desc7||desc8||desc9) {
            // Nothing is sent here, and the errors set above stay on their boxes until the next
            // tap re-checks them.
            Toast.makeText(FacultyActivityReport.this, "All activities are mandatory", Toast.LENGTH_SHORT).show();
        }  else {
            try {
                // Copies the validated form into a fresh Faculty. Spinner text is sent as the
                // entry's string, not its position.
                Faculty faculty = new Faculty();
                faculty.staff_id = staffID;
                faculty.date = currentDate;
                faculty.desc_hour_1 = desc_spinner_hour1.getSelectedItem().toString();
                faculty.desc_hour_2 = desc_spinner_hour2.getSelectedItem().toString();
                faculty.desc_hour_3 = desc_spinner_hour3.getSelectedItem().toString();
                faculty.desc_hour_4 = desc_spinner_hour4.getSelectedItem().toString();
                faculty.desc_hour_5 = desc_spinner_hour5.getSelectedItem().toString();
                faculty.desc_hour_6 = desc_spinner_hour6.getSelectedItem().toString();
                faculty.desc_hour_7 = desc_spinner_hour7.getSelectedItem().toString();
                faculty.desc_hour_8 = desc_spinner_hour8.getSelectedItem().toString();
                faculty.desc_stayBack = desc_spinner_stayback.getSelectedItem().toString();
                // Hour 9 is sent only on a nine-hour day; otherwise it goes as an empty string
                // whatever the hidden spinner shows.
                if (class_hour == 9) {
                    faculty.desc_hour_9 = desc_spinner_hour9.getSelectedItem().toString();
                } else {
                    faculty.desc_hour_9 = "";
                }
                // Remarks are trimmed, so a remark of only spaces is sent as empty even though it
                // passed the length check above.
                faculty.remark_hour_1 = descHour_1.getText().toString().trim();
                faculty.remark_hour_2 = descHour_2.getText().toString().trim();
                faculty.remark_hour_3 = descHour_3.getText().toString().trim();
                faculty.remark_hour_4 = descHour_4.getText().toString().trim();
                faculty.remark_hour_5 = descHour_5.getText().toString().trim();
                faculty.remark_hour_6 = descHour_6.getText().toString().trim();
                faculty.remark_hour_7 = descHour_7.getText().toString().trim();
                faculty.remark_hour_8 = descHour_8.getText().toString().trim();
                faculty.remark_hour_9 = descHour_9.getText().toString().trim();
                faculty.remark_stayBack  = descStayback.getText().toString().trim();

                // The flag comes from the checked button's label: "Yes" in any case gives "1", and
                // any other label gives "0".
                if (morningRadio.getText().toString().equalsIgnoreCase("Yes")) {
                    faculty.morningDuty = "1";
                } else {
                    faculty.morningDuty = "0";
                }

                if (preLunchRadio.getText().toString().equalsIgnoreCase("Yes")) {
                    faculty.preLunchBreak = "1";
                } else {
                    faculty.preLunchBreak = "0";
                }

                if (lunchRadio.getText().toString().equalsIgnoreCase("Yes")) {
                    faculty.lunchBreak = "1";
                } else {
                    faculty.lunchBreak = "0";
                }

                if (postLunchRadio.getText().toString().equalsIgnoreCase("Yes")) {
                    faculty.postLunchBreak = "1";
                } else {
                    faculty.postLunchBreak = "0";
                }

                if (hostelRadio.getText().toString().equalsIgnoreCase("Yes")) {
                    faculty.hostelDuty = "1";
                } else {
                    faculty.hostelDuty = "0";
                }

                // The list carries exactly one entry because it was cleared at the top of this
                // method.
                facultiesList.add(faculty);
                // Each tap that passes validation starts a new task.
                new FacultySubmitTask().execute(facultiesList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves the checked button of each duty group into the RadioButton fields. It depends on
     * every group having a checked button, which onCreate and syncingData arrange; findViewById
     * would return null for an id of -1.
     */
    private void radioActions() {
        // get selected radio button from radioGroup
        int selectedIdMD = morningduty_RG.getCheckedRadioButtonId();
        int selectedIdPL = preLunch_RG.getCheckedRadioButtonId();
        int selectedIdL = lunch_RG.getCheckedRadioButtonId();
        int selectedIdPoL = postLunch_RG.getCheckedRadioButtonId();
        int selectedIdH = hostelduty_RG.getCheckedRadioButtonId();

        // find the radiobutton by returned id
        morningRadio = (RadioButton) findViewById(selectedIdMD);
        preLunchRadio = (RadioButton) findViewById(selectedIdPL);
        lunchRadio = (RadioButton) findViewById(selectedIdL);
        postLunchRadio = (RadioButton) findViewById(selectedIdPoL);
        hostelRadio = (RadioButton) findViewById(selectedIdH);

    }

    /**
     * A plain holder for one report. The task copies its fields into JSON keys, some of them under
     * different names, such as remark_hour_n being sent as report_hour_n.
     */
    public class Faculty {
        String staff_id, date, desc_hour_1, desc_hour_2, desc_hour_3, desc_hour_4, desc_hour_5, desc_hour_6,
                desc_hour_7, desc_hour_8, desc_hour_9, desc_hour_10, desc_stayBack, remark_hour_1, remark_hour_2, remark_hour_3, remark_hour_4, remark_hour_5,
                remark_hour_6, remark_hour_7, remark_hour_8, remark_hour_9, remark_hour_10, remark_stayBack,
                morningDuty, preLunchBreak, lunchBreak, postLunchBreak, hostelDuty;
    }

    /**
     * Sends the list's first Faculty as a JSON POST and returns the reply text, or "fail" on any
     * exception. The dialog is shared with the activity through the progressDialog field.
     */
    private class FacultySubmitTask extends AsyncTask<ArrayList<Faculty>, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the main thread before doInBackground starts. Because it is not
            // cancelable, the user cannot dismiss it while the request runs.
            progressDialog = new ProgressDialog(FacultyActivityReport.this);
            progressDialog.setMessage("Processing...");
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        /**
         * Builds a body shaped like {"Faculty":[{...}]} that wraps a single object. Any exception
         * thrown while connecting, writing or reading is turned into the string "fail".
         */
        @Override
        protected String doInBackground(ArrayList<Faculty>... facultyList) {
            DataOutputStream printOutStream;
            String str = "";

            try {

                String url = "https://portal.example/app_service/faculty_activity_process.php";

                URL obj = new URL(url);

                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
                // setDoOutput must be set before connect, or the request body below cannot be
                // written.
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json");
                con.connect();

                // Only the first argument list and its first element are read; the calling code
                // passes one list holding one Faculty.
                ArrayList<Faculty> facultiesLists = facultyList[0];
                JSONArray dataArray = new JSONArray();
                JSONObject postDataParams;

                postDataParams = new JSONObject();
                Faculty fac = facultiesLists.get(0);

                postDataParams.put("staff_id", fac.staff_id);
                postDataParams.put("date", fac.date);
                postDataParams.put("desc_hour_1", fac.desc_hour_1);
                postDataParams.put("desc_hour_2", fac.desc_hour_2);
                postDataParams.put("desc_hour_3", fac.desc_hour_3);
                postDataParams.put("desc_hour_4", fac.desc_hour_4);
                postDataParams.put("desc_hour_5", fac.desc_hour_5);
                postDataParams.put("desc_hour_6", fac.desc_hour_6);
                postDataParams.put("desc_hour_7", fac.desc_hour_7);
                postDataParams.put("desc_hour_8", fac.desc_hour_8);
                postDataParams.put("desc_hour_9", fac.desc_hour_9);
                postDataParams.put("desc_stayback", fac.desc_stayBack);
                postDataParams.put("report_hour_1", fac.remark_hour_1);
                postDataParams.put("report_hour_2", fac.remark_hour_2);
                postDataParams.put("report_hour_3", fac.remark_hour_3);
                postDataParams.put("report_hour_4", fac.remark_hour_4);
                postDataParams.put("report_hour_5", fac.remark_hour_5);
                postDataParams.put("report_hour_6", fac.remark_hour_6);
                postDataParams.put("report_hour_7", fac.remark_hour_7);
                postDataParams.put("report_hour_8", fac.remark_hour_8);
                postDataParams.put("report_hour_9", fac.remark_hour_9);
                postDataParams.put("report_stayback", fac.remark_stayBack);
                postDataParams.put("morning_duty", fac.morningDuty);
                postDataParams.put("pre_lunch", fac.preLunchBreak);
                postDataParams.put("lunch", fac.lunchBreak);
                postDataParams.put("post_lunch", fac.postLunchBreak);
                postDataParams.put("hostel_duty", fac.hostelDuty);

                // The single report is wrapped in a one-element array under the "Faculty" key.
                dataArray.put(postDataParams);

                JSONObject mainObj = new JSONObject();
                mainObj.put("Faculty", dataArray);
                Log.e("All datas ", "" + mainObj);

                // writeBytes sends the low byte of each char, so the body is correct only for
                // characters in the ISO-8859-1 range.
                printOutStream = new DataOutputStream(con.getOutputStream());
                printOutStream.writeBytes(mainObj.toString());

                // getInputStream waits for the reply and throws on an HTTP error status. That
                // exception becomes "fail" through the outer catch.
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                try {

                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);
                    }
                } catch (Exception e) {
                    // Rethrowing hands a read error to the outer catch, so a partly read reply is
                    // never returned.
                    throw e;
                }

                // Keeps only the text after the last ')'. If the reply has no ')', lastIndexOf
                // gives -1, the start becomes 0, and the whole reply is kept; for example
                // "ok(1)done" becomes "done".
                str = sb.toString().substring(sb.toString().lastIndexOf(')') + 1);

                printOutStream.flush();
                printOutStream.close();

                con.disconnect();

            } catch (Exception e) {
                // The same sentinel that onPostExecute checks for.
                str = "fail";
            }
            return str;
        }

        /**
         * Runs on the main thread with the string from doInBackground. A reply of "fail" in any
         * case keeps the form open; any other reply, even an empty one, closes the screen.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismissed before the result is checked, so it closes whether the send worked or
            // failed.
            progressDialog.dismiss();
            if (result != null) {
                if (result.equalsIgnoreCase("fail"))
                    Toast.makeText(FacultyActivityReport.this, "Detail Submmission Failed", Toast.LENGTH_LONG).show();
                else {
                    // The toast is built from the activity context after finish, and it still
                    // appears because finishing does not cancel an already queued toast.
                    finish();
                    Toast.makeText(FacultyActivityReport.this, "Detail Submitted", Toast.LENGTH_LONG).show();
                }
            } else
                Toast.makeText(FacultyActivityReport.this, "Detail Submmission Failed", Toast.LENGTH_LONG).show();
        }
    }
}
