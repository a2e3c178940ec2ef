/*
 * Lets the user pick a customer from a server-supplied list and assign that customer to the record
 * identified by the PID extra. Both server calls take the same path: a request object is
 * serialized with Gson, Base64-encoded into one line, wrapped in quotes and posted through
 * submitData together with the saved client id. The reply is Base64-decoded JSON whose ErrorInfo
 * decides between using Data and toasting ErrorText. The chosen customer id travels through the
 * application's saved "getCustomer" string, which onResume clears and the Connect button reads.
 * The list request goes out from onCreate after the shared timestamp is fixed, and SETCUSTOMER
 * reuses that timestamp.
 */
package com.selvonor.posbillmobile.app.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.adapter.GetCustomerAdapter;
import com.selvonor.posbillmobile.app.common.NetworkStateReceiver;
import com.selvonor.posbillmobile.app.model.GetCustomersModel;
import com.selvonor.posbillmobile.app.request.GetCustomers;
import com.selvonor.posbillmobile.app.request.GetCustomersData;
import com.selvonor.posbillmobile.app.request.SetCustomer;
import com.selvonor.posbillmobile.app.request.SetCustomerData;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as click handler for its two buttons and as listener for connectivity changes reported by
 * NetworkStateReceiver.
 */
public class GetCustomersActivity extends AppCompatActivity implements View.OnClickListener, NetworkStateReceiver.NetworkStateReceiverListener{
    private Button btnConnect, btnCancel;
    /**
     * Captured when the activity is created, so date reflects that moment, not the moment of each
     * request.
     */
    private Calendar cal = Calendar.getInstance();
    public EditText mEtSearch;
    private String date;
    /**
     * The trailing Z is a quoted literal, so the formatter prints it as a fixed character rather
     * than computing a zone offset.
     */
    private static final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private RecyclerView listView;
    private NetworkStateReceiver networkStateReceiver;
    private GetCustomerAdapter getCustomerAdapter;
    /**
     * Stays 0 when the activity is started without extras, and Bundle.getInt also yields 0 when
     * the key is missing.
     */
    int PID;
    LinearLayout llItem;
    String customerID;
    /**
     * Only getCustomersModelArrayList is created here; it is appended to on each successful
     * customer response and handed to the adapter.
     */
    ArrayList<GetCustomersModel> selectCustomerList, getCustomersModelArrayList = new ArrayList<>();
    //firebase analytics
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is detached before unregistering, so no callback reaches this instance
        // while it is being torn down.
        networkStateReceiver.removeListener(this);
        this.unregisterReceiver(networkStateReceiver);
    }

    /**
     * Left empty to swallow the back button, so the screen closes only through Cancel or after the
     * SETCUSTOMER reply is handled.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void networkAvailable() {
    }

    @Override
    public void networkUnavailable() {
        // Each time connectivity drops while the receiver is registered, the receiver's dialog is
        // shown over this screen.
        networkStateReceiver.showDialog(this);
    }



    @Override
    protected void onResume() {
        // Clears any earlier choice each time the screen comes to the foreground, so Connect needs
        // a customer picked after the latest resume.
        SelvoNorApplication.getInstance().saveString("getCustomer","");


        // onResume runs on every return to the foreground, and this null check keeps the receiver
        // registered once per instance until onDestroy.
        if (networkStateReceiver == null) {
            networkStateReceiver = new NetworkStateReceiver(this);
            networkStateReceiver.addListener(this);
            this.registerReceiver(networkStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_customers);

        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            PID = bundle.getInt("PID");
        }

        // Set before GetCustomers because the request embeds it; the same value is later sent with
        // SETCUSTOMER.
        date = sdf.format(cal.getTime());
        /*get customer Api Call*/
        GetCustomers();

        // The views are looked up after the request is started; this works because Retrofit
        // delivers Android callbacks on the main thread, which cannot run them until onCreate
        // returns.
        btnConnect = findViewById(R.id.btnConnect);
        btnCancel = findViewById(R.id.btnCancel);
        listView = findViewById(R.id.listviewCustomer);

        mEtSearch = findViewById(R.id.etSearchText);
        //OnClick
        btnCancel.setOnClickListener(this);
        btnConnect.setOnClickListener(this);
        // Filter the customer list as the user types
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter exists only after the first successful list reply, so text typed
                // before then filters nothing.
                if (getCustomerAdapter != null) {
                    getCustomerAdapter.filter(s.toString());
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // For Recyclerview
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        // Draws a vertical divider between customer rows.
        listView.addItemDecoration(new DividerItemDecoration(listView.getContext(), DividerItemDecoration.VERTICAL));

        //firebase initialization
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }

    // Assigns the selected customer to the current order
    private void SetCustomers(String custom) {
        // Without a connection the request is not built and only a toast is shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(this, "", getResources().getString(R.string.loading));
            ArrayList<SetCustomerData> setCustomerDataArrayList = new ArrayList<>();
            // The payload holds a single entry pairing the record PID with the chosen customer id.
            SetCustomerData socd = new SetCustomerData(PID, custom);
            setCustomerDataArrayList.add(socd);
            // Envelope fields are the saved client id, the timestamp, the command name and the
            // data list.
            SetCustomer setCustomer = new SetCustomer(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETCUSTOMER", setCustomerDataArrayList);
            Gson gson = new Gson();
            String json = gson.toJson(setCustomer);
            Log.e("json B'fore base64", json);
            // Base64.DEFAULT breaks output every 76 characters, so a 100-byte JSON becomes 136
            // characters split over two lines; removing the newlines yields one unbroken string
            // for the body.
            String codeId = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", codeId);
            SetCustomersApi(codeId);
        } else {
            SelvoNorApplication.showToast(this, getResources().getString(R.string.noInternet));
        }
    }

    /**
     * Uses the same transport and reply format as GetCustomersApi; only the handling of Data
     * differs.
     */
    private void SetCustomersApi(String code) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            // Quoting makes the body a JSON string literal, so a code of abc is sent as "abc".
            String postBody = "\"" + code + "\"";
            Call<String> apiCall = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), postBody);
            apiCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String responseData = response.body();
                            String base64Encoded = responseData;
                            // Reverses the request encoding: Base64 text back to bytes, then to a
                            // JSON string.
                            byte[] data = Base64.decode(base64Encoded, Base64.DEFAULT);
                            String codedString = new String(data);
                            JSONObject jsonObject = new JSONObject(codedString);
                            JSONObject infoObject = jsonObject.getJSONObject("ErrorInfo");
                            // optInt returns 0 when ErrorCode is absent, so a reply without it
                            // takes the success branch.
                            int errorCode = infoObject.optInt("ErrorCode");
                            // getString throws if ErrorText is missing, which lands in the catch
                            // below with the progress dialog hidden.
                            String msg = infoObject.getString("ErrorText").replace("\"", "");
                            if (errorCode == 0) {
                                JSONObject jo_inside = jsonObject.getJSONObject("Data");
                                String info = jo_inside.getString("Info");
                                // Stores the server's Info text in the application store under the
                                // key Info.
                                SelvoNorApplication.getInstance().saveString("Info", info);
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                                SelvoNorApplication.showToast(GetCustomersActivity.this.getApplicationContext(), "Success");
                                finish();
                            } else {
                                SelvoNorApplication.showToast(getApplicationContext(), msg);
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                                // The screen closes on a server-reported error as well as on
                                // success; only parse failures, non-2xx replies and transport
                                // failures leave it open.
                                finish();
                            }
                        } catch (Exception e) {
                            // Reached when decoding or JSON parsing fails; the exception text is
                            // logged to analytics under API_CONNECTION.
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            //log fail event
                            Bundle logEvend = new Bundle();
                            logEvend.putString("FAIL", ""+e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION",logEvend);
                        }
                    } else {
                        // Non-2xx HTTP replies are only logged, with no message shown to the user.
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Transport-level failures such as no route to the server arrive here instead
                    // of onResponse.
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                }
            });
        } catch (Exception e) {
            // Catches errors raised while building or enqueuing the call, before any reply exists.
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
            //log fail event
            Bundle logEvend = new Bundle();
            logEvend.putString("FAIL", ""+e);
            mFirebaseAnalytics.logEvent("API_CONNECTION",logEvend);
        }
    }

    // Method used for get Customer Data from Server
    private void GetCustomers() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(this, "", getResources().getString(R.string.loading));
            ArrayList<GetCustomersData> getCustomersDataArrayList = new ArrayList<>();
            GetCustomersData gcd = new GetCustomersData();
            getCustomersDataArrayList.add(gcd);
            // GETCUSTOMERS carries one default GetCustomersData entry as its data list.
            GetCustomers getCustomers = new GetCustomers(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETCUSTOMERS", getCustomersDataArrayList);
            Gson gson = new Gson();
            String json = gson.toJson(getCustomers);
            Log.e("json B'fore base64", json);
            String codeId = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", codeId);
            GetCustomersApi(codeId);
        } else {
            SelvoNorApplication.showToast(this, getResources().getString(R.string.noInternet));
        }
    }


    private void GetCustomersApi(String code) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            String postBody = "\"" + code + "\"";
            Call<String> apiCall = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), postBody);
            apiCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String responseData = response.body();
                            String base64Encoded = responseData;
                            byte[] data = Base64.decode(base64Encoded, Base64.DEFAULT);
                            String codedString = new String(data);
                            JSONObject jsonObject = new JSONObject(codedString);
                            JSONObject infoObject = jsonObject.getJSONObject("ErrorInfo");
                            int errorCode = infoObject.optInt("ErrorCode");
                            String msg = infoObject.getString("ErrorText").replace("\"", "");
                            if (errorCode == 0) {
                                // Progress is hidden before parsing the list; if parsing then
                                // throws, the catch hides it again.
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                                JSONObject jo_inside = jsonObject.getJSONObject("Data");
                                JSONArray jsonArray = jo_inside.getJSONArray("Customers");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // Each customer must carry CustomerID, Line1 and Line2; a
                                    // missing field throws and skips the adapter setup, though
                                    // rows already added stay in the list.
                                    String CustomerID = object.getString("CustomerID");
                                    String Line1 = object.getString("Line1");
                                    String Line2 = object.getString("Line2");
                                    GetCustomersModel getCustomersModel = new GetCustomersModel(CustomerID,Line1,Line2);
                                    // The list is never cleared, but this reply is requested only
                                    // from onCreate, so it is filled once per activity instance.
                                    getCustomersModelArrayList.add(getCustomersModel);
                                }
                                // The adapter is created only here, which is what enables the
                                // search filter above.
                                getCustomerAdapter = new GetCustomerAdapter(getApplicationContext(),getCustomersModelArrayList);
                                listView.setAdapter(getCustomerAdapter);
                            } else {
                                SelvoNorApplication.showToast(getApplicationContext(), msg);
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            //log fail event
                            Bundle logEvend = new Bundle();
                            logEvend.putString("FAIL", ""+e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION",logEvend);
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
            //log fail event
            Bundle logEvend = new Bundle();
            logEvend.putString("FAIL", ""+e);
            mFirebaseAnalytics.logEvent("API_CONNECTION",logEvend);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnConnect:
                // An empty saved value means no customer has been chosen since the last onResume.
                if (!SelvoNorApplication.getInstance().useString("getCustomer").equalsIgnoreCase("")) {
                    SetCustomers(SelvoNorApplication.getInstance().useString("getCustomer"));
                } else {
                    // Nothing is sent until a customer is chosen.
                    SelvoNorApplication.showToast(getApplicationContext(), "Please select customer!!!");
                }
                break;
            case R.id.btnCancel:
                // Cancel closes the screen without sending SETCUSTOMER.
                finish();
                break;
        }
    }
}
