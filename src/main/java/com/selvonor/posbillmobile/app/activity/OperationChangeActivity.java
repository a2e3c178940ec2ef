/*
 * Shows the server's list of operations and lets the user switch the current operation to a chosen
 * one, or create a new one and switch to it. Every request follows the same path. A request object
 * is serialized with Gson, Base64-encoded without line breaks, wrapped in double quotes and sent
 * through ApiInterface.submitData with the stored client id. The reply body is Base64-decoded and
 * parsed as JSON, and an ErrorInfo.ErrorCode of 0 marks success. State is shared through
 * SelvoNorApplication's saved keys: ChangeOprPID gives the target for the select button, OprPID
 * gives the current operation, and a successful change writes the operation's and its last
 * booking's values before finishing. Creating an operation sends CREATEOPERATION and then feeds
 * the returned PID into the same change flow.
 */
package com.selvonor.posbillmobile.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.adapter.SingleCheckAdapter;
import com.selvonor.posbillmobile.app.fragment.BookingScreens.FragBookingScreen;
import com.selvonor.posbillmobile.app.fragment.FragOperations;
import com.selvonor.posbillmobile.app.model.GetCourseCallListModel;
import com.selvonor.posbillmobile.app.model.TabBarTiles_Items.OperationsModel;
import com.selvonor.posbillmobile.app.request.ChangeOperation;
import com.selvonor.posbillmobile.app.request.ChangeOperationData;
import com.selvonor.posbillmobile.app.request.CreateOperation;
import com.selvonor.posbillmobile.app.request.CreateOperationData;
import com.selvonor.posbillmobile.app.request.GetAllOperation;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onClick handles the four views registered in onCreate, dispatching on the view id. The
 * search icon is hidden and gets no listener.
 */
public class OperationChangeActivity extends AppCompatActivity implements View.OnClickListener {

    public RecyclerView listview;
    private ImageView ivArrow;
    private ImageView add;
    private ImageView ivRefresh;
    private ImageView search;
    private Button btnAushwal;

