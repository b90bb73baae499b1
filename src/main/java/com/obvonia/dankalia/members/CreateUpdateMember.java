/*
 * Shows a member profile form, loads one member from the server by id and posts edits or a new
 * member back. onCreate reads the id from the launching intent into the static mId and calls
 * readAMember, which runs LireUnMembre off the UI thread and passes its result to displayAmember.
 * displayAmember fills the fields and keeps the stored password in mSavePwd. updateProfile
 * compares the typed password with mSavePwd, or skips the check when mId is 0 as set by
 * createNewMember, then starts WriteProfile, which posts the form and reports the outcome in a
 * dialog. mId is shared by all these steps and is sent in both requests.
 */
package com.obvonia.dankalia.members;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen to display, update or create a member profile.
 */
public class CreateUpdateMember extends Activity {

    /** Id of the member being edited, 0 when creating a new one. */
    static Long mId;

    /** First and last name. */
    private EditText mFirstName;
    private EditText mLastName;

    /** Current password. */
    private EditText mPwd;

    /** New password. */
    private EditText mPwdNew;

    /** Email. */
    private EditText mEmail;

    /** Address. */
    private EditText mAddress;

    /** Zip code. */
    private EditText mZip;

    /** City. */
    private EditText mCity;

    /** Country. */
    private EditText mCountry;

    /** Home phone. */
    private EditText mHomePhone;

    /** Mobile phone. */
    private EditText mMobilePhone;

    /** A Button for create a new member */
    private Button mCreate;

    /** A button for save a member. */
    private Button mSave;

    /**
     * Last member loaded; set on the worker thread by LireUnMembre and again on the UI thread by
     * displayAmember.
     */
    private Member mPerson;

    /**
     * Password hint shown in red; it becomes visible once an existing member is displayed.
     */
    private TextView mMsg;

    /**
     * Password held by the loaded member, compared with the typed current password in
     * updateProfile; it stays null until a member with an id above 0 is displayed.
     */
    private String mSavePwd;

    /**
     * Endpoint of the next request; readAMember and updateProfile each set it before starting
     * their task.
     */
    private String mUrl;

    /** The onCreate method. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_m);
        // Every field gets the same 14sp text size, one by one below.
        final float tSize = 14;
        mFirstName = (EditText) findViewById(R.id.firstname);
        mFirstName.setTextSize(tSize);
        mLastName = (EditText) findViewById(R.id.lastname);
        mLastName.setTextSize(tSize);

        mEmail = (EditText) findViewById(R.id.email);
        mEmail.setTextSize(tSize);

        mHomePhone = (EditText) findViewById(R.id.telmaison);
        mHomePhone.setTextSize(tSize);
        mMobilePhone = (EditText) findViewById(R.id.telmobile);
        mMobilePhone.setTextSize(tSize);

        mAddress = (EditText) findViewById(R.id.adresse);
        mAddress.setTextSize(tSize);
        mCity = (EditText) findViewById(R.id.city);
        mCity.setTextSize(tSize);
        mZip = (EditText) findViewById(R.id.cp);
        mZip.setTextSize(tSize);
        mCountry = (EditText) findViewById(R.id.pays);
        mCountry.setTextSize(tSize);

        mPwd = (EditText) findViewById(R.id.pwdold);
        mPwd.setTextSize(tSize);

        mPwdNew = (EditText) findViewById(R.id.pwdnew);
        mPwdNew.setTextSize(tSize);

        mSave = (Button) findViewById(R.id.save_update);
        mCreate = (Button) findViewById(R.id.creat_new);
        // Stays disabled until displayAmember sees a member whose eligible value equals 1.
        mCreate.setEnabled(false);

        mMsg = (TextView) findViewById(R.id.pwdmsg);
        mMsg.setTextColor(Color.RED);

        // Only a fresh start reads the intent; after recreation the member is not fetched again.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            Bundle extras = intent.getExtras();

            if (extras != null) {
                // The extra is a decimal string, e.g. "42" gives mId 42; a non-numeric value makes
                // parseLong throw NumberFormatException.
                mId = Long.parseLong((String) extras.get(MainActivity.EXTRA_MESSAGE), 10);

                readAMember();
            }
        }
    }

    public void readAMember() {

        mUrl = "http://192.168.0.39/list-des-membres-for-update.php";
        mUrl = "http://association.example/list-des-membres-for-update.php";
        final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // The request starts only with an active, connected network; otherwise a toast is shown
        // and the form stays empty.
        if (networkInfo != null && networkInfo.isConnected()) {
            new LireUnMembre().execute(mUrl);
        } else {
            Toast.makeText(this, "There is no connexion to Internet", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Empties every form field; used before showing a loaded member and when starting a new one.
     */
    public void initFields() {
        mFirstName.setText("");
        mLastName.setText("");
        mEmail.setText("");
        mAddress.setText("");
        mZip.setText("");
        mCity.setText("");
        mCountry.setText("");
        mPwd.setText("");
        mPwdNew.setText("");
        mHomePhone.setText("");
        mMobilePhone.setText("");
    }

