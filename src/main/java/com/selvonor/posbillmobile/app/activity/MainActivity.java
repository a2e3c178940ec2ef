/*
 * Runs the login screen of the app. A login first requests the workstation list, then sends a
 * CHECKLOGIN for the chosen workstation, then fetches master data, and finally opens
 * OperationsActivity. Each request goes through the same path: a request object is serialized with
 * Gson, Base64-encoded without line breaks, wrapped in double quotes and posted with the stored
 * client id through a Retrofit submitData call. Each response body is Base64-decoded, parsed as
 * JSON and treated as success only when ErrorInfo.ErrorCode is 0. The steps share the date string
 * set in onCreate, the versionName and the public static lists that the master-data step fills.
 * The steps must run strictly in this order, because each one starts the next from inside its
 * callback.
 */
package com.selvonor.posbillmobile.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.RetrofitApi.TaskService;
import com.selvonor.posbillmobile.app.common.NetworkStateReceiver;
import com.selvonor.posbillmobile.app.request.CheckLogin;
import com.selvonor.posbillmobile.app.request.CheckLoginData;
import com.selvonor.posbillmobile.app.request.GetMasterData;
import com.selvonor.posbillmobile.app.request.GetWorkStations;
import com.selvonor.posbillmobile.app.request.GetWorkStationsData;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens for clicks on the settings icon and for connectivity changes. A loss of network is
 * reported back here and turned into the receiver's own dialog.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        NetworkStateReceiver.NetworkStateReceiverListener {

    /**
     * convertedStringToBase64 holds the last encoded payload and is overwritten by each request
     * builder. date is formatted once in onCreate and reused by every request started from this
     * activity instance.
     */
    String convertedStringToBase64, versionName, date;
    ImageView settings;
    public EditText mEtPassword;
    /**
     * The quoted 'T' and 'Z' are literal characters, so the trailing Z is fixed text and not a
     * zone offset. The time is rendered in the formatter's default time zone, as year-month-day,
     * T, then hours:minutes:seconds.millis followed by Z.
     */
    private static final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Captured when the activity object is created, so the request timestamp reflects activity
     * creation rather than the moment the button is pressed.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * Set by login() before the CHECKLOGIN request is sent. Because it is public static, it stays
     * readable from other classes after this activity finishes.
     */
    public static String workStationName;
    RelativeLayout relProgress;
    /**
     * These static lists receive the IDs parsed from the master data. The GetMasterData callback
     * only appends to them, so they are emptied in onCreate to stop a second login from
     * duplicating entries.
     */
    public static ArrayList<String> paymentMethodList = new ArrayList<>();
    public static Bundle paymentMethodList1 = new Bundle();
    public static ArrayList<String> printerTypesList = new ArrayList<>();
    public static ArrayList<String> inHouseTextList = new ArrayList<>();
    public static ArrayList<String> cancallationsLList = new ArrayList<>();

    /**
     * Set to 1 each time a master-data request is issued. Being public static, it is visible to
     * other classes.
     */
    public static int firsttest = 0;
    /**
     * Reset to true at every login attempt, whether the attempt is started from the keyboard or
     * from the button.
     */
    public static boolean isStartedFirstTime = true;
    TextView textViewVersion;


    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Replaced with a fresh instance on every onResume and unregistered in onDestroy.
     */
    private NetworkStateReceiver networkStateReceiver;

    /**
     * Detaches the listener and unregisters the receiver instance that the most recent onResume
     * registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        networkStateReceiver.removeListener(this);
        this.unregisterReceiver(networkStateReceiver);
    }


    @Override
    public void networkAvailable() {

    }

    /**
     * Delegates to the receiver, which shows its own no-connection dialog with this activity as
     * the host.
     */
    @Override
    public void networkUnavailable() {
        networkStateReceiver.showDialog(this);
    }


    /**
     * Resets the FromOprScreen flag, then unregisters any earlier receiver before registering a
     * new one. This keeps only one receiver registered across repeated pause and resume cycles.
     * The new receiver is given the language stored under SelectedLanguage.
     */
    @Override
    protected void onResume() {
        SelvoNorApplication.getInstance().saveBoolean("FromOprScreen", false);
        if (networkStateReceiver != null) {
            networkStateReceiver.removeListener(this);
            this.unregisterReceiver(networkStateReceiver);
        }
        networkStateReceiver = new NetworkStateReceiver(this);
        networkStateReceiver.addListener(this);
        this.registerReceiver(networkStateReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        networkStateReceiver.changeLang(SelvoNorApplication.getInstance().useString("SelectedLanguage"));
        super.onResume();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Both values are pixel counts from the system display metrics, not inches. They are only
        // reported as a user property to analytics.
        int screenInches = Resources.getSystem().getDisplayMetrics().heightPixels;
        int screenInches1 = Resources.getSystem().getDisplayMetrics().widthPixels;

        mFirebaseAnalytics.setUserProperty("Resolution", "Height: " + String.valueOf(screenInches) + " Width: " + String.valueOf(screenInches1));

        setContentView(R.layout.activity_main);

        // SnackModus and Blendin are forced to false on every creation. GetMasterData later
        // overwrites SnackModus with the server value.
        SelvoNorApplication.getInstance().saveBoolean("SnackModus", false);
        SelvoNorApplication.getInstance().saveBoolean("Blendin", false);
        // Each block below seeds a default only when the stored string is empty or a single space;
        // an existing value is kept. For example, a NumPadOP value of " " becomes "false", while
        // "true" stays "true".
        if (SelvoNorApplication.getInstance().useString("Fragbookingscreen").equalsIgnoreCase("") || SelvoNorApplication.getInstance().useString("Fragbookingscreen").equalsIgnoreCase(" "))
            SelvoNorApplication.getInstance().saveString("Fragbookingscreen", "False");

        if (SelvoNorApplication.getInstance().useString("SwitchTischPlanView").equalsIgnoreCase("") || SelvoNorApplication.getInstance().useString("SwitchTischPlanView").equalsIgnoreCase(" "))
            SelvoNorApplication.getInstance().saveString("SwitchTischPlanView", "False");

        // An unset course option writes two keys at once: the string "false" and the boolean
        // boolCourse set to false.
        if (SelvoNorApplication.getInstance().useString("ShowSelectCourseOn").equalsIgnoreCase("") || SelvoNorApplication.getInstance().useString("ShowSelectCourseOn").equalsIgnoreCase(" ")) {
            SelvoNorApplication.getInstance().saveString("ShowSelectCourseOn", "false");
            SelvoNorApplication.getInstance().saveBoolean("boolCourse", false);
        }


        if (SelvoNorApplication.getInstance().useString("NumPadOP").equalsIgnoreCase("") || SelvoNorApplication.getInstance().useString("NumPadOP").equalsIgnoreCase(" "))
            SelvoNorApplication.getInstance().saveString("NumPadOP", "false");

        if (SelvoNorApplication.getInstance().useString("ArticleSearch").equalsIgnoreCase("") || SelvoNorApplication.getInstance().useString("ArticleSearch").equalsIgnoreCase(" "))
            SelvoNorApplication.getInstance().saveString("ArticleSearch", "false");

        if (SelvoNorApplication.getInstance().useString("StatusNumberPicker").equalsIgnoreCase("") || SelvoNorApplication.getInstance().useString("StatusNumberPicker").equalsIgnoreCase(" "))
            SelvoNorApplication.getInstance().saveString("StatusNumberPicker", "hideNumberPicker");

        Log.e("Test Mengeneingabe", SelvoNorApplication.getInstance().useString("StatusNumberPicker"));

        // When TablePlanName is blank, CurrentTablePlan is reset to empty and TablePlanName itself
        // is left unchanged.
        if (SelvoNorApplication.getInstance().useString("TablePlanName").equalsIgnoreCase("") || SelvoNorApplication.getInstance().useString("TablePlanName").equalsIgnoreCase(" "))
            SelvoNorApplication.getInstance().saveString("CurrentTablePlan", "");

        if (SelvoNorApplication.getInstance().useString("SwitchKassenlade").equalsIgnoreCase("") || SelvoNorApplication.getInstance().useString("SwitchKassenlade").equalsIgnoreCase(" "))
            SelvoNorApplication.getInstance().saveString("SwitchKassenlade", "False");

        // Formatted once here. Because the same value is reused, the GETWORKSTATIONS, CHECKLOGIN
        // and GETMASTERDATA payloads all carry the same timestamp.
        date = sdf.format(cal.getTime());
        final Button mEtLogin = findViewById(R.id.login_button);
        mEtPassword = findViewById(R.id.etPassword);

        // The soft keyboard is forced visible only when the password field actually obtains focus.
        if (mEtPassword.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        relProgress = findViewById(R.id.relProgress);
        // The thread policy is relaxed to permit all operations on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        /*
        * To Apply ripple Effect to View
        * */
        mEtLogin.setBackgroundResource(R.drawable.ripple_white_green);

        //installed Version show code
        textViewVersion = findViewById(R.id.textViewVersion);

        try {
            // versionName is later sent inside the CHECKLOGIN payload. If the package lookup
            // fails, it stays null and the version label keeps its layout text.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            textViewVersion.setText("Version : " + versionName);
            Log.e("versionName :", versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The keyboard's Done action runs the same steps as the login button. Returning true
        // consumes the action; any other action returns false so the default editor handling
        // continues.
        mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {


            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.e("Hallo", "Listener");
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.e("In If", "test");

                    // Clears CurrentTablePlan before each attempt, so a plan from an earlier
                    // session is not used until GetMasterData stores the server's plan name.
                    SelvoNorApplication.getInstance().saveString("CurrentTablePlan", "");
                    isStartedFirstTime = true;
                    // When there is no network, no request is built; a toast is shown and a
                    // CONNECTION event with FAILURE=YES is logged.
                    if (NetworkUtils.isNetworkAvailable(MainActivity.this)) {
                        getWorkStations(v);
                    } else {
                        Toast.makeText(MainActivity.this, getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
                        Bundle bundle = new Bundle();
                        bundle.putString("FAILURE", "YES");
                        mFirebaseAnalytics.logEvent("CONNECTION", bundle);
                    }


                    return true; // consume.
                }
                Log.e("Hallo", "Else");
                return false;
            }
        });


        // Mirrors the editor action: it clears the current plan, resets isStartedFirstTime and
        // starts getWorkStations only when a network is available.
        mEtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                SelvoNorApplication.getInstance().saveString("CurrentTablePlan", "");
                isStartedFirstTime = true;
                if (NetworkUtils.isNetworkAvailable(MainActivity.this)) {

                    getWorkStations(v);
                } else {
                    Toast.makeText(MainActivity.this, getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
                    Bundle bundle = new Bundle();
                    bundle.putString("FAILURE", "YES");
                    mFirebaseAnalytics.logEvent("CONNECTION", bundle);
                }
            }
        });
        settings = findViewById(R.id.settings);
        settings.setOnClickListener(this);


        /*
        *
        * Clear Arraylist
        * */
        if (!paymentMethodList.isEmpty()) {
            // Each clear is guarded by isEmpty, but the effect is the same as an unconditional
            // clear. The lists are static, so they outlive activity instances and would otherwise
            // keep data from the previous login.
            paymentMethodList.clear();
        }

        if (!printerTypesList.isEmpty()) {
            printerTypesList.clear();

        }

        if (!inHouseTextList.isEmpty()) {
            inHouseTextList.clear();

        }
        if (!cancallationsLList.isEmpty()) {
            cancallationsLList.clear();

        }
    }

    /*
     * Method for GetWorkStations
     *
     * */
    public void getWorkStations(final View v) {
        // Shows the loading dialog first. Every exit path must hide it: an empty password here, or
        // each branch of the request callback. The GETWORKSTATIONS request carries an empty data
        // object, and the password is only checked here, not sent.
        SelvoNorApplication.getInstance().showProgress(MainActivity.this, "", getResources().getString(R.string.loading));

        final ArrayList<GetWorkStationsData> getMasterDataArrayList = new ArrayList<>();
        GetWorkStationsData getWorkStationsData = new GetWorkStationsData();
        getMasterDataArrayList.add(getWorkStationsData);

        // Built from the stored client id, the date fixed in onCreate, the command name and the
        // empty data object.
        GetWorkStations getWorkStations = new GetWorkStations(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETWORKSTATIONS", getWorkStationsData);

        // Dataclass to json parser.
        Gson gson = new Gson();
        // The Gson JSON is Base64-encoded with DEFAULT flags, which inserts line breaks every 76
        // characters. The breaks are stripped so the payload is one unbroken line.
        String json = gson.toJson(getWorkStations);
        Log.e("json B'fore base64", json);

        // Json string to base 64
        convertedStringToBase64 = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");

        // Api call.
        if (!mEtPassword.getText().toString().equalsIgnoreCase("")) {
            // An empty password stops the flow before any network call. The progress is hidden, a
            // prompt toast is shown and FAILURE_LOGINBUTTON is logged.
            getWorkStationsApi(convertedStringToBase64, v);
        } else {
            SelvoNorApplication.getInstance().hideProgress(MainActivity.this);

            Toast.makeText(MainActivity.this, getResources().getText(R.string.enterPasseord), Toast.LENGTH_SHORT).show();

            Bundle bundle = new Bundle();
            bundle.putString("FAILURE_LOGINBUTTON", "yes");
            mFirebaseAnalytics.logEvent("CONNECTION", bundle);
        }
    }

    /**
     * Sends the encoded payload and handles the reply on the main thread via enqueue. Depending on
     * the workstation count, it either logs in directly or lets the user pick.
     */
    private void getWorkStationsApi(String getWorkStationString, final View view) {
        // Getting retrofit client object.
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {

            // The payload is wrapped in double quotes, so the request body is a JSON string
            // literal. The stored client id is passed as a separate argument.
            getWorkStationString = "\"" + getWorkStationString + "\"";
            Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), getWorkStationString);

            // Api call on background thread.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String responseJson = response.body();
                            // The body is itself Base64 text. It is decoded to bytes and turned
                            // into a String with the platform default charset before JSON parsing.
                            byte[] data = Base64.decode(responseJson, Base64.DEFAULT);

                            // Decode base 64 string to json.
                            String json = new String(data);
                            JSONObject responeJsonObject = new JSONObject(json);

                            // A missing ErrorInfo object throws and ends in the generic error
                            // toast. optInt returns 0 when ErrorCode is absent, so a reply without
                            // a code is treated as success.
                            JSONObject errorInfoJsonObject = responeJsonObject.getJSONObject("ErrorInfo");
                            int errorCode = errorInfoJsonObject.optInt("ErrorCode");
                            String errorText = errorInfoJsonObject.getString("ErrorText").replace("\"", "");

                            // Work stations list.
                            JSONArray workStationsJsonArray = responeJsonObject.getJSONArray("Data");

                            // Adding work station in list.
                            List<String> workStationList = new ArrayList<>();

                            // Checking success or failure.
                            if (errorCode == 0) {
                                // Each array element is converted with String.valueOf, so any
                                // non-string entry is shown as its JSON text.
                                for (int i = 0; i < workStationsJsonArray.length(); i++) {
                                    workStationList.add(String.valueOf(workStationsJsonArray.get(i)));
                                }
                                SelvoNorApplication.getInstance().saveBoolean("FromShowBill", true);
                                SelvoNorApplication.getInstance().hideProgress(MainActivity.this);
                                // The list size picks the next step. One entry logs in to it
                                // directly, zero entries show the server's errorText, and two or
                                // more open the picker dialog. For example, a Data array of 3
                                // names shows a 3-row list.
                                if (workStationList.size() == 1) {
                                    login(view, workStationList.get(0)); // If there is only one workstation then by default login to that workstation.
                                } else if (workStationList.isEmpty()) {
                                    SelvoNorApplication.showToast(MainActivity.this, errorText);
                                } else {
                                    showWorStationsDialog(R.style.DialogTheme, (ArrayList<String>) workStationList);
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("SUCCESS", "YES");
                                mFirebaseAnalytics.logEvent("CONNECTION", bundle);
                            } else {
                                SelvoNorApplication.getInstance().hideProgress(MainActivity.this);
                                SelvoNorApplication.showToast(MainActivity.this, errorText);
                            }
                        } catch (Exception e) {
                            // Catches parse and decode failures alike, including a malformed
                            // Base64 body. It hides the progress, shows the generic error and logs
                            // FAILURE_LOGINBUTTON.
                            SelvoNorApplication.getInstance().hideProgress(MainActivity.this);
                            Toast.makeText(MainActivity.this, getResources().getText(R.string.Error), Toast.LENGTH_SHORT).show();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAILURE_LOGINBUTTON", "YES");
                            mFirebaseAnalytics.logEvent("CONNECTION", bundle);

                            e.printStackTrace();
                        }
                    } else {
                        // A non-2xx reply only hides the progress; no message is shown to the
                        // user.
                        SelvoNorApplication.getInstance().hideProgress(MainActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Transport failures such as timeouts or no route land here. The progress is
                    // hidden, the generic error toast is shown and the analytics event is logged.
                    Log.e("fail_error", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(MainActivity.this);
                    Bundle bundle = new Bundle();
                    bundle.putString("FAILURE_LOGINBUTTON", "YES");
                    mFirebaseAnalytics.logEvent("CONNECTION", bundle);

                    Toast.makeText(MainActivity.this, getResources().getText(R.string.Error), Toast.LENGTH_SHORT).show();

                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while building or enqueuing the call, before any callback
            // can run.
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putString("FAILURE_LOGINBUTTONBUTTON", "YES");
            mFirebaseAnalytics.logEvent("CONNECTION", bundle);

            SelvoNorApplication.getInstance().hideProgress(MainActivity.this);
            Toast.makeText(MainActivity.this, getResources().getText(R.string.Error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the workstations in a list dialog. The anim argument is a style resource used as the
     * window animation. Because the dialog is not cancelable, only the cross icon or a row tap
     * closes it. A row tap starts login for that entry and then dismisses the dialog.
     */
    private void showWorStationsDialog(int anim, final ArrayList<String> listWorkStations) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().getAttributes().windowAnimations = anim;  //To Change animation for dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_work_stations);
        ListView listView = dialog.findViewById(R.id.listView);
        ImageView ivCross = dialog.findViewById(R.id.ivCross);
        // The adapter reads the list passed in, so the position received in the click callback
        // indexes that same list.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(MainActivity.this, R.layout.work_station_item, listWorkStations);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's view is passed on as the view argument and travels through
                // loginMethodApi to getMasterData.
                login(view, listWorkStations.get(position));
                dialog.dismiss();
            }
        });

        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /*
     * Method for Login
     *
     * */
    public void login(final View v, String selectedWorkStation) {
        // Opens its own loading dialog, records the workstation in the static field and builds the
        // CHECKLOGIN payload. The payload is a one-element list holding the typed password, the
        // chosen workstation and the app version read in onCreate.
        SelvoNorApplication.getInstance().showProgress(MainActivity.this, "", getResources().getString(R.string.loading));
        workStationName = selectedWorkStation;
        final ArrayList<CheckLoginData> getMasterDataArrayList = new ArrayList<>();
        CheckLoginData getMasterData = new CheckLoginData(mEtPassword.getText().toString(), selectedWorkStation, versionName);
        getMasterDataArrayList.add(getMasterData);

        // Unlike GETWORKSTATIONS, CHECKLOGIN wraps its data object in a list before serialization.
        CheckLogin getmasterData = new CheckLogin(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "CHECKLOGIN", getMasterDataArrayList);

        //DataClassToJsonParser
        Gson gson = new Gson();
        String json = gson.toJson(getmasterData);

        //JsonstringtobaseString
        convertedStringToBase64 = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
        //APicall
        loginMethodApi(convertedStringToBase64, v);
    }

    /**
     * An empty stored client id sends the user to SettingsActivity and finishes this screen
     * instead of calling the server. Otherwise the payload is posted the same way as the
     * workstation request.
     */
    private void loginMethodApi(String encryprstring, final View v) {
        if (SelvoNorApplication.getInstance().useString("mEtClientId").equalsIgnoreCase("")) {
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            finish();
            SelvoNorApplication.getInstance().hideProgress(MainActivity.this);
        } else {
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            try {

                // The same quoting as in getWorkStationsApi, so the server receives a JSON string
                // literal.
                encryprstring = "\"" + encryprstring + "\"";
                Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), encryprstring);
                call.enqueue(new Callback<String>() {

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        if (response.isSuccessful()) {
                            try {
                                Log.e("response", response.body());
                                String responseJson = response.body();
                                byte[] data = Base64.decode(responseJson, Base64.DEFAULT);
                                String json = null;
                                json = new String(data);

                                JSONObject jsonObject = new JSONObject(json);
                                JSONObject jsonObjeterror = jsonObject.getJSONObject("ErrorInfo");
                                // As in the workstation reply, an absent ErrorCode reads as 0 and
                                // counts as success.
                                int ErrorCode = jsonObjeterror.optInt("ErrorCode");
                                String Errortext = jsonObjeterror.getString("ErrorText").replace("\"", "");

                                if (ErrorCode == 0) {
                                    // Runs inside the CHECKLOGIN callback, which chains straight
                                    // into the asynchronous master-data request.
                                    MainActivity.this.getMasterData(v);

                                } else {
                                    // The server's error text is shown and logged under FAIL. The
                                    // progress is hidden because no further request follows.
                                    Toast.makeText(MainActivity.this, Errortext, Toast.LENGTH_SHORT).show();
                                    SelvoNorApplication.getInstance().hideProgress(MainActivity.this);
                                    Log.e("AuswertungAPI", "TEST");
                                    Bundle bundletThree = new Bundle();
                                    bundletThree.clear();
                                    bundletThree.putString("FAIL", Errortext);
                                    mFirebaseAnalytics.logEvent("CONNECTION", bundletThree);
                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                                SelvoNorApplication.getInstance().hideProgress(MainActivity.this);
                            }

                        } else {
                            // A non-2xx reply hides the progress and only logs the HTTP message;
                            // the user sees nothing else.
                            SelvoNorApplication.getInstance().hideProgress(MainActivity.this);
                            Log.i("ErrorBody", response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // On a transport failure, only the progress is hidden and the error is
                        // logged; no toast is shown.
                        SelvoNorApplication.getInstance().hideProgress(MainActivity.this);
                        Log.e("fail", t.toString());

                    }


                });
            } catch (Exception e) {
                e.printStackTrace();
                SelvoNorApplication.getInstance().hideProgress(MainActivity.this);


            }
        }
    }


    /**
     * Checks the network again before the third request, because it runs from inside the
     * CHECKLOGIN callback. The GETMASTERDATA data field is null. Without a network, the user is
     * sent to SettingsActivity and this screen is finished.
     */
    public void getMasterData(final View vIew) {


        if (NetworkUtils.isNetworkAvailable(MainActivity.this)) {

            GetMasterData getMasterData = new GetMasterData(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETMASTERDATA", null);

            //data class to json
            Gson gson = new Gson();
            String json = gson.toJson(getMasterData);
            Log.e("json B'fore base64", json);

            //json string to base string
            convertedStringToBase64 = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");

//-Api call-//
            GetMasterData(convertedStringToBase64, vIew);
        } else {
            Toast.makeText(MainActivity.this, getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();

            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            finish();
        }
    }


    /**
     * Posts the master-data payload through TaskService rather than ApiInterface, with the same
     * client id and quoted-body convention. On success it stores settings and fills the static
     * lists before leaving the screen.
     */
    public void GetMasterData(String encryptString, View y) {
        Log.e("Masterdata", "wird ausgeführt");
        encryptString = "\"" + encryptString + "\"";


        TaskService apiService = ApiClient.getClient().create(TaskService.class);
        Call<String> c = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), encryptString);

        try {
            // Set before enqueue, so it is 1 even if the request later fails.
            MainActivity.firsttest = 1;
            // Asynchronous call; the response is handled in the callback on the main thread.
            c.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> r) {

            // Only HTTP 200 is parsed; any other code hides the progress and shows an error.
            if (r.code() == 200) {
                Log.e("responses", String.valueOf(r));
                String responseJson = r.body();
                // Decoded the same way as the other replies. A malformed Base64 body throws
                // outside the JSONException catch, so it is not handled by that catch.
                byte[] data = Base64.decode(responseJson, Base64.DEFAULT);


                String json = new String(data);

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    Log.e("response", json);

                    JSONObject jsonObjeterror = jsonObject.getJSONObject("ErrorInfo");
                    // A missing ErrorCode again reads as 0, letting the data parsing proceed.
                    int ErrorCode = jsonObjeterror.optInt("ErrorCode");
                    String Errortext = jsonObjeterror.getString("ErrorText").replace("\"", "");

                    if (ErrorCode == 0) {
                        //MessageInfo

                        JSONObject jsonObjectMessageInfo = jsonObject.getJSONObject("MessageInfo");
                        // MessageInfo and its MessageText must be present. If getJSONObject or
                        // getString finds a key missing, the JSONException branch shows the
                        // generic error.
                        int MessageID = jsonObjectMessageInfo.optInt("MessageID");
                        String MessageText = jsonObjectMessageInfo.getString("MessageText").replace("\"", "");

                        JSONObject jsonObjectData = jsonObject.getJSONObject("Data");
                        // Every key here is read with a throwing getter. One missing field stops
                        // parsing before navigation, and any preferences already written by
                        // earlier lines remain saved.
                        SelvoNorApplication.getInstance().saveBoolean("SnackModus", jsonObjectData.getBoolean("SnackModus"));
                        SelvoNorApplication.getInstance().saveBoolean("AskCancellationReason", jsonObjectData.getBoolean("AskCancellationReason"));
                        SelvoNorApplication.getInstance().saveBoolean("AskNumberOfPersons", jsonObjectData.getBoolean("AskNumberOfPersons"));
                        SelvoNorApplication.getInstance().saveString("InstantPaymentMethod1", jsonObjectData.getString("InstantPaymentMethod1").replace("\"", ""));
                        SelvoNorApplication.getInstance().saveString("InstantPaymentMethod2", jsonObjectData.getString("InstantPaymentMethod2").replace("\"", ""));
                        SelvoNorApplication.getInstance().saveString("InstantPaymentMethod3", jsonObjectData.getString("InstantPaymentMethod3").replace("\"", ""));
                        SelvoNorApplication.getInstance().saveString("TablePlanName", jsonObjectData.getString("TablePlanName").replace("\"", ""));
                        // The same server plan name is stored as both TablePlanName and
                        // CurrentTablePlan, so the current plan starts at the server default.
                        SelvoNorApplication.getInstance().saveString("CurrentTablePlan", jsonObjectData.getString("TablePlanName").replace("\"", ""));
                        SelvoNorApplication.getInstance().saveInt("TablePlanCount", jsonObjectData.getInt("TablePlanCount"));
                        SelvoNorApplication.getInstance().saveInt("CountOfCours", jsonObjectData.getInt("CountOfCours"));

                        // All four arrays must exist before any list is filled. A missing array
                        // throws before any list is touched.
                        JSONArray paymentTypes = jsonObjectData.getJSONArray("PaymentTypes");
                        JSONArray printers = jsonObjectData.getJSONArray("Printers");
                        JSONArray inHouseTexts = jsonObjectData.getJSONArray("InHouseTexts");
                        JSONArray cancellationTexts = jsonObjectData.getJSONArray("CancellationTexts");

                        // Each array holds objects, and one ID field is read from each: PTID, PID,
                        // IHTID or CTID. Quotes are stripped and the value is appended to the
                        // matching static list. For example, 2 payment types add 2 entries to
                        // paymentMethodList.
                        for (int i = 0; i < paymentTypes.length(); i++) {
                            JSONObject obj = paymentTypes.getJSONObject(i);
                            String methodType = obj.getString("PTID").replace("\"", "");
                            paymentMethodList.add(methodType);

                        }
                        for (int i = 0; i < printers.length(); i++) {
                            JSONObject obj = printers.getJSONObject(i);
                            String methodType = obj.getString("PID").replace("\"", "");
                            printerTypesList.add(methodType);

                        }
                        for (int i = 0; i < inHouseTexts.length(); i++) {
                            JSONObject obj = inHouseTexts.getJSONObject(i);
                            String methodType = obj.getString("IHTID").replace("\"", "");
                            inHouseTextList.add(methodType);

                        }
                        for (int i = 0; i < cancellationTexts.length(); i++) {
                            JSONObject obj = cancellationTexts.getJSONObject(i);
                            String methodType = obj.getString("CTID").replace("\"", "");
                            cancallationsLList.add(methodType);

                        }
                        // Hides the progress, sets showOperationsOverView to "false", then opens
                        // OperationsActivity. Finishing this activity keeps the back button from
                        // returning to the login screen.
                        SelvoNorApplication.getInstance().hideProgress(getApplicationContext());

                        Intent in = new Intent(MainActivity.this, OperationsActivity.class);
                        SelvoNorApplication.getInstance().saveString("showOperationsOverView", "false");

                        startActivity(in);
                        finish();

                    } else {
                        // In the server-error branch, the shared dialog is hidden directly through
                        // the static field rather than through hideProgress.
                        SelvoNorApplication.mProgressDialog.hide();
                        Toast.makeText(MainActivity.this, Errortext, Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    // A JSON structure error hides the progress and shows the generic error,
                    // leaving the user on this screen to retry.
                    e.printStackTrace();
                    SelvoNorApplication.getInstance().hideProgress(MainActivity.this);
                    Toast.makeText(MainActivity.this, getResources().getText(R.string.Error), Toast.LENGTH_SHORT).show();
                }

            } else {
                // Any HTTP status other than 200 ends here with the generic error toast.
                SelvoNorApplication.getInstance().hideProgress(MainActivity.this);
                Toast.makeText(MainActivity.this, getResources().getText(R.string.Error), Toast.LENGTH_SHORT).show();
            }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A network-level failure of the master-data request also leaves the user on
                    // the login screen.
                    t.printStackTrace();
                    SelvoNorApplication.getInstance().hideProgress(MainActivity.this);
                    Toast.makeText(MainActivity.this, getResources().getText(R.string.Error), Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only the settings icon is handled; SettingsActivity is opened without finishing this screen,
     * so back returns here.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.settings:
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                break;

            default:
                break;
        }

    }

    /**
     * Adds nothing beyond the base class; the receiver stays registered until the next onResume or
     * onDestroy replaces it.
     */
    @Override
    protected void onPause() {
        super.onPause();

    }

}
