/*
 * Collects a new customer's name, address, contact and birth-date fields and submits them to the
 * server as a CREATECUSTOMER request. A save tap is checked in onClick, then CreateCustomer builds
 * the payload, serializes it with Gson and Base64-encodes it, and CreateCustomerApi posts it
 * through Retrofit. The reply is Base64-encoded JSON whose ErrorInfo decides whether the screen
 * closes or shows an error. A NetworkStateReceiver is registered in onCreate and unregistered in
 * onDestroy, and it shows a dialog whenever connectivity drops.
 */
package com.selvonor.posbillmobile.app.activity;

import android.app.DatePickerDialog;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.common.NetworkStateReceiver;
import com.selvonor.posbillmobile.app.request.CreateCustomer;
import com.selvonor.posbillmobile.app.request.CreateCustomerData;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewAddressCapture extends AppCompatActivity implements View.OnClickListener, NetworkStateReceiver.NetworkStateReceiverListener {

    private TextView tvCancel, tvSave;
    private EditText Shortname, Salutation, Prename, Name1, Name2, Street, ZIP, City, Phone, Mail, Mobil;
    private TextView Birthdate;
    private ImageView ivBack;
    private LinearLayout llDatePicker;
    private NetworkStateReceiver networkStateReceiver;
    /**
     * Read once when the activity is constructed, so the request timestamp in date is the time the
     * screen opened, not the time of saving.
     */
    private Calendar cal = Calendar.getInstance();
    /**
     * year, month and day hold the picker's last choice; month is zero-based as Calendar and
     * DatePicker give it.
     */
    private int year, month, day, current_year, current_month, current_day;
    private CheckBox checkbox;

    /**
     * Request timestamp, formatted from cal in onCreate and reused for every save from this
     * screen.
     */
    private String date;
    /**
     * The Z is quoted, so it is literal text, and no time zone is set on the formatter, so the
     * time is rendered in the device's default zone.
     */
    private static final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Left empty, so the hardware back key does nothing here; the screen closes only through
     * tvCancel, ivBack or a successful save.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void networkAvailable() {

    }

    /**
     * Called by the receiver registered in onCreate when the connectivity broadcast reports no
     * network.
     */
    @Override
    public void networkUnavailable() {
        networkStateReceiver.showDialog(this);
    }

    /**
     * Must mirror the registration in onCreate; the listener is detached before the receiver is
     * unregistered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        networkStateReceiver.removeListener(this);
        this.unregisterReceiver(networkStateReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_address_capture);
        date = sdf.format(cal.getTime());


        networkStateReceiver = new NetworkStateReceiver(this);
        networkStateReceiver.addListener(this);
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Passes the stored language code so the receiver's dialog texts use the user's chosen
        // language.
        networkStateReceiver.changeLang(SelvoNorApplication.getInstance().useString("SelectedLanguage"));

        // initViews must run first, because initListners and the click listener below dereference
        // the view fields it assigns.
        initViews();
        initListners();
        llDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(NewAddressCapture.this, "dsgdsg", Toast.LENGTH_SHORT).show();
            }
        });
        Shortname.requestFocus();
        // Together with the focus request above, this opens the keyboard on the first field when
        // the screen appears.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    public void initViews() {
        Shortname = findViewById(R.id.Shortname);
        Salutation = findViewById(R.id.Salutation);
        Prename = findViewById(R.id.Prename);
        Name1 = findViewById(R.id.Name1);
        Name2 = findViewById(R.id.Name2);
        Street = findViewById(R.id.Street);
        ZIP = findViewById(R.id.ZIP);
        City = findViewById(R.id.City);
        Phone = findViewById(R.id.Phone);
        Mail = findViewById(R.id.Mail);
        Mobil = findViewById(R.id.Mobil);
        Birthdate = findViewById(R.id.Birthdate);
        tvCancel = findViewById(R.id.tvCancel);
        tvSave = findViewById(R.id.tvSave);
        llDatePicker = findViewById(R.id.llDatePicker);
        ivBack = findViewById(R.id.ivBack);
        checkbox = findViewById(R.id.agb);

    }

    private void initListners() {
        Birthdate.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    /**
     * All four clickable views share this handler and are told apart by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.Birthdate:
                selectdate();
                break;
            case R.id.tvCancel:
                finish();
                break;
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvSave:
                // Prename and Name1 are the only required fields; if either is empty nothing is
                // sent and the ALL_FIELDS message is shown.
                if (!TextUtils.isEmpty(Prename.getText().toString()) && (!TextUtils.isEmpty(Name1.getText().toString()))) {
                    // Mail is optional: it is checked against the platform email pattern only when
                    // something was typed, and a non-matching value blocks the save.
                    if (!Mail.getText().toString().equalsIgnoreCase("")) {

                        if (Patterns.EMAIL_ADDRESS.matcher(Mail.getText().toString()).matches()) {
                            // An empty birth date is replaced with a fixed default before
                            // CreateCustomer reads the field, so the request always carries a date
                            // on this path.
                            if (TextUtils.isEmpty(Birthdate.getText().toString())) {
                                Birthdate.setText("1900-01-01");
                                CreateCustomer();
                            } else {
                                CreateCustomer();
                            }

                        } else {
                            SelvoNorApplication.showToastLong(this, getResources().getString(R.string.emailrequired));
                        }
                    } else {
                        if (TextUtils.isEmpty(Birthdate.getText().toString())) {
                            Birthdate.setText("1900-01-01");
                            CreateCustomer();
                        } else {
                            CreateCustomer();
                        }
                    }
                } else {
                    SelvoNorApplication.showToastLong(this, getResources().getString(R.string.ALL_FIELDS));
                }
                break;

        }
    }

    /**
     * Shows a progress dialog that only the callbacks in CreateCustomerApi hide; without a
     * network, a toast is shown and no dialog appears.
     */
    public void CreateCustomer() {

        if (NetworkUtils.isNetworkAvailable(NewAddressCapture.this)) {
            SelvoNorApplication.getInstance().showProgress(NewAddressCapture.this, "", getResources().getString(R.string.loading));

            // The request holds a list, but this screen always puts exactly one customer entry in
            // it.
            ArrayList<CreateCustomerData> CreateCustomerDAtareq = new ArrayList<>();
            CreateCustomerData CreateCustomerDAtareqvals = new CreateCustomerData(
                    Shortname.getText().toString(), Salutation.getText().toString(),
                    Prename.getText().toString(), Name1.getText().toString(),
                    Name2.getText().toString(), Street.getText().toString(),
                    ZIP.getText().toString(), City.getText().toString(),
                    Phone.getText().toString(), Mail.getText().toString(),
                    Mobil.getText().toString(), Birthdate.getText().toString(),
                    checkbox.isChecked());
            CreateCustomerDAtareq.add(CreateCustomerDAtareqvals);

            // The client id comes from stored preferences, and date is the timestamp taken in
            // onCreate.
            CreateCustomer CreateCustomerVals = new CreateCustomer(
                    SelvoNorApplication.getInstance().useString("mEtClientId"), date, "CREATECUSTOMER",
                    CreateCustomerDAtareq);

            String json = new Gson().toJson(CreateCustomerVals);
            Log.e("json B'fore base64", json);

            // Base64.DEFAULT breaks the output into lines, so the newlines are stripped to send
            // one unbroken string; getBytes uses the platform default charset.
            String dataValue = android.util.Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", dataValue);
            CreateCustomerApi(dataValue);
        } else {
            SelvoNorApplication.showToast(NewAddressCapture.this, getResources().getString(R.string.noInternet));
        }
    }

    public void CreateCustomerApi(String dataValue) {
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        try {
            // The encoded payload is sent wrapped in double-quote characters.
            dataValue = '"' + dataValue + '"';
            // enqueue runs the call asynchronously, and the activity is only touched again inside
            // these callbacks.
            api.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), dataValue).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String result = response.body();

                            // The body mirrors the request encoding: Base64 text that decodes to a
                            // JSON object.
                            byte[] mybyte = android.util.Base64.decode(result, android.util.Base64.DEFAULT);
                            String decodedString = new String(mybyte);
                            final JSONObject jsObj = new JSONObject(decodedString);

                            // getJSONObject throws if ErrorInfo is missing, which lands in the
                            // catch below, hiding progress and logging the exception to analytics.
                            JSONObject jResultErrorInfo = jsObj.getJSONObject("ErrorInfo");

                            // optInt yields 0 when ErrorCode is absent or not numeric, so such a
                            // reply counts as success.
                            int Errorcode = jResultErrorInfo.optInt("ErrorCode");
                            final String ErrorText = jResultErrorInfo.getString("ErrorText");
                            // Double quotes are stripped from the server text before it is shown
                            // in the toast.
                            String formatEsimatedtext = ErrorText.replace("\"", "");
                            if (Errorcode == 0) {
                                finish();
                                SelvoNorApplication.getInstance().hideProgress(NewAddressCapture.this);
                            } else {

                                Toast.makeText(NewAddressCapture.this, formatEsimatedtext, Toast.LENGTH_SHORT).show();
                                SelvoNorApplication.getInstance().hideProgress(NewAddressCapture.this);
                            }

                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(NewAddressCapture.this);
                            e.printStackTrace();
                            Bundle params = new Bundle();
                            params.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                        }
                    } else {
                        SelvoNorApplication.getInstance().hideProgress(NewAddressCapture.this);
                        Toast.makeText(NewAddressCapture.this, response.code() + " " + response.message(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(NewAddressCapture.this);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(NewAddressCapture.this);
            Bundle params = new Bundle();
            params.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
        }
    }

    /**
     * The picker always opens on today's date, even when Birthdate already holds a value.
     */
    public void selectdate() {
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        current_year = year;
        current_month = month;
        current_day = day;
        DatePickerDialog dp = new DatePickerDialog(NewAddressCapture.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                NewAddressCapture.this.year = year;
                NewAddressCapture.this.month = month;
                NewAddressCapture.this.day = day;
                // One is added because the picker's months are zero-based: choosing March arrives
                // as 2 and is formatted as 3.
                Birthdate.setText(DateFormater(NewAddressCapture.this.year, (NewAddressCapture.this.month + 1), NewAddressCapture.this.day));
            }
        }, year, month, day);
        dp.show();
    }

    /**
     * Builds an unpadded string such as year-3-7, parses it and re-formats it, so the result is
     * zero-padded as year-03-07; it returns an empty string if parsing fails.
     */
    public String DateFormater(int year, int month, int day) {
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
        Date dateObj;
        try {
            dateObj = curFormater.parse(year + "-" + month + "-" + day);
            SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd");
            String newDateStr = postFormater.format(dateObj);
            return newDateStr;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }
}
