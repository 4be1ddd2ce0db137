/*
 * Scans a code with the ZBar camera view, shows it with the discipline category and fine amount
 * from the intent, and on Proceed posts a fine record over HTTPS. The camera runs only between
 * onResume and onPause, and both dialog buttons resume the preview so another code can be scanned.
 * SacnFineSubmitTask sends the user id, scanned number, amount, today's date and category, then
 * ReturnThreadResult either closes the screen on success or shows a failure toast.
 */
package com.lanronia.periit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanronia.periit.utils.AppConstants;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.json.JSONException;
import org.json.JSONObject;

    public class SimpleScannerActivity extends BaseScannerActivity implements ZBarScannerView.ResultHandler,MessageDialogFragment.MessageDialogListener {
        private ZBarScannerView mScannerView;
        /**
         * Both are overwritten from intent extras in IntentGET, shown in the confirm dialog, and
         * later sent as category and amount.
         */
        private String disipline="",amount= "";
        private String staffID=null;
        /**
         * Shared result of the submit task: the reply text, "fail" after a read or IO error, or
         * null before any reply is read.
         */
        private String output=null;
        ProgressDialog progressDialog;
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_simple_scanner);
            // Extras must be read here, before any scan can reach handleResult, which uses them.
            IntentGET();
            ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
            mScannerView = new ZBarScannerView(this);    // Programmatically initialize the scanner view
            contentFrame.addView(mScannerView);
            mScannerView = new ZBarScannerView(this);    // Programmatically initialize the scanner view
            contentFrame.addView(mScannerView);
        }

        private void IntentGET()
        {
            Intent intent=getIntent();
            disipline=intent.getStringExtra(AppConstants.DISIPLINE);
            amount=intent.getStringExtra(AppConstants.AMOUNT);
            staffID=intent.getStringExtra(HomeActivity.USER);

        }

        @Override
        public void onResume() {
            super.onResume();
            // The handler is set before the camera starts so the first decoded code reaches
            // handleResult.
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        }

        @Override
        public void onPause() {
            super.onPause();
            // Stopping in onPause frees the camera while the screen is hidden; onResume starts it
            // again.
            mScannerView.stopCamera();
        }

        @Override
        public void handleResult(Result rawResult)
        {
            // rawResult.getContents() is the decoded code text, shown as the application number.
            String message =""+"Application No = "+rawResult.getContents()+ "\nDisipline action = "+disipline+"\nAmount Rs = "+amount;

            showMessageDialog(message,rawResult.getContents());
        }

        public void showMessageDialog( String message,String contents)
        {
            final String rollno=contents;

            final AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            // The dialog can't be cancelled, so the user must pick Proceed or Cancel, and both
            // resume the camera preview.
            builder1.setCancelable(false);
            builder1.setMessage(message);


            builder1.setTitle("Scan Results");
            builder1.setPositiveButton(
                    "Proceed",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mScannerView.resumeCameraPreview(SimpleScannerActivity.this);
                            dialog.dismiss();

                            // Today's date in the device's default time zone, formatted as
                            // yyyy-MM-dd.
                            SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
                            String c= dateFormat.format(new Date());

                            // Argument order matters: doInBackground reads objects[0..3] as
                            // app_no, amount, date and category.
                            new SacnFineSubmitTask().execute(rollno ,amount,c,disipline);
                        }
                    });

            builder1.setNegativeButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            mScannerView.resumeCameraPreview(SimpleScannerActivity.this);
                        }
                    });

            AlertDialog alert11 = builder1.create();
            alert11.show();
        }


        /**
         * Posts the fine as JSON to the fine-process endpoint on a worker thread, then hands the
         * trimmed reply to ReturnThreadResult on the UI thread.
         */
        private class SacnFineSubmitTask extends AsyncTask<Object,Object,String>
        {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(SimpleScannerActivity.this);
                progressDialog.setMessage("Processing...");
                progressDialog.show();

            }

            @Override
            protected String doInBackground(Object... objects)
            {
                try {
                    URL url = new URL("https://campus.example/app_service/fineprocess.php");
                    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.connect();

                    // SENDING
                    JSONObject jsonObj = new JSONObject();
                    // user_id comes from the activity field read in IntentGET, not from the task
                    // arguments.
                    jsonObj.put("user_id", staffID);
                    jsonObj.put("app_no", objects[0]);
                    jsonObj.put("amount", objects[1]);

                    jsonObj.put("date", objects[2]);
                    jsonObj.put("category",objects[3]);
                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                    // The body is encoded as UTF-8 bytes.
                    os.write(jsonObj.toString().getBytes("UTF-8"));

                    // RECEIVING
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));


                    StringBuilder sb= new StringBuilder();;

                    try {
                        // A normal end of stream leaves output null, and the next step replaces
                        // that with the joined text.
                        while ((output = br.readLine()) != null) {
                            sb.append(output);

                        }
                    } catch (Exception e) {

                        // Marks a failure partway through reading so the joined text is discarded
                        // below.
                        output = "fail";
                    }


                    // The joined reply, unless the read failed, is then cut after its last ')'.
                    // "x)ok" becomes "ok", and text with no ')' is kept whole because -1 + 1 = 0.
                    output= "fail".equals(output) ? "fail" : sb.toString();

                    // keep only the text after the last ')'
                    output = output.substring(output.lastIndexOf(')') + 1);
                    os.flush();
                    os.close();

                } catch (MalformedURLException e) {
                    Log.e("malformed", "malformed");
                }
                catch (ProtocolException e) {
                    Log.e("protocol", "protocol");

                } catch (IOException e) {
                    // Any IO error, including a failed connect or write, reports "fail"; the other
                    // catch branches leave output as it was.
                    output = "fail";
                    Log.e("ioexception", "ioexception");
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.e("jsonexception", "jsonexception");

                }

                return output;
            }

            @Override
            protected void onPostExecute(String s)
            {
                progressDialog.dismiss();
                // onPostExecute runs on the UI thread, so the toasts and finish() in
                // ReturnThreadResult run there too.
                ReturnThreadResult(s);
            }
        }

        @Override
        public void onDialogPositiveClick(DialogFragment dialog)
        {
            // The positive action in a MessageDialogFragment only resumes scanning.
            mScannerView.resumeCameraPreview(this);

        }

        /**
         * null and "fail" (in any letter case) both mean failure and keep the scanner open; any
         * other text, even an empty reply, counts as success and closes the screen.
         */
        private void ReturnThreadResult(String result)
        {
            if (result!=null)
            {
                if (result.equalsIgnoreCase("fail"))
                {
                    Toast.makeText(SimpleScannerActivity.this,"Fine Submmission Failed",Toast.LENGTH_LONG).show();
                }
                else
                {
                    // finish() only schedules the close, so the toast below still shows.
                    SimpleScannerActivity.this.finish();

                    Toast.makeText(SimpleScannerActivity.this,"Fine Submitted",Toast.LENGTH_LONG).show();
                }

            }
            else
            {
                Toast.makeText(SimpleScannerActivity.this,"Fine Submmission Failed",Toast.LENGTH_LONG).show();
            }
        }

    }