    /**
     * Formatted once in onCreate from cal, so every request this activity instance sends carries
     * the same timestamp, even ones sent minutes later.
     */
    String date;
    int toPID;
    /**
     * Set from the PID in a CREATEOPERATION reply, and then passed straight to getChangeOperation
     * so that the new operation becomes the current one.
     */
    int changePid;
    /**
     * The quoted T and Z are written as literal characters. The rest gives year-month-day, 24-hour
     * time and milliseconds.
     */
    private static final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Backing list handed to SingleCheckAdapter. getData and getChangeOperation clear it, and it
     * is refilled only from a successful GETALLOPERATION reply.
     */
    ArrayList<OperationsModel> datalist = new ArrayList<OperationsModel>();
    SingleCheckAdapter adapter;
    Calendar cal = Calendar.getInstance();
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_change);

        // Taken once here, not per request. A new timestamp needs a new activity instance.
        date = sdf.format(cal.getTime());
        // Resets the target to -1 on every open. The select button treats -1 as nothing picked and
        // sends no change request.
        SelvoNorApplication.getInstance().saveInt("ChangeOprPID",-1);

        listview = findViewById(R.id.listview);
        ivArrow = findViewById(R.id.ivArrow);
        search = findViewById(R.id.search);
        ivRefresh = findViewById(R.id.ivRefresh);
        btnAushwal = findViewById(R.id.btnAushwal);
        add = findViewById(R.id.add);

        ivArrow.setOnClickListener(this);
        add.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
        btnAushwal.setOnClickListener(this);

        ivArrow.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.back));

        search.setVisibility(View.GONE);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        listview.setLayoutManager(mLayoutManager);
        listview.setItemAnimator(new DefaultItemAnimator());
        // Vertical divider lines between rows. The layout manager above stacks the rows vertically
        // by default.
        listview.addItemDecoration(new DividerItemDecoration(listview.getContext(), OrientationHelper.VERTICAL));
        // Starts the asynchronous load. Its response callbacks run after onCreate returns, by
        // which time mFirebaseAnalytics below has been assigned.
        getData();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Replays the slide-in animation on the next layout pass. It is called right after a new
     * adapter is set, so the freshly loaded rows animate in.
     */
    private void runLayoutAnimation(RecyclerView listview) {

        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_slide_right);

        listview.setLayoutAnimation(controller);
        listview.scheduleLayoutAnimation();
    }

    /**
     * Reloads the list: clears datalist, shows the progress overlay and sends GETALLOPERATION with
     * no payload list. It is used at start, by the refresh icon, and after any failed change
     * request.
     */
    public void getData() {

        // When offline, only the progress overlay is hidden. The old rows stay and no message is
        // shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            datalist.clear();
            SelvoNorApplication.getInstance().showProgress(this, "", getResources().getString(R.string.loading));
            GetAllOperation getAllOperation = new GetAllOperation(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETALLOPERATION", null);
            Gson gson = new Gson();
            String json = gson.toJson(getAllOperation);
            Log.e("json B'fore base64", json);
            // Base64.DEFAULT breaks output into 76-character lines and ends it with a newline. For
            // example, a 100-byte JSON string becomes 136 characters split after the 76th.
            // Removing every newline leaves one unbroken token to wrap in quotes.
            String data = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", data);
            getAllOperation(data);
        } else {
            SelvoNorApplication.getInstance().hideProgress(this);
        }
    }

    private void getAllOperation(String data) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            // The encoded payload is sent wrapped in literal double quotes, alongside the client
            // id, as the body's string value.
            final Call<String> login = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), "\"" + data + "\"");
            login.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            // Runs before any parsing, so touch is restored even when the parsing
                            // below throws.
                            SelvoNorApplication.getInstance().enbleTouch((Activity) OperationChangeActivity.this);
                            Log.e("response", response.body());
                            String decoded = response.body();
                            // A body that is not valid Base64 throws IllegalArgumentException
                            // here. It is caught below, which hides progress and logs the error to
                            // analytics.
                            byte[] data1 = Base64.decode(decoded, Base64.DEFAULT);

                            String text = new String(data1);

                            JSONObject obj = new JSONObject(text.toString());
                            String pos_id = obj.getString("PosID");
                            // Removes every double quote anywhere in the value, not only
                            // surrounding ones. For example, "A1" in quotes becomes A1, and a
                            // quote inside a name is dropped too.
                            pos_id = pos_id.replace("\"", "");
                            String dateString = obj.getString("DateString");
                            dateString = dateString.replace("\"", "");
                            String type = obj.getString("Type");
                            type = type.replace("\"", "");

                            // ErrorInfo and ErrorText are required. A missing one makes
                            // getJSONObject or getString throw JSONException, which lands in the
                            // catch below.
                            JSONObject ErrorObj = obj.getJSONObject("ErrorInfo");
                            // optInt returns 0 when ErrorCode is absent or not a number, so such a
                            // reply is treated as success.
                            int ErrorCode = ErrorObj.optInt("ErrorCode");
                            String ErrorText = ErrorObj.getString("ErrorText");
                            ErrorText = ErrorText.replace("\"", "");
                            // On a non-zero ErrorCode, nothing is added and the error text is
                            // shown. The list stays as cleared.
                            if (ErrorCode == 0) {
                                JSONObject MessageObj = obj.getJSONObject("MessageInfo");
                                int messageID = MessageObj.optInt("MessageID");
                                String messageText = MessageObj.getString("MessageText");
                                messageText = messageText.replace("\"", "");
                                // Data must be an array. Each element needs TName, Saldo, Owner,
                                // Color, PID and Pinned, or the whole reply is dropped through the
                                // catch, leaving any rows added so far unshown.
                                JSONArray jsonArray = obj.getJSONArray("Data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    OperationsModel singleData = new OperationsModel();
                                    String TName = jsonObject.getString("TName");
                                    TName = TName.replace("\"", "");
                                    String saldo = jsonObject.getString("Saldo");
                                    saldo = saldo.replace("\"", "");
                                    String owner = jsonObject.getString("Owner");
                                    owner = owner.replace("\"", "");

                                    // Masking keeps the low 24 bits, so any int gives six hex
                                    // digits. For example, Color 16711680 (0xFF0000) gives
                                    // "#FF0000", 255 gives "#0000FF", and -1 (0xFFFFFFFF) becomes
                                    // 0xFFFFFF, giving "#FFFFFF".
                                    String color = String.format("#%06X", 0xFFFFFF & jsonObject.getInt("Color"));
                                    int pid = jsonObject.getInt("PID");
                                    boolean pinned = jsonObject.getBoolean("Pinned");

                                    singleData.setTName(TName);
                                    singleData.setSaldo(saldo);
                                    singleData.setOwner(owner);
                                    singleData.setColor(color);
                                    singleData.setPID(pid);
                                    singleData.setPinned(pinned);
                                    datalist.add(singleData);

                                }
                                // A new adapter is built on each successful load rather than the
                                // old one being notified, which resets any row selection it held.
                                adapter = new SingleCheckAdapter(OperationChangeActivity.this, datalist);
                                listview.setAdapter(adapter);
                                runLayoutAnimation(listview);
                            } else {
                                SelvoNorApplication.showToast(OperationChangeActivity.this, ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(OperationChangeActivity.this);
                            }
                            // Hides the overlay after either branch. The error branch has already
                            // hidden it once.
                            SelvoNorApplication.getInstance().hideProgress(OperationChangeActivity.this);
                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(OperationChangeActivity.this);
                            e.printStackTrace();
                            Bundle params = new Bundle();
                            params.putString("FAIL", e + "");
                            mFirebaseAnalytics.logEvent("API_CONNECTION", params);

                        }
                    } else {
                        SelvoNorApplication.getInstance().hideProgress(OperationChangeActivity.this);
                        Log.i("ErrorBody", response.message());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    SelvoNorApplication.getInstance().hideProgress(OperationChangeActivity.this);
                    Log.e("fail", t.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(this);
            Bundle params = new Bundle();
            params.putString("FAIL", e + "");
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);

        }
    }

    /**
     * Sends CHANGEOPERATION moving from the current operation, read from OprPID, to toPID. A
     * successful reply updates the stored operation state and closes this activity. Any failure
     * reloads the list through getData.
     */
    public void getChangeOperation(int toPID) {

        if (NetworkUtils.isNetworkAvailable(this)) {
            datalist.clear();
            SelvoNorApplication.getInstance().showProgress(this, "", getResources().getString(R.string.loading));
            List<ChangeOperationData> listChangeOpr = new ArrayList<ChangeOperationData>();
            // OprPID must hold decimal int text. Integer.parseInt throws NumberFormatException
            // otherwise, and this line sits outside any try.
            int  fromPID = Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID"));
            // The request carries exactly one from/to pair.
            listChangeOpr.add(new ChangeOperationData(fromPID, toPID));
            ChangeOperation changeOperation = new ChangeOperation(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "CHANGEOPERATION", listChangeOpr);
            Gson gson = new Gson();
            String json = gson.toJson(changeOperation);
            Log.e("json B'fore base64", json);
            String data = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", data);
            getChangeOperationApi(data);
        } else {
            SelvoNorApplication.getInstance().hideProgress(this);
        }
    }

    private void getChangeOperationApi(String data) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            final Call<String> login = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), "\"" + data + "\"");
            login.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            SelvoNorApplication.getInstance().enbleTouch((Activity) OperationChangeActivity.this);
                            Log.e("response", response.body());
                            String decoded = response.body();
                            byte[] data1 = Base64.decode(decoded, Base64.DEFAULT);

                            String text = new String(data1);

                            JSONObject obj = new JSONObject(text.toString());
                            String pos_id = obj.getString("PosID");
                            pos_id = pos_id.replace("\"", "");
                            String dateString = obj.getString("DateString");
                            dateString = dateString.replace("\"", "");
                            String type = obj.getString("Type");
                            type = type.replace("\"", "");
                            JSONObject ErrorObj = obj.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorObj.optInt("ErrorCode");
                            String ErrorText = ErrorObj.getString("ErrorText");
                            ErrorText = ErrorText.replace("\"", "");
                            // Success path: sets the booking screen's course view from the stored
                            // boolCourse flag, then stores each returned operation's values.
                            if (ErrorCode == 0) {
                                if (SelvoNorApplication.getInstance().useBoolean("boolCourse")) {
                                    FragBookingScreen.actCourseView();
                                } else {
                                    FragBookingScreen.deactivateCourseView();
                                }
                                JSONArray jsonArray = obj.getJSONArray("Data");
                                // finish() runs inside this loop, so when Data holds one element
                                // the activity closes right after that element is stored.
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    int pid = jsonObject.getInt("PID");
                                    // The returned PID becomes the new OprPID, so the next change
                                    // request uses it as fromPID.
                                    SelvoNorApplication.getInstance().saveString("OprPID", String.valueOf(pid));
                                    String TName = jsonObject.getString("TName");

                                    double saldo = jsonObject.getDouble("Saldo");
                                    boolean takeAway = jsonObject.getBoolean("TakeAway");
                                    String info = jsonObject.getString("Info");
                                    int BookingCount = jsonObject.getInt("BookingCount");

                                    // LastBooking and all of the keys read from it are required.
                                    // Any missing key throws and sends control to the catch, which
                                    // calls getData. Keys saved before the throw keep their new
                                    // values.
                                    JSONObject LastBooking = jsonObject.getJSONObject("LastBooking");
                                    SelvoNorApplication.getInstance().saveInt("BID", LastBooking.getInt("BID"));
                                    SelvoNorApplication.getInstance().saveInt("BonNr", LastBooking.getInt("BonNr"));
                                    SelvoNorApplication.getInstance().saveString("ItemNr", LastBooking.getString("ItemNr"));
                                    SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(LastBooking.getDouble("Qty")));
                                    SelvoNorApplication.getInstance().saveString("Info", String.valueOf(info));
                                    SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(saldo));
                                    SelvoNorApplication.getInstance().saveString("TName", TName);
                                    SelvoNorApplication.getInstance().saveBoolean("TakeAway", takeAway);
                                    SelvoNorApplication.getInstance().saveString("AddText",  LastBooking.getString("AddText"));
                                    SelvoNorApplication.getInstance().saveBoolean("Cancel",  LastBooking.getBoolean("Cancel"));

                                    SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(LastBooking.getDouble("GPrice")));
                                    SelvoNorApplication.getInstance().saveString("BText", LastBooking.getString("BText"));
                                    SelvoNorApplication.getInstance().saveInt("BookingCount", BookingCount);
                                    SelvoNorApplication.getInstance().saveString("Course", LastBooking.getString("Course"));
                                    SelvoNorApplication.getInstance().saveBoolean("CourseCall", LastBooking.getBoolean("CourseCall"));
                                    Log.e("Aufruf von setcourseNumberColor mit ", String.valueOf(SelvoNorApplication.getInstance().useBoolean("CourseCall") + " " + SelvoNorApplication.getInstance().useString("Course")));
                                    // Called only after Course and CourseCall have been saved, as
                                    // the log line above reads those same keys back.
                                    FragBookingScreen.setcourseNumberColor();
                                    // FragOperations.tableplan is a static view and must be set
                                    // before this runs, or the call throws and the catch reloads
                                    // the list.
                                    FragOperations.tableplan.setVisibility(View.GONE);
                                    finish();
                                }
                            } else {
                                SelvoNorApplication.showToast(OperationChangeActivity.this, ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(OperationChangeActivity.this);
                                getData();
                            }
                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(OperationChangeActivity.this);
                            e.printStackTrace();
                            Bundle params = new Bundle();
                            params.putString("FAIL", e + "");
                            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                            // Every failure path of the change request ends in getData, including
                            // this catch, a non-2xx status and onFailure, so the list is always
                            // rebuilt after a failed change.
                            getData();

                        }
                    } else {
                        SelvoNorApplication.getInstance().hideProgress(OperationChangeActivity.this);
                        Log.i("ErrorBody", response.message());
                        getData();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    SelvoNorApplication.getInstance().hideProgress(OperationChangeActivity.this);
                    Log.e("fail", t.toString());
                    getData();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(this);
            Bundle params = new Bundle();
            params.putString("FAIL", e + "");
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);

        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivArrow:
                finish();
                break;
            case R.id.add:
                showDialogNewOperation(this, getResources().getString(R.string.Neuer_Vorgang), "", false);
                break;
            case R.id.ivRefresh:
                getData();
                break;
            case R.id.btnAushwal:
                // -1 is the value onCreate stored. While it remains, select only shows the NoData
                // toast.
                if(SelvoNorApplication.getInstance().useInt("ChangeOprPID")==-1){
                    SelvoNorApplication.showToast(this,getResources().getString(R.string.NoData));

                }else{
                    getChangeOperation(SelvoNorApplication.getInstance().useInt("ChangeOprPID"));

                }
                break;
        }
    }

    /* Dialog for Create New Operation*/
    public void showDialogNewOperation(final Activity activity, String msg, String anotherMsg, final boolean askNumberOfPersons) {
        // Builds a non-cancelable dialog with one text field. With askNumberOfPersons true, every
        // action just clears the field and closes. With false, OK and the keyboard's Done both
        // validate the text and create an operation. This activity always passes false.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back and outside touches do not close it. Only its own buttons and
        // the close icon do.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.create_new_opr);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ImageView dialogButton = dialog.findViewById(R.id.dialog_close);
        TextView text = dialog.findViewById(R.id.subHeading);
        TextView heading = dialog.findViewById(R.id.title);
        Button okBtn = dialog.findViewById(R.id.ok_button);
        Button abortBtn = dialog.findViewById(R.id.abort);
        final EditText etOprNumber = dialog.findViewById(R.id.etOprNumber);
        etOprNumber.requestFocus();
        // Re-applied after requestFocus so the keyboard is forced open for the focused field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // In this mode nothing is sent. Abort, Done and OK all clear the field, hide the keyboard
        // and dismiss.
        if (askNumberOfPersons) {
            abortBtn.setVisibility(View.VISIBLE);
            abortBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                    etOprNumber.setText("");
                    dialog.dismiss();
                }
            });
            etOprNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    Log.e("Hallo", "Listener");

                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        SelvoNorApplication.getInstance().hideProgress(SelvoNorApplication.getAppContext());
                        etOprNumber.setText("");
                        dialog.dismiss();
                        return true;
                    } else {
                        Log.e("Hallo", "Else");
                        return false;

                    }
                }
            });
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                    etOprNumber.setText("");
                    dialog.dismiss();
                }
            });
        } else {

            // Creation mode: the abort button is hidden, and Done and OK run the same checks.
            abortBtn.setVisibility(View.GONE);
            etOprNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    Log.e("Hallo", "Listener");

                    // Only IME_ACTION_DONE is handled. Other editor actions return false so the
                    // default behavior proceeds.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                            // Empty text shows a toast and keeps the dialog open. Any non-empty
                            // text reaches the dismiss below.
                            if (etOprNumber.getText().toString().equalsIgnoreCase("")) {
                                Toast.makeText(OperationChangeActivity.this, getResources().getString(R.string.NoData), Toast.LENGTH_SHORT).show();
                            } else {
                                // When the stored AskNumberOfPersons flag is set, the trimmed name
                                // goes to the persons dialog without the leading-space check. For
                                // example, " 12" is passed on as "12".
                                if (SelvoNorApplication.getInstance().useBoolean("AskNumberOfPersons")) {
                                    showAskNumberOfPersonsDialog(etOprNumber.getText().toString().trim());
                                } else {

                                     // Text starting with a space is not sent, yet the dialog is
                                     // still dismissed below. For example, " 12" is dropped, while
                                     // "12 " is trimmed and sent as "12" with 0 persons.
                                     if (!etOprNumber.getText().toString().startsWith(" ")) {
                                        createNewOperation(etOprNumber.getText().toString().trim(), 0);
                                    }
                                }
                                SelvoNorApplication.hideKeyBoard(v, getApplicationContext());
                                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                                etOprNumber.setText("");
                                dialog.dismiss();
                            }
                        } else {
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            etOprNumber.setText("");
                            dialog.dismiss();
                        }
                        // Returning true marks Done as consumed, including the empty-text case
                        // that keeps the dialog open.
                        return true;
                    } else {
                        Log.e("Hallo", "Else");
                        return false;

                    }
                }
            });
            // Same checks and outcomes as the Done handler above, with the keyboard hidden from
            // the pressed button's view.
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        if (etOprNumber.getText().toString().equalsIgnoreCase("")) {
                            Toast.makeText(OperationChangeActivity.this, getResources().getString(R.string.NoData), Toast.LENGTH_SHORT).show();
                        } else {
                            if (SelvoNorApplication.getInstance().useBoolean("AskNumberOfPersons")) {
                                showAskNumberOfPersonsDialog(etOprNumber.getText().toString().trim());
                            } else if (!etOprNumber.getText().toString().startsWith(" ")) {
                                createNewOperation(etOprNumber.getText().toString().trim(), 0);
                            }
                            SelvoNorApplication.hideKeyBoard(view, getApplicationContext());
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            etOprNumber.setText("");
                            dialog.dismiss();
                        }
                    } else {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                        etOprNumber.setText("");
                        dialog.dismiss();
                    }
                }
            });
        }

        // The heading shows msg and the subheading shows anotherMsg, which is empty for the plus
        // button.
        text.setText(anotherMsg);
        heading.setText(msg);
        okBtn.setBackgroundResource(R.drawable.ripple_green_white);
        // The close icon only dismisses. Unlike the other actions, it does not clear the field or
        // change the soft input mode.
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Second step when AskNumberOfPersons is set: reads a person count for tName and creates the
     * operation with it. Invalid input keeps this dialog open, while offline input closes it
     * unsent.
     */
    public void showAskNumberOfPersonsDialog(final String tName) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.ask_number_persons);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ImageView dialogButton = dialog.findViewById(R.id.dialog_close);
        TextView text = dialog.findViewById(R.id.subHeading);
        TextView heading = dialog.findViewById(R.id.title);
        Button okBtn = dialog.findViewById(R.id.ok_button);
        Button abortBtn = dialog.findViewById(R.id.abort);


        final EditText etOprNumber = dialog.findViewById(R.id.etOprNumber);
        etOprNumber.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(OperationChangeActivity.this)) {
                    // Empty text shows a fixed toast and leaves the dialog open.
                    if (etOprNumber.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(OperationChangeActivity.this, "Das Feld ist leer...", Toast.LENGTH_SHORT).show();
                    } else {
                        // Unlike the first dialog, text starting with a space does nothing here
                        // and the dialog stays open.
                        if (!etOprNumber.getText().toString().startsWith(" ")) {
                            SelvoNorApplication.hideKeyBoard(view, getApplicationContext());
                            // Text that is no int (non-digit or beyond int range) leaves the dialog
                            // open.
                            int persons;
                            try {
                                // The untrimmed text is parsed. "4" gives 4, while "4 " and "abc"
                                // throw and keep the dialog open. A signed value such as "-3"
                                // parses and is sent as is.
                                persons = Integer.parseInt(etOprNumber.getText().toString());
                            } catch (NumberFormatException e) {
                                return;
                            }
                            // The operation request is sent before the dialog closes. The overlay
                            // it shows is then hidden by the hideProgress call two lines down.
                            createNewOperation(tName, persons);
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            SelvoNorApplication.getInstance().hideProgress(OperationChangeActivity.this);
                            etOprNumber.setText("");
                            dialog.dismiss();
                        }
                    }
                } else {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    SelvoNorApplication.getInstance().hideProgress(OperationChangeActivity.this);
                    etOprNumber.setText("");
                    dialog.dismiss();
                }
            }
        });
        // Mirrors the OK handler for the keyboard's Done key.
        etOprNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.e("Hallo", "Listener");

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (NetworkUtils.isNetworkAvailable(OperationChangeActivity.this)) {
                        if (etOprNumber.getText().toString().equalsIgnoreCase("")) {
                            Toast.makeText(OperationChangeActivity.this, "Das Feld ist leer...", Toast.LENGTH_SHORT).show();
                        } else {
                            if (!etOprNumber.getText().toString().startsWith(" ")) {
                                SelvoNorApplication.hideKeyBoard(v, getApplicationContext());
                                int persons;
                                try {
                                    persons = Integer.parseInt(etOprNumber.getText().toString());
                                } catch (NumberFormatException e) {
                                    // True consumes the Done key even though the count could not
                                    // be parsed, so the dialog stays open.
                                    return true;
                                }
                                createNewOperation(tName, persons);
                                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                SelvoNorApplication.getInstance().hideProgress(OperationChangeActivity.this);
                                etOprNumber.setText("");
                                dialog.dismiss();
                            }
                        }
                    } else {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        SelvoNorApplication.getInstance().hideProgress(OperationChangeActivity.this);
                        etOprNumber.setText("");
                        dialog.dismiss();
                    }
                    return true;
                } else {
                    Log.e("Hallo", "Else");
                    return false;

                }
            }
        });


        okBtn.setBackgroundResource(R.drawable.ripple_green_white);
        // The close icon here also clears the field and hides the keyboard before dismissing.
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(OperationChangeActivity.this);
                etOprNumber.setText("");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Clears the stored Course and resets FragBookingScreen.activate to 0 before sending, so these
     * resets happen even if the request later fails. The request carries one entry with the name,
     * two false flags and the person count, which is 0 when no count was asked.
     */
    private void createNewOperation(String tableName, int numberOfPersons) {

        SelvoNorApplication.getInstance().saveString("Course", "");
        FragBookingScreen.activate = 0;
        SelvoNorApplication.getInstance().showProgress(this, "", getResources().getString(R.string.loading));
        List<CreateOperationData> listCreateOpr = new ArrayList<CreateOperationData>();
        listCreateOpr.add(new CreateOperationData(tableName, false, false, numberOfPersons));
        CreateOperation createOperation = new CreateOperation(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "CREATEOPERATION", listCreateOpr);
        Gson gson = new Gson();
        String json = gson.toJson(createOperation);
        Log.e("json B'fore base64", json);
        String data = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
        Log.e("datavalue", data);
        createNewOperationApi(data);
    }

    /**
     * Sends CREATEOPERATION. For each returned operation it stores that operation's and its last
     * booking's values, then immediately requests a change to its PID, which makes the new
     * operation current and closes this activity on success.
     */
    private void createNewOperationApi(String data) {
        Log.e("Ausgabe String", data);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            final Call<String> login = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), "\"" + data + "\"");
            login.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        ArrayList<GetCourseCallListModel> courseList = new ArrayList<GetCourseCallListModel>();
                        try {
                            String decoded = response.body();
                            byte[] data1 = Base64.decode(decoded, Base64.DEFAULT);
                            String text = new String(data1);

                            JSONObject obj = new JSONObject(text);
                            Log.e("Obj", String.valueOf(obj));
                            JSONObject ErrorObj = obj.getJSONObject("ErrorInfo");

                            int ErrorCode = ErrorObj.optInt("ErrorCode");
                            String ErrorText = ErrorObj.getString("ErrorText");
                            ErrorText = ErrorText.replace("\"", "");

                            // As in the other handlers, an ErrorCode of 0, or an absent one,
                            // counts as success.
                            if (ErrorCode == 0) {
                                JSONArray jsonArray = obj.getJSONArray("Data");
                                String tableName="";
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    tableName = jsonObject.getString("TName");
                                    String Info = jsonObject.getString("Info");
                                    double saldo = jsonObject.getDouble("Saldo");
                                    int BookingCount = jsonObject.getInt("BookingCount");
                                    boolean takeAway = jsonObject.getBoolean("TakeAway");


                                    JSONObject LastBooking = jsonObject.getJSONObject("LastBooking");

                                    // ListCourse must be present as an array for each element, or
                                    // the catch below runs before any of that element's values are
                                    // saved.
                                    JSONArray ListCourse = jsonObject.getJSONArray("ListCourse");
                                    for (int j = 0; j < ListCourse.length(); j++)
                                    {

                                        JSONObject jsonObject1 = ListCourse.getJSONObject(j);
                                        Log.e("Test JSON Structure", jsonObject.toString());
                                        String Course = jsonObject1.getString("Course");
                                        String CourseTime = jsonObject1.getString("CourseTime");
                                        // CourseCall is read as a string in each course entry. The
                                        // LastBooking block below reads it as a boolean.
                                        String CourseCall = jsonObject1.getString("CourseCall");
                                        GetCourseCallListModel single = new GetCourseCallListModel(Course, CourseTime, CourseCall);
                                        courseList.add(single);
                                    }
                                    // These keys match the ones the change reply writes. If the
                                    // following change succeeds, its handler overwrites them with
                                    // the server's values for the same operation.
                                    SelvoNorApplication.getInstance().saveInt("BID", LastBooking.getInt("BID"));
                                    SelvoNorApplication.getInstance().saveInt("BonNr", LastBooking.getInt("BonNr"));
                                    SelvoNorApplication.getInstance().saveString("ItemNr", LastBooking.getString("ItemNr"));
                                    SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(LastBooking.getDouble("Qty")));
                                    SelvoNorApplication.getInstance().saveString("Info", String.valueOf(Info));
                                    SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(saldo));
                                    SelvoNorApplication.getInstance().saveString("TName", tableName);
                                    SelvoNorApplication.getInstance().saveBoolean("TakeAway", takeAway);
                                    SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(LastBooking.getDouble("GPrice")));
                                    SelvoNorApplication.getInstance().saveString("BText", String.valueOf(LastBooking.getString("BText")));
                                    SelvoNorApplication.getInstance().saveInt("BookingCount", BookingCount);
                                    SelvoNorApplication.getInstance().saveBoolean("Cancel",  LastBooking.getBoolean("Cancel"));
                                    SelvoNorApplication.getInstance().saveString("Course", LastBooking.getString("Course"));
                                    SelvoNorApplication.getInstance().saveBoolean("CourseCall", LastBooking.getBoolean("CourseCall"));

                                    // The returned PID becomes the change target.
                                    // getChangeOperation takes OprPID as fromPID, so the switch is
                                    // from the previously current operation to the new one.
                                    changePid = jsonObject.getInt("PID");
                                    getChangeOperation(changePid);

                                }
                                // Runs after getChangeOperation has already shown its own progress
                                // overlay for the change request.
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            } else {
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                                SelvoNorApplication.showToast(OperationChangeActivity.this, ErrorText);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            Bundle params = new Bundle();
                            params.putString("FAIL", e + "");
                            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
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
            Bundle params = new Bundle();
            params.putString("FAIL", e + "");
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);

        }
    }


    /**
     * Empty override, so the system back action does nothing. The activity closes only through the
     * two finish() calls: the back arrow and a successful change.
     */
    @Override
    public void onBackPressed() {
    }
}