    public void displayAmember(final Member m) {
        mPerson = m;
        // Eligibility can only enable the create button here; this method never disables it.
        if (mPerson.getEligible() == 1) {
            mCreate.setEnabled(true);
        }

        mId = mPerson.getId();
        // Only a positive id clears and refills the form; an id of 0 or below leaves the fields as
        // they were.
        if (mId > 0) {
            initFields();
            // The stored password passes through the field only to be copied into mSavePwd and
            // then cleared, so the user must retype it before updateProfile will send anything. A
            // literal "null", which org.json getString returns for a JSON null, becomes an empty
            // string here and on the lines below.
            mPwd.setText("null".equals(mPerson.getPwd()) ? "" : mPerson.getPwd());
            mSavePwd = mPwd.getText().toString();
            mPwd.setText("");
            mMsg.setVisibility(View.VISIBLE);

            mFirstName.setText("null".equals(mPerson.getFname()) ? "" : mPerson.getFname());
            mLastName.setText("null".equals(mPerson.getLname()) ? "" : mPerson.getLname());
            // Email and address are shown exactly as received, without the "null" check applied to
            // the other fields.
            mEmail.setText(mPerson.getEmail());
            mAddress.setText(mPerson.getAddress());
            mZip.setText("null".equals(mPerson.getZip()) ? "" : mPerson.getZip());
            mCity.setText("null".equals(mPerson.getCity()) ? "" : mPerson.getCity());
            // Home and mobile numbers may be stored together, separated by '/'
            String telephone = mPerson.getTel();
            int i = telephone.indexOf("/");
            // Example: "01 23/06 45" has its slash at index 5, giving home "0123" and mobile
            // "0645" once non-digits are stripped. A slash at index 0, or no slash at all, goes to
            // the else branch.
            if (i > 0) {
                String telHome = telephone.substring(0, i);
                String telMobile = telephone.substring(i + 1);
                telHome = telHome.replaceAll("[^0-9]", "");
                telMobile = telMobile.replaceAll("[^0-9]", "");
                mHomePhone.setText(telHome);
                mMobilePhone.setText(telMobile);
            } else {
                telephone = telephone.replaceAll("[^0-9]", "");
                mHomePhone.setText(telephone);
                // Without a split, the mobile number comes from the member's own mobile field.
                mMobilePhone.setText("null".equals(mPerson.getMobile()) ? "" : mPerson.getMobile());
            }
            mCountry.setText("null".equals(mPerson.getPays()) ? "" : mPerson.getPays());
        }
    }

    /**
     * Clears the form to enter a new member.
     * @param v
     */
    public void createNewMember(final View v) {
        initFields();
        // An id of 0 lets updateProfile skip the password check, and WriteProfile then sends 0 as
        // the id.
        mId = 0L;
        // The create button is hidden and the save button is relabelled for creation.
        mCreate.setVisibility(View.INVISIBLE);
        mSave.setText(R.string.creer);
    }

