/*
 * Lets the user enter the server IP address and port, fills the client ID from the device
 * identifier or the Android ID, and checks that client with the server before opening the main
 * screen. onCreateView inflates the layout and calls initView, which loads the stored address and
 * port. onResume reloads them and fills the client ID. The connect button trims and checks the
 * fields, saves IP_ADDRESS, PORT_NO and mEtClientId through SelvoNorApplication, then
 * CheckIfClientExist builds a Base64 CHECKID request that CheckIfClientExistApi sends with
 * Retrofit. An ErrorInfo code of 0 starts MainActivity; other outcomes show a toast, and several
 * failure paths log a CONNECTION analytics event.
 */
package com.selvonor.posbillmobile.app.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.TaskService;
import com.selvonor.posbillmobile.app.activity.MainActivity;
import com.selvonor.posbillmobile.app.activity.QrcodeScanner.ScannerActivity;
import com.selvonor.posbillmobile.app.activity.SettingsActivity;
import com.selvonor.posbillmobile.app.request.CheckIP;
import com.selvonor.posbillmobile.app.request.CheckIPData;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Connection settings fragment
 *
 */
public class FragConnectionSettings extends Fragment {

    View rootView;

    private EditText mEtClientId;
    private EditText mEtIpAddress;
    private EditText mEtPortNumber;
    /**
     * Formats the request timestamp; the 'T' and 'Z' in the pattern are literal characters, not
     * time zone fields.
     */
    private static final DateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Set only once in onCreateView, so every CHECKID request made from this view carries the same
     * timestamp, not the time of the click.
     */
    String date;
    Calendar cal = Calendar.getInstance();


    String convertedStringToBase64;
    /**
     * emei keeps the last value read by getIMEI in onResume and is passed to the scanner as the
     * "emei" extra.
     */
    String LoginQrCredentials, emei;
    TextView heading_textview;
    TelephonyManager tm;
    FirebaseAnalytics mFirebaseAnalytics;

    public FragConnectionSettings() {
        // Required empty public constructor

    }

