/*
 * Password-recovery screen: the user enters a username or email, the server looks up the account,
 * and a second request asks it to send an email to that account. forgotPassword checks that the
 * field is not blank before findUser runs. findUser's reply fills the username and uemail fields,
 * which sendMail reads as its parameters, so sendMail relies on findUser having set them. Pressing
 * back opens the Login screen.
 */
package com.renvilio.srkvideostatus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class forgotpwd extends AppCompatActivity {

    /**
     * Loop index for the user_data entries in findUser.
     */
    int i;
    Button send;
    EditText uname;
    private static String WEBSERVICEURL = "http://www.videoapp.example/srk/";
    private static String findUser = "frgpwd.php";
    private static String sendMail = "mailPwd.php";
    /**
     * Filled from findUser's reply and read by sendMail; both are null until a lookup has
     * succeeded.
     */
    String uemail,username;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpwd);

        uname = (EditText) findViewById(R.id.edt_frguname);
        send = (Button) findViewById(R.id.btn_frgpwd);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotPassword();
            }
        });
    }

    public void forgotPassword() {
        // Trimming makes whitespace-only input count as empty, so it shows an inline error instead
        // of sending a request.
        if (uname.getText().toString().trim().isEmpty()) {
            uname.setError("Enter email/username");
        } else {
            findUser();
        }
    }

    public void findUser() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Verifying account...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestParams params = new RequestParams();
        // The trimmed text is sent as "username" whether the user typed a username or an email
        // address.
        params.put("username", uname.getText().toString().trim());
        AsyncHttpClient client = new AsyncHttpClient();
        // 100000 milliseconds, a 100-second timeout.
        client.setTimeout(100000);
        client.get(WEBSERVICEURL + findUser, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressDialog.dismiss();
                // The body carries the account's email, so only the status is logged
                Log.e("Respone", "status " + statusCode);
                try {
                    JSONObject jsonObject = new JSONObject(new String(response));
                    // "200" means the account was found, "201" asks the user to check the input,
                    // and any other value reports wrong credentials.
                    if (jsonObject.getString("success").equals("200")) {
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("user_data");
                            if (jsonArray.length() != 0) {
                                // sendMail reads the fields as soon as it is called, so each
                                // entry's request carries its own values; two entries send two
                                // mail requests.
                                for (i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jobj = jsonArray.getJSONObject(i);
                                    username = jobj.getString("username");
                                    uemail = jobj.getString("email");
                                    sendMail();

                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(forgotpwd.this, "Loading failed", Toast.LENGTH_SHORT).show();
                            Log.e("Getting Data Failed:", e.toString());
                        }
                    } else if (jsonObject.getString("success").equals("201")) {
                        Toast.makeText(forgotpwd.this, "Check your information again.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(forgotpwd.this, "Wrong Credentials", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(forgotpwd.this, "Loading failed", Toast.LENGTH_SHORT).show();
                    Log.e("Error: ", e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                Toast.makeText(forgotpwd.this, "Loading failed", Toast.LENGTH_SHORT).show();
                Log.e("Loading Failed ", "FLD:" + error.toString());
            }
        });
    }

    /**
     * Sends the username and email found by findUser, and reports the server's "success" code in a
     * toast.
     */
    public void sendMail() {
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Sending Email...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
        RequestParams params = new RequestParams();
        params.put("user", username);
        params.put("email", uemail);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(100000);
        client.get(WEBSERVICEURL + sendMail, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                pDialog.dismiss();
                Toast.makeText(forgotpwd.this, "Fetch failed", Toast.LENGTH_SHORT).show();
                Log.e("Fetch WS Failed here", "Fetch WS Failed" + error.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                pDialog.dismiss();
                Log.e("response : ", new String(response));
                try {
                    JSONObject mainObj = new JSONObject(new String(response));
                    // "200" confirms the mail request, "201" reports a send failure, and any other
                    // value asks for all details.
                    if (mainObj.getString("success").equals("200")) {
                        Toast.makeText(forgotpwd.this, "Mail has been send.It may take up to 1-2 mins.", Toast.LENGTH_LONG).show();
                    } else if(mainObj.getString("success").equals("201")){
                        Toast.makeText(forgotpwd.this, "Please try agian. Mail sending failed", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(forgotpwd.this, "Enter all details", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // The dialog was already dismissed at the top of this method, so this second
                    // call only repeats that step before logging.
                    pDialog.dismiss();
                    Log.e("Error: ", e.toString());
                }
            }
        });
    }

    /**
     * Starts Login without calling super or finish, so this activity stays on the back stack
     * beneath it.
     */
    @Override
    public void onBackPressed() {
        Intent loginAct = new Intent(this, Login.class);
        startActivity(loginAct);
    }
}