    /**
     * Sends the profile to the server if the password matches or for a new member.
     * @param v
     */
    public void updateProfile(final View v) {
        // Passes when the typed current password equals the stored one, or for a new member whose
        // mId is 0.
        if (mPwd.getText().toString().equals(mSavePwd) || mId == 0) {
            // Update the profile based on the old or new password
            mUrl = "http://192.168.0.39/update-member-from-mobile.php";
            mUrl = "http://association.example/update-member-from-mobile.php";

            // A new password is used only when it has 7 or more characters. It replaces the
            // current one in mPwd, which WriteProfile sends as pwd. Shorter input is ignored and
            // the current password is sent again.
            if (mPwdNew.getText().toString().length() > 6) {
                mPwd.setText(mPwdNew.getText());
            }
            new WriteProfile().execute(mUrl);
        } else {
            // A wrong password only shows a dialog with the msgpwd text, and nothing is sent.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.msgpwd);
            builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Fetches one member by mId on a worker thread and hands it to displayAmember on the UI
     * thread.
     */
    private class LireUnMembre extends AsyncTask<String, Void, Member> {
        @Override
        protected void onPostExecute(Member result) {
            super.onPostExecute(result);
            // A null result comes from a network, I/O or JSON failure in doInBackground.
            if (result!=null) {
                displayAmember(result);
            } else {
                String msg = "No member found for Sample Club";
                Toast.makeText(CreateUpdateMember.this, msg, Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected Member doInBackground(String... params) {
            HttpURLConnection conn;
            URL u;
            ByteArrayOutputStream bytes;
            InputStream is;
            int length;
            byte[] buffer = new byte[2048];
            try {
                u = new URL(params[0]);
                conn = (HttpURLConnection) u.openConnection();
                // The id travels as a form-encoded POST body, not in the URL.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // Sent the id to the server
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("id", Long.toString(mId));
                String paramUrl = builder.build().getEncodedQuery();
                // After percent-encoding the query is plain ASCII, so its character count equals
                // its byte length in UTF-8.
                conn.setRequestProperty("Content-Length", Integer.toString(paramUrl.length()));

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(paramUrl);
                writer.flush();
                writer.close();
                os.close();
                conn.connect();
                is = conn.getInputStream();
                bytes = new ByteArrayOutputStream();
                // Reads the reply in 2048-byte chunks and decodes it only once it is complete, so
                // a multi-byte UTF-8 character split across two chunks still decodes correctly.
                while ((length = is.read(buffer)) != -1) {
                    bytes.write(buffer, 0, length);
                }
                is.close();
                conn.disconnect();
            } catch (final Exception e) {
                e.printStackTrace();
                return null;
            }

            String JSONResp;
            JSONArray arr;
            int count;
            try {
                JSONResp = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
                // The reply must be a JSON array. Each object is converted in turn, so mPerson
                // ends as the last one. An empty array returns whatever mPerson already held,
                // which may be null.
                arr = new JSONArray(JSONResp);
                count = arr.length();
                for(int i = 0; i< count; i++)  {
                    JSONObject obj=arr.getJSONObject(i);
                    mPerson = convertMember(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return mPerson;
        }

        /**
         * Every key is required: a missing one throws JSONException, which doInBackground turns
         * into null. A JSON null comes back from getString as the string "null", and
         * displayAmember handles that.
         */
        private Member convertMember(JSONObject obj) throws JSONException {
            String nom  = obj.getString("lname");
            String prenom = obj.getString("fname");
            String email = obj.getString("email");
            Long id = obj.getLong("id");
            String pwd = obj.getString("pwd");
            String address = obj.getString("address");
            String zip = obj.getString("zip");
            String city = obj.getString("city");
            String pays = obj.getString("country");
            String mobile = obj.getString("mobile");
            String tel  = obj.getString("tel");
            int eligible  =  obj.getInt("eligible");
            return new Member(nom, prenom, pwd, email, id , address, zip, city, pays, tel, mobile, eligible);
        }
    }
    /**
     * Private class to update the profil of the user.
     */
    // Uses AsyncTask to post the profile fields to the server away from the
    // main UI thread, then shows the outcome in a dialog.
    private class WriteProfile extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(final String... params) {
            // Stays "error" if an exception occurs before a status is read. Otherwise it becomes
            // "ok" for HTTP 200, or the numeric status, e.g. "500".
            String reponse = "error";
            try {
                final URL u = new URL(params[0]);
                final HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                // The EditText values are read on the worker thread and sent as typed. mPwd may
                // already hold the new password copied in by updateProfile.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("id", Long.toString(mId))
                        .appendQueryParameter("fname", mFirstName.getText().toString())
                        .appendQueryParameter("lname", mLastName.getText().toString())
                        .appendQueryParameter("email", mEmail.getText().toString())
                        .appendQueryParameter("phone", mHomePhone.getText().toString())
                        .appendQueryParameter("mobile", mMobilePhone.getText().toString())
                        .appendQueryParameter("pwd", mPwd.getText().toString())
                        .appendQueryParameter("adr", mAddress.getText().toString())
                        .appendQueryParameter("zip", mZip.getText().toString())
                        .appendQueryParameter("city", mCity.getText().toString())
                        .appendQueryParameter("pays", mCountry.getText().toString());
                String paramUrl = builder.build().getEncodedQuery();
                conn.setRequestProperty("Content-Length", Integer.toString(paramUrl.length()));

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(paramUrl);
                writer.flush();
                writer.close();
                os.close();
                conn.connect();
                if (conn.getResponseCode() == 200) {
                    reponse = "ok";
                } else {
                    reponse = Integer.toString(conn.getResponseCode());
                }
                conn.disconnect();
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return reponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The result is never null, because doInBackground always returns one of its three
            // forms.
            if (result.equalsIgnoreCase("ok")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CreateUpdateMember.this);
                // mId tells the two cases apart: 0 after createNewMember, positive for a loaded
                // member.
                if (mId > 0) {
                    builder.setMessage(R.string.updateOk);
                } else {
                    builder.setMessage(R.string.createOk);
                }
                builder.setNegativeButton("Back to members list", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        // Dismissing the dialog also closes this screen and returns to the
                        // previous activity.
                        finish();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                // Any other result shows a dialog with only an Exit button, so the form stays open
                // for another try.
                AlertDialog.Builder builder = new AlertDialog.Builder(CreateUpdateMember.this);
                builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }
}
