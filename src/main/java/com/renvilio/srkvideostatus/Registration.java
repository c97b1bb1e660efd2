/*
 * Creates an account through the web service's register endpoint. uregister checks the three
 * fields, and only when all of them have text does it call RegisterUser. RegisterUser sends the
 * trimmed username and email and the raw password as a GET and blocks input with a dialog until
 * the answer arrives. Code 200 leads to Login and closes this screen, 201 reports a taken
 * username, and any other code asks for all details.
 */
package com.renvilio.srkvideostatus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class Registration extends AppCompatActivity {

    EditText uname, uemail, upwd;
    private static String WEBSERVICEURL = "http://www.videoapp.example/srk/";
    private static String registerUser = "register.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        uname = (EditText) findViewById(R.id.edt_reguname);
        uemail = (EditText) findViewById(R.id.edt_regemail);
        upwd = (EditText) findViewById(R.id.edt_regpwd);
        findViewById(R.id.btn_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uregister();
            }
        });
    }

    public void uregister() {
        boolean filled = true;
        // Unlike Login, this check also trims the password, although the request sends it
        // untrimmed.
        for (EditText field : new EditText[]{uname, uemail, upwd}) {
            if (field.getText().toString().trim().isEmpty()) {
                // The message is built from each field's hint, so a field hinted username reads
                // Enter username; the layout's hints decide all three messages.
                field.setError("Enter " + field.getHint());
                filled = false;
            }
        }
        if (filled) {
            RegisterUser();
        }
    }

    public void RegisterUser() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Creating account...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("username", uname.getText().toString().trim());
        params.put("email", uemail.getText().toString().trim());
        params.put("pwd", upwd.getText().toString());
        AsyncHttpClient client = new AsyncHttpClient();
        // With the 100000 ms timeout, the dialog stays up for as long as 100 seconds when the
        // server does not answer.
        client.setTimeout(100000);
        client.get(WEBSERVICEURL + registerUser, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(new String(response));
                    if (jsonObject.getString("success").equals("200")) {
                        Toast.makeText(Registration.this, "Registered. Please log in.", Toast.LENGTH_SHORT).show();
                        // A new Login is started and this screen is finished, so Back from that
                        // Login does not return to the filled form.
                        startActivity(new Intent(Registration.this, Login.class));
                        finish();
                    } else if (jsonObject.getString("success").equals("201")) {
                        Toast.makeText(Registration.this, "Username already taken", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Registration.this, "Enter all details", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Parse errors are only logged; the dialog was dismissed first, so the form
                    // can be sent again.
                    Log.e("Error: ", e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                Toast.makeText(Registration.this, "Loading failed", Toast.LENGTH_SHORT).show();
                Log.e("Loading Failed ", "FLD:" + error.toString());
            }
        });
    }
}