    /**
     * Returns the TelephonyManager device ID and also stores the manager in tm. On any exception,
     * such as a SecurityException without phone permission, it prints the trace and returns the
     * empty string. The platform call itself can return null, and onResume treats null like empty.
     */
    public String getIMEI(Activity activity) {
        String imei = "";
        try {
            tm = (TelephonyManager) activity.getSystemService(
                    Context.TELEPHONY_SERVICE);

            imei = tm.getDeviceId();
            return imei;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;

    }

    /**
     * Runs each time the fragment becomes visible, so the stored address and port overwrite any
     * unsaved edits in the fields.
     */
    @Override
    public void onResume() {
        super.onResume();
        mEtIpAddress.setText(SelvoNorApplication.getInstance().useString("IP_ADDRESS"));
        mEtPortNumber.setText(SelvoNorApplication.getInstance().useString("PORT_NO"));
        heading_textview.setVisibility(View.GONE);
        try {
            tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE the method returns here, so the client ID field stays
            // unfilled and mEtClientId is not saved; no permission request is made here.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;

            }
                String emeiValue = getIMEI(getActivity());
            emei = emeiValue;
                // An empty or null device ID falls back to Settings.Secure.ANDROID_ID as the
                // client ID.
                if (emeiValue == null || emeiValue.equalsIgnoreCase("") || emeiValue.isEmpty()) {

                    String android_Id = Settings.Secure.getString(getContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    mEtClientId.setText(android_Id);
                    Log.e("AndroidId:",android_Id);
                } else {
                    mEtClientId.setText(emeiValue);
                    Log.e("EMEI:", emeiValue);
                }
                // The shown ID is saved because CheckIfClientExist and CheckIfClientExistApi read
                // the client ID back from storage, not from the field.
                SelvoNorApplication.getInstance().saveString("mEtClientId", mEtClientId.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_connection_settings, container, false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(inflater.getContext());
        // network calls below run on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Must come after the inflate above, because initView looks up its fields through
        // rootView.
        initView();

        Button btnConnect = rootView.findViewById(R.id.connectToServer);
        heading_textview = rootView.findViewById(R.id.heading_textview);
        TextView btnQr = rootView.findViewById(R.id.btnQr);
        // Captures the timestamp once for all later requests from this view.
        date = sdf.format(cal.getTime());
        btnConnect.setBackgroundResource(R.drawable.ripple_green_white);

        // bind click listener
        btnQr.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Casting requires the host activity to be SettingsActivity. The scanner opens
                // only when its check value is empty; any other value shows the logout toast
                // instead.
                String check = ((SettingsActivity) getContext()).check;
                if(check.equalsIgnoreCase("")) {

                    Intent intent = new Intent(FragConnectionSettings.this.getContext(), ScannerActivity.class);
                    intent.putExtra("FromSettings", true);
                    intent.putExtra("emei", emei);
                    startActivity(intent);
                    // The settingToQr flag is saved as true right after the scanner activity is
                    // started.
                    SelvoNorApplication.getInstance().saveBoolean("settingToQr", true);
                    Bundle params = new Bundle();
                    params.putString("QR_SETTINGS", "YES");
                    mFirebaseAnalytics.logEvent("CONNECTION", params);
                }else {
                    Toast.makeText(FragConnectionSettings.this.getContext(),"Please logout first...",Toast.LENGTH_SHORT).show();
                }

            }
        });

        /*
         * Button Click listener
         */
        btnConnect.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // check for network and connect to server if network available
                try {
                    mEtIpAddress.setText(mEtIpAddress.getText().toString().trim());

                    if (String.valueOf(mEtIpAddress.getText()).contains(" ")) {

                        SelvoNorApplication.showToast(getContext(), getResources().getString(R.string.space));
                    } else {
                        // check networking of device
                        if (NetworkUtils.isNetworkAvailable(getContext())) {

                            // If either the address or the port is empty, the heading text view is
                            // shown instead of connecting.
                            if (mEtIpAddress.getText().toString().equalsIgnoreCase("")
                                    || mEtPortNumber.getText().toString().equalsIgnoreCase("")) {

                                heading_textview.setVisibility(View.VISIBLE);

                            } else {
                                heading_textview.setVisibility(View.GONE);
                                // Address, port and client ID are saved before the request,
                                // because CheckIfClientExist reads the client ID from storage.
                                SelvoNorApplication.getInstance().saveString("IP_ADDRESS", mEtIpAddress.getText().toString());
                                Log.e("IP-Adresse",SelvoNorApplication.getInstance().useString("IP_ADDRESS"));
                                SelvoNorApplication.getInstance().saveString("PORT_NO", mEtPortNumber.getText().toString());
                                SelvoNorApplication.getInstance().saveString("mEtClientId", mEtClientId.getText().toString());

                                CheckIfClientExist();
                            }

                        } else {
                            Toast.makeText(getContext(), getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
                            Bundle params = new Bundle();
                            params.putString("FAILuRE", "YES");
                            mFirebaseAnalytics.logEvent("CONNECTION", params);
                        }
                    }
                } catch (Exception e) {

                    // Any exception in the click path is shown as a toast with its text and logged
                    // to analytics under API_CONNECTION.
                    SelvoNorApplication.showToast(getContext(), e.toString());
                    Log.e("", "");
                    e.printStackTrace();
                    Bundle params = new Bundle();
                    params.putString("FAIL",""+e);
                    mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                }


            }
        });

        String check = ((SettingsActivity) getContext()).check;
        return rootView;
    }

    public void load() {

    }

    /**
     * Must run after rootView is inflated. When the stored port is "" or a single space, 55056 is
     * written first, so the port field is filled on first display.
     */
    public void initView() {
        mEtClientId = rootView.findViewById(R.id.etClientId);
        mEtIpAddress = rootView.findViewById(R.id.etIpAddress);
        mEtPortNumber = rootView.findViewById(R.id.etPortNumber);

        if (SelvoNorApplication.getInstance().useString("PORT_NO").equalsIgnoreCase("") || SelvoNorApplication.getInstance().useString("PORT_NO").equalsIgnoreCase(" ")) {
            SelvoNorApplication.getInstance().saveString("PORT_NO", "55056");
        }
        mEtIpAddress.setText(SelvoNorApplication.getInstance().useString("IP_ADDRESS"));
        mEtPortNumber.setText(SelvoNorApplication.getInstance().useString("PORT_NO"));


    }

    /**
     * Checks the network again, then shows a progress dialog that only the Retrofit callbacks
     * hide.
     */
    private void CheckIfClientExist() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {

            SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));


            Log.e("Counter", "1");

            List<CheckIPData> data = new ArrayList<CheckIPData>();
            data.add(new CheckIPData(SelvoNorApplication.getInstance().useString("mEtClientId")));
            String Function = "CHECKID";
            // The request carries the stored client ID, the captured timestamp, the function name
            // "CHECKID" and a one-element list holding the same client ID.
            CheckIP checkIP = new CheckIP(SelvoNorApplication.getInstance().useString("mEtClientId"), date, Function, data);

            String json = new Gson().toJson(checkIP);
            Log.e("json B'fore base64", json);
            // Base64.DEFAULT breaks the output into lines, and the next line removes those breaks
            // so the payload is one unbroken string.
            String convertedStringToBase64 = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
            convertedStringToBase64 = convertedStringToBase64.replace("\n", "");
            Log.e("datavalue", convertedStringToBase64);


            CheckIfClientExistApi(convertedStringToBase64);


        } else {
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
            Bundle params = new Bundle();
            params.putString("FAILURE", "YES");
            mFirebaseAnalytics.logEvent("CONNECTION", params);
        }

    }

    /**
     * Wraps the payload in double quotes so it is sent as a JSON string literal; for example abc
     * becomes "abc".
     */
    private void CheckIfClientExistApi(String str) {


        String str2 = "\"" + str + "\"";
        final Retrofit retrofit = ApiClient.getClient();
        Log.e("BaseURL", String.valueOf(retrofit.baseUrl()));

        TaskService exchangeRateService = retrofit.create(TaskService.class);

        // The stored client ID is passed as the first argument of submitData, next to the quoted
        // payload.
        Call<String> call = exchangeRateService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), str2);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> responses) {
                // Only HTTP 200 is handled; any other code just hides the progress dialog and
                // shows no message.
                if (responses.code() == 200) {
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                    Log.e("responses", String.valueOf(responses));
                    String response = responses.body();
                    // The body is Base64-decoded and must be JSON with an ErrorInfo object holding
                    // ErrorText, or a JSONException goes to the catch below.
                    String data = new String(Base64.decode(response, Base64.DEFAULT));
                    Log.e("CIFClientEAPI", data);

                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        JSONObject jsonObject1 = jsonObject.getJSONObject("ErrorInfo");
                        // optInt returns 0 when ErrorCode is absent, so a reply with ErrorText but
                        // no ErrorCode counts as success.
                        int ErrorCode = jsonObject1.optInt("ErrorCode");
                        String ErrorText = jsonObject1.getString("ErrorText").replace("\"", "");
                        if (ErrorCode == 0) {
                            Intent intent = new Intent(getContext(),  MainActivity.class);
                            startActivity(intent);
                            // finishAffinity closes this activity and those below it in the task
                            // that share its affinity, leaving MainActivity on top.
                            getActivity().finishAffinity();
                        } else {
                            SelvoNorApplication.showToast(getContext(), ErrorText);
                        }
                    } catch (JSONException je) {
                        Log.e("Fehlermeldung1", "Hier " + je.toString());
                        SelvoNorApplication.showToast(getContext(), je.toString());
                        Bundle params = new Bundle();
                        params.putString("FAILURE", "YES");
                        mFirebaseAnalytics.logEvent("CONNECTION", params);
                        je.printStackTrace();
                    }

                } else {
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
            }

            // Called on network or conversion failures; it logs the analytics event, shows the
            // error text and hides the progress dialog.
            @Override
            public void onFailure(Call<String> call, Throwable e) {
                Bundle params = new Bundle();
                params.putString("FAILURE", "YES");
                mFirebaseAnalytics.logEvent("CONNECTION", params);
                Log.e("Fehlermeldung2", "Hier " + e.toString());

                SelvoNorApplication.showToast(getContext(), e.toString());

                SelvoNorApplication.getInstance().hideProgress(getContext());
                e.printStackTrace();
            }
        });

    }

}
