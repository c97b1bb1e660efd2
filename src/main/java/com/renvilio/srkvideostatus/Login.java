/*
 * Signs a user in through the web service's login endpoint. ulogin marks empty fields and only
 * then calls LoginUser. LoginUser sends the trimmed username and the raw password as GET
 * parameters and shows a non-cancelable dialog until an answer arrives. A success code of 200
 * stores the id of the first user_data entry and an isLogin flag, opens Home and closes this
 * screen; 201 and any other code only show a toast. The other two buttons open Registration and
 * forgotpwd.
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

public class Login extends AppCompatActivity {

    EditText uname, upwd;
    SharedPreferenceManager preferenceManager;
    private static String WEBSERVICEURL = "http://www.videoapp.example/srk/";
    private static String loginUser = "login.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        preferenceManager = new SharedPreferenceManager(this);
        uname = (EditText) findViewById(R.id.edt_uname);
        upwd = (EditText) findViewById(R.id.edt_upwd);
        findViewById(R.id.btn_signin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ulogin();
            }
        });
        findViewById(R.id.btn_toregister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Login.this, Registration.class));
            }
        });
        findViewById(R.id.btn_tofrgpwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Login.this, forgotpwd.class));
            }
        });
    }

    public void ulogin() {
        boolean filled = true;
        // The username is checked after trimming but the password is not, so a password of only
        // spaces counts as filled.
        if (uname.getText().toString().trim().isEmpty()) {
            uname.setError("Enter email/username");
            filled = false;
        }
        if (upwd.getText().toString().isEmpty()) {
            upwd.setError("Enter password");
            filled = false;
        }
        // Both fields are checked before this point, so when both are empty both errors show at
        // once.
        if (filled) {
            LoginUser();
        }
    }

    public void LoginUser() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Verifying account...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("username", uname.getText().toString().trim());
        params.put("pwd", upwd.getText().toString());
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is in milliseconds, so a server that never answers keeps the dialog up for
        // as long as 100 seconds.
        client.setTimeout(100000);
        client.get(WEBSERVICEURL + loginUser, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(new String(response));
                    // The answer's success field is read as text and compared with the codes as
                    // strings.
                    if (jsonObject.getString("success").equals("200")) {
                        JSONObject user = jsonObject.getJSONArray("user_data").getJSONObject(0);
                        // Both values go into the one editor opened by connectDB and are written
                        // together by closeDB, before Home is started.
                        preferenceManager.connectDB();
                        preferenceManager.setString("id", user.getString("id"));
                        preferenceManager.setBoolean("isLogin", true);
                        preferenceManager.closeDB();
                        startActivity(new Intent(Login.this, Home.class));
                        // finish removes Login from the back stack, so Back from Home does not
                        // return to this form.
                        finish();
                    } else if (jsonObject.getString("success").equals("201")) {
                        Toast.makeText(Login.this, "Wrong Credentials", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Login.this, "Please try again.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A body that is not JSON, has no success field or has an empty user_data
                    // array ends here and is only logged. The dialog is already closed, so the
                    // form stays usable.
                    Log.e("Error: ", e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                Toast.makeText(Login.this, "Loading failed", Toast.LENGTH_SHORT).show();
                Log.e("Loading Failed ", "FLD:" + error.toString());
            }
        });
    }
}
