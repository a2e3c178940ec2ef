package com.selvonor.posbillmobile.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.selvonor.posbillmobile.app.adapter.AllOperations;
import com.selvonor.posbillmobile.app.adapter.CancelReasonAdapter;
import com.selvonor.posbillmobile.app.adapter.FragCustomerAllBookingsInterface;
import com.selvonor.posbillmobile.app.adapter.GetAddtionalTestsAdapter;
import com.selvonor.posbillmobile.app.adapter.GetInHouseVoucherAdapter;
import com.selvonor.posbillmobile.app.common.DecimalInputTextWatcher;
import com.selvonor.posbillmobile.app.model.BookingOperationsModel;
import com.selvonor.posbillmobile.app.model.GetInHouseTextModel;
import com.selvonor.posbillmobile.app.request.CancelBook;
import com.selvonor.posbillmobile.app.request.CancelBookData;
import com.selvonor.posbillmobile.app.request.CheckCancelBook;
import com.selvonor.posbillmobile.app.request.CheckCancelBookData;
import com.selvonor.posbillmobile.app.request.GetAdditionalText;
import com.selvonor.posbillmobile.app.request.GetAdditionalTextData;
import com.selvonor.posbillmobile.app.request.GetInHouseTexts;
import com.selvonor.posbillmobile.app.request.GetInHouseTextsData;
import com.selvonor.posbillmobile.app.request.GetOperation;
import com.selvonor.posbillmobile.app.request.GetOperationData;
import com.selvonor.posbillmobile.app.request.SetAdditionalTestsData;
import com.selvonor.posbillmobile.app.request.SetAddtionalText;
import com.selvonor.posbillmobile.app.request.SetDiscount;
import com.selvonor.posbillmobile.app.request.SetDiscountData;
import com.selvonor.posbillmobile.app.request.SetInHouse;
import com.selvonor.posbillmobile.app.request.SetInHouseData;
import com.selvonor.posbillmobile.app.request.SetLoss;
import com.selvonor.posbillmobile.app.request.SetLossData;
import com.selvonor.posbillmobile.app.request.SetPrice;
import com.selvonor.posbillmobile.app.request.SetPriceData;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts the booking list and also acts as the FragCustomerAllBookingsInterface callback target, so
 * the list adapter and the dialogs built here call back into this same object to start requests.
 * The lifecycle fixes the order: onCreate binds the views and takes the request timestamp, and
 * only then does onResume read OprPID and load the operation, so every handler can assume the
 * views exist.
 */
public class CustomerAllBookingsActivity extends AppCompatActivity implements FragCustomerAllBookingsInterface {

    /**
     * Self-reference handed to each AllOperations adapter created in getOpenOperationApi, so the
     * rows can reach this activity's interface methods to open dialogs and send requests.
     */
    FragCustomerAllBookingsInterface fragCustomerAllBookingsInterface = this;

    public TextView mTitlePrice;
    public TextView mProcessNumber;
    /**
     * Parallel arrays filled by getAdditionalTextsApiApi: arr[i] is a display text and arr2[i] is
     * its value as the server sent it, for example "1.5", "0.0" or blank. showDialogAdditionalText
     * reads both by the same index, and each new reply replaces both arrays together.
     */
    public String[] arr;
    public String[] arr2;
    /**
     * Pattern for the request timestamp: year-month-day, a literal T, the time with milliseconds,
     * then a literal Z. Letters inside single quotes are written as plain text, and the clock
     * values come from the formatter's default time zone. Because the field is static, every
     * instance of this activity uses the same formatter.
     */
    private static final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Formatted once in onCreate and then reused, so every request built on this screen carries
     * the moment the activity was created. The additional-text requests are the exception: they
     * send the date passed to them.
     */
    String date;
    /**
     * The most recently created adapter. getOpenOperationApi replaces it after each parsed booking
     * row, and every instance wraps the same BookingOperationsModelList object.
     */
    AllOperations allOperations;
    /**
     * Operation id parsed from the stored OprPID in onResume. In this class it is read only as the
     * operation id of the discount request.
     */
    int Pid;
    public String TName;
    /**
     * Answers from the last CHECKCANCELBOOK reply. The withdrawal and quantity dialogs read these
     * fields to choose the next step of the cancel chain, instead of receiving the answers as
     * arguments.
     */
    private boolean askWithdrawal, askQuantity, askCancellationReason;

    /**
     * Rows shown in the list. It is cleared at the start of each reload and refilled from the
     * reply. The price dialog and the adapters use positions into it, so a position refers to the
     * rows of the last reload.
     */
    ArrayList<BookingOperationsModel> BookingOperationsModelList = new ArrayList<>();
    /**
     * Captured when the activity is created and used only to format the request timestamp.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * Formats balances as euro amounts in the German style; for example, 12.5 is shown as "12,50
     * €".
     */
    NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.GERMANY);
    private ListView allOprRecyclerView;
    public ImageView mIvRunnerStar;
    public ImageView mIvInfo;
    public ImageView mIvInfoBorder;
    public ImageView mIvBack;
    public TextView qty;
    View v;
    FirebaseAnalytics mFirebaseAnalytics;
    RelativeLayout rlBookingTitle;

    private boolean checkerATV = true;

    /**
     * Runs after onCreate each time the screen comes to the foreground, so the views are already
     * bound. OprPID must hold a decimal integer string, or parseInt throws and the activity fails.
     * Every resume hides the runner star and the info icon, shows the title row and reloads the
     * bookings from the server.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Pid = Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID"));
        mIvRunnerStar.setVisibility(View.GONE);
        rlBookingTitle.setVisibility(View.VISIBLE);
        mIvInfo.setVisibility(View.GONE);
        getOpenOperation();
    }

    /**
     * Binds the layout and the views first, because onResume and every reply handler write into
     * them. The request timestamp is fixed here once. Firebase Analytics is set up last, but still
     * before onResume starts the first request, so the reply handlers can log events through it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frag_customers_operations);
        // One timestamp for the whole life of this activity; a screen left open keeps sending the
        // time it was created.
        date = sdf.format(cal.getTime());
        initViews();
        initListners();
        // The back icon closes the screen with finish, which returns to whatever activity lies
        // below it in the task.
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerAllBookingsActivity.this.finish();
            }
        });
        //.........................Firebase Analyticls.......................
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Empty override, so the system back action does nothing on this screen; the back icon wired
     * in onCreate is the way out it offers.
     */
    @Override
    public void onBackPressed() {
        //nothing hapen
    }

    public void initListners() {

    }

    /**
     * Looks up the list, the header texts and the header icons in the activity layout.
     * setContentView must run first, or every lookup returns null and the later view calls throw.
     */
    public void initViews() {
        allOprRecyclerView = findViewById(R.id.allOprRecyclerView);
        mIvRunnerStar = findViewById(R.id.ivRunnerStar);
        rlBookingTitle = findViewById(R.id.rlBookingTitle);
        mIvInfo = findViewById(R.id.ivInfo);
        mIvInfoBorder = findViewById(R.id.ivInfoBorderStar);
        mIvBack = findViewById(R.id.ivBack);
        mTitlePrice = findViewById(R.id.titlePrice);
        mProcessNumber = findViewById(R.id.processNumber);
    }

    /**
     * Replays the slide-in animation on the rows. The controller is set first, then the adapter is
     * told its data changed, then the animation is scheduled, so it plays on the next layout pass
     * over the new rows. The adapter must be a BaseAdapter; if the list has no adapter yet, the
     * call on it throws a NullPointerException.
     */
    public void runLayoutAnimation(final ListView listView) {
        final Context context = listView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_slide_right);

        listView.setLayoutAnimation(controller);
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        listView.scheduleLayoutAnimation();
    }

    /**
     * Builds and sends a GETOPERATION request for the operation stored under OprPID. Any progress
     * dialog still open is hidden first, then a new one is shown while the request runs, and the
     * reply handler hides it. Without a network only a toast appears, and the list keeps its
     * current rows because nothing has been cleared yet.
     */
    @Override
    public void getOpenOperation() {
        SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);

        if (NetworkUtils.isNetworkAvailable(CustomerAllBookingsActivity.this)) {
            SelvoNorApplication.getInstance().showProgress(CustomerAllBookingsActivity.this, "", getResources().getString(R.string.loading));
            // The operation id is parsed again from storage rather than taken from the Pid field,
            // so each reload picks up the current OprPID value.
            int operationId = Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID"));
            ArrayList<GetOperationData> getOperationDataArrayList = new ArrayList<>();
            getOperationDataArrayList.add(new GetOperationData(operationId));
            // Every request object here has the same four parts: the client id from storage, the
            // timestamp string, a command name and a one-element list holding the data for that
            // command.
            GetOperation getOperation = new GetOperation(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETOPERATION", getOperationDataArrayList);
            Gson gson = new Gson();
            String json = gson.toJson(getOperation);
            Log.e("json B'fore base64", json);
            // Base64.DEFAULT inserts a line break every 76 characters; the next step removes the
            // line breaks so the encoded request is a single unbroken string before it is wrapped
            // in quotes.
            String datavalueAfter = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
            String datavalue = datavalueAfter.replace("\n", "");
            Log.e("OpenOperation:::", datavalue);
            getOpenOperationApi(datavalue);
        } else {
            SelvoNorApplication.showToast(CustomerAllBookingsActivity.this, getResources().getString(R.string.noInternet));
        }
    }

    /**
     * Sends the encoded request and rebuilds the booking list from the reply. The list is emptied
     * before the call is queued, so the data is already gone while the request is in flight.
     * Retrofit on Android delivers the callback on the main thread, which lets the handler update
     * views directly.
     */
    @Override
    public void getOpenOperationApi(String datavalue) {
        BookingOperationsModelList.clear();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            // The body is sent as a JSON string literal: the Base64 text enclosed in double
            // quotes. Every ...Api method in this class wraps its body the same way before calling
            // submitData.
            datavalue = "\"" + datavalue + "\"";
            // The client id is sent to submitData as its own argument, in addition to being inside
            // the encoded JSON.
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), datavalue);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    // Only a 2xx status reaches the parsing; anything else goes to the else branch
                    // below, which hides the progress dialog and logs the status message.
                    if (response.isSuccessful()) {
                        try {
                            SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                            Log.e("response", response.body());
                            String base64Response = response.body();
                            // The reply body is Base64 as well. It is decoded to bytes and then
                            // parsed as one JSON object with ErrorInfo, MessageInfo and Data
                            // members; text that is not valid Base64 or JSON throws and ends in
                            // the catch below.
                            byte[] responseValue = Base64.decode(base64Response, Base64.DEFAULT);
                            String responseNow = new String(responseValue);
                            JSONObject jsonObject = new JSONObject(responseNow);
                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            // optInt returns 0 when ErrorCode is missing, which counts as success.
                            // A missing ErrorText, however, makes getString throw, and the whole
                            // reply is then treated as a failure.
                            int errorCode = errorInfo.optInt("ErrorCode");
                            String errorText = errorInfo.getString("ErrorText");
                            errorText = errorText.replace("\"", "");
                            if (errorCode == 0) {

                                // MessageInfo is required on success: getJSONObject throws if it
                                // is absent, and the list is then not rebuilt even though the
                                // error code was 0.
                                JSONObject messageInfo = jsonObject.getJSONObject("MessageInfo");
                                int messageID = messageInfo.optInt("MessageID");
                                String messageText = messageInfo.getString("MessageText");
                                messageText = messageText.replace("\"", "");
                                // Data is an array of operation objects. Each one rewrites the
                                // header with its TName and Saldo, so when several arrive the last
                                // one's values stay on screen, while the bookings of all of them
                                // are appended to the same list.
                                JSONArray dataArray = jsonObject.getJSONArray("Data");
                                for (int i = 0; i < dataArray.length(); i++) {

                                    JSONObject dataObj = dataArray.getJSONObject(i);

                                    String tname = dataObj.getString("TName");
                                    mProcessNumber.setText(CustomerAllBookingsActivity.this.getResources().getText(R.string.Vorgang) + " " + tname);
                                    double saldo = dataObj.getDouble("Saldo");
                                    // Example: a Saldo of 23.4 appears in the header as "23,40 €"
                                    // through the German currency format.
                                    mTitlePrice.setText(String.valueOf(currencyFormat.format(saldo)));
                                    JSONArray jArrayBookingData = dataObj.getJSONArray("BookingData");

                                    for (int k = 0; k < jArrayBookingData.length(); k++) {
                                        JSONObject dataValue = jArrayBookingData.getJSONObject(k);
                                        BookingOperationsModel bookingOperationsModel = new BookingOperationsModel();
                                        // Every booking key read here is required. getInt,
                                        // getDouble, getString and getBoolean throw when a key is
                                        // missing or its value does not convert, and that
                                        // exception stops the reload in the catch, leaving only
                                        // the rows parsed so far in the list.
                                        bookingOperationsModel.setBType(dataValue.getInt("BType".replace("", "")));
                                        bookingOperationsModel.setBID(dataValue.getInt("BID".replace("", "")));
                                        bookingOperationsModel.setDiscount(dataValue.getInt("Discount".replace("", "")));
                                        bookingOperationsModel.setInHouseVoucher(dataValue.getInt("InHouseVoucher".replace("", "")));
                                        bookingOperationsModel.setBonNr(dataValue.getInt("BonNr".replace("", "")));
                                        bookingOperationsModel.setItemNr(dataValue.getString("ItemNr".replace("", "")));
                                        bookingOperationsModel.setQty(dataValue.getDouble("Qty".replace("", "")));
                                        bookingOperationsModel.setEPrice(dataValue.getDouble("EPrice".replace("", "")));
                                        bookingOperationsModel.setGPrice(dataValue.getDouble("GPrice".replace("", "")));
                                        bookingOperationsModel.setBText(dataValue.getString("BText".replace("", "")));
                                        bookingOperationsModel.setAddText(dataValue.getString("AddText".replace("", "")));
                                        bookingOperationsModel.setTakeAway(dataValue.getBoolean("TakeAway".replace("", "")));
                                        bookingOperationsModel.setDiscountable(dataValue.getBoolean("Discountable".replace("", "")));
                                        bookingOperationsModel.setCancel(dataValue.getBoolean("Cancel".replace("", "")));
                                        bookingOperationsModel.setAdditionalItem(dataValue.getBoolean("AdditionalItem".replace("", "")));
                                        bookingOperationsModel.setCourse(dataValue.getString("Course").replace("", ""));
                                        bookingOperationsModel.setCourseCall(dataValue.getBoolean("CourseCall".replace("", "")));
                                        Log.e("List of Courses", bookingOperationsModel.getCourse());
                                        BookingOperationsModelList.add(bookingOperationsModel);
                                        // A new adapter over the same list object is created and
                                        // set after each row, so after the last row the list shows
                                        // every booking. Each adapter also receives this activity
                                        // as its callback.
                                        allOperations = new AllOperations(CustomerAllBookingsActivity.this, BookingOperationsModelList, fragCustomerAllBookingsInterface);
                                        allOprRecyclerView.setAdapter(allOperations);

                                        // On the first row of each operation object, the Course of
                                        // list element 0 is stored. With one operation object this
                                        // is its first booking; for a later object it is still
                                        // element 0, the first booking overall.
                                        if (k == 0) {
                                            SelvoNorApplication.getInstance().saveString("Course", BookingOperationsModelList.get(0).getCourse());
                                        }
                                        SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                                    }
                                    // Called once per operation object, after its bookings. If
                                    // BookingData is empty and the list has no adapter yet, this
                                    // call throws and the catch below records the failure.
                                    runLayoutAnimation(allOprRecyclerView);
                                }
                                //.........................Firebase Analyticls.......................
                                Log.e("eventlogging", "new Bundle params");
                                // The OPERATION event is logged after every reply with error code
                                // 0, including one whose Data array is empty.
                                Bundle params = new Bundle();
                                params.putString("OPEN_OPERATION", "OPEN_OPERATION");
                                mFirebaseAnalytics.logEvent("OPERATION", params);
                                //.........................Firebase Analyticls.......................
                            }else{
                                // With a server error the server's text is shown, and the list
                                // data stays empty because it was cleared before the call.
                                Toast.makeText(CustomerAllBookingsActivity.this,errorText,Toast.LENGTH_SHORT).show();
                                SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                            }
                        } catch (Exception e) {
                            // Any parse or view failure in the handler ends up here. The exception
                            // text is sent to analytics as an API_CONNECTION event, and the user
                            // gets no message.
                            SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                            e.printStackTrace();
                            //.........................Firebase Analyticls.......................
                            Bundle params = new Bundle();
                            params.putString("FAIL", e + "");
                            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                            //.........................Firebase Analyticls.......................
                        }
                    } else {
                        // An HTTP error status only hides the progress dialog and logs the status
                        // message; no toast is shown.
                        SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                        Log.i("ErrorBody", response.message());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Transport failures, such as no connection or a timeout, only log the error
                    // and hide the progress dialog.
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                }
            });
        } catch (Exception e) {
            // Errors thrown while the service is created or the call is queued are printed and
            // reported to analytics here.
            e.printStackTrace();
            //.........................Firebase Analyticls.......................
            Bundle params = new Bundle();
            params.putString("FAIL", e + "");
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
            //.........................Firebase Analyticls.......................
        }
    }

    /**
     * Sends a SETDISCOUNT request for booking bid of operation pid with the discount number. The
     * discount dialog passes its Pid field and the value it parsed, for example 10.5 for the input
     * "10,5".
     */
    @Override
    public void SetDiscountOperation(int pid, double discount, int bid) {
        if (NetworkUtils.isNetworkAvailable(CustomerAllBookingsActivity.this)) {
            SelvoNorApplication.getInstance().showProgress(CustomerAllBookingsActivity.this, "", getResources().getString(R.string.loading));
            ArrayList<SetDiscountData> setDiscountDataArrayList = new ArrayList<>();
            // The data entry is built in the order operation id, booking id, discount, which
            // differs from the parameter order of this method.
            setDiscountDataArrayList.add(new SetDiscountData(pid, bid, discount));
            SetDiscount getOperation = new SetDiscount(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETDISCOUNT", setDiscountDataArrayList);
            Gson gson = new Gson();
            String json = gson.toJson(getOperation);
            Log.e("json B'fore base64", json);
            String datavalueAfter = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
            String datavalue = datavalueAfter.replace("\n", "");
            Log.e("datavalue", datavalue);
            SetDiscountOperationApi(datavalue);
        } else {
            SelvoNorApplication.showToast(CustomerAllBookingsActivity.this, getResources().getString(R.string.noInternet));
        }
    }

    /**
     * Handles the SETDISCOUNT reply. On error code 0, Data is a single object here, not an array,
     * and carries OperationSaldo, BookingCount and LastBooking. The handler copies them into
     * storage, shows the new balance at once, hides the progress dialog and then reloads, so the
     * header changes before the rows do.
     */
    @Override
    public void SetDiscountOperationApi(String datavalue) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            datavalue = "\"" + datavalue + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), datavalue);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String base64Response = response.body();
                            byte[] responseValue = Base64.decode(base64Response, Base64.DEFAULT);
                            String responseNow = new String(responseValue);
                            JSONObject jsonObject = new JSONObject(responseNow);
                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int errorCode = errorInfo.optInt("ErrorCode");
                            String errorText = errorInfo.getString("ErrorText");
                            errorText = errorText.replace("\"", "");
                            // A server error shows its text and stops here: nothing is stored and
                            // the list is not reloaded.
                            if (errorCode != 0) {
                                SelvoNorApplication.showToast(CustomerAllBookingsActivity.this, errorText);
                                SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                                return;
                            }

                            JSONObject messageInfo = jsonObject.getJSONObject("MessageInfo");
                            int messageID = messageInfo.optInt("MessageID");
                            String messageText = messageInfo.getString("MessageText");
                            messageText = messageText.replace("\"", "");
                            // getJSONObject throws if Data, OperationSaldo, BookingCount or any
                            // LastBooking key below is missing; the catch then hides the progress
                            // dialog and the stored values keep whatever was written before the
                            // failing key.
                            JSONObject dataObject = jsonObject.getJSONObject("Data");
                            double operationData = dataObject.getDouble("OperationSaldo");
                            int bookingCount = dataObject.getInt("BookingCount");
                            JSONObject lastBooking = dataObject.getJSONObject("LastBooking");
                            // These keys hold the fields of the last booking the server reports,
                            // which need not be the booking just changed. Later steps read them:
                            // BonNr decides in showDialogForCancel whether the server is asked
                            // first, and BID, GPrice and Saldo feed the local total in the
                            // additional-text dialog.
                            SelvoNorApplication.getInstance().saveInt("BID", lastBooking.getInt("BID"));
                            SelvoNorApplication.getInstance().saveInt("BonNr", lastBooking.getInt("BonNr"));
                            SelvoNorApplication.getInstance().saveString("ItemNr", lastBooking.getString("ItemNr"));
                            SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(lastBooking.getDouble("Qty")));
                            SelvoNorApplication.getInstance().saveString("EPrice", String.valueOf(lastBooking.getDouble("EPrice")));
                            SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(lastBooking.getDouble("GPrice")));
                            SelvoNorApplication.getInstance().saveString("BText", lastBooking.getString("BText"));
                            SelvoNorApplication.getInstance().saveBoolean("TakeAway", lastBooking.getBoolean("TakeAway"));
                            SelvoNorApplication.getInstance().saveBoolean("Discountable", lastBooking.getBoolean("Discountable"));
                            SelvoNorApplication.getInstance().saveInt("BType", lastBooking.getInt("BType"));
                            SelvoNorApplication.getInstance().saveString("AddText", lastBooking.getString("AddText"));
                            SelvoNorApplication.getInstance().saveBoolean("Cancel", lastBooking.getBoolean("Cancel"));
                            SelvoNorApplication.getInstance().saveInt("Discount", lastBooking.getInt("Discount"));
                            SelvoNorApplication.getInstance().saveInt("InHouseVoucher", lastBooking.getInt("InHouseVoucher"));
                            SelvoNorApplication.getInstance().saveString("Course", lastBooking.getString("Course"));
                            SelvoNorApplication.getInstance().saveBoolean("CourseCall", lastBooking.getBoolean("CourseCall"));
                            // Numbers such as Qty, the prices and Saldo are stored as strings from
                            // String.valueOf(double); for example, 11.5 becomes "11.5", which
                            // Float.parseFloat can read back in showDialogAdditionalText.
                            SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(operationData));
                            SelvoNorApplication.getInstance().saveInt("BookingCount", bookingCount);
                            mTitlePrice.setText(String.valueOf(currencyFormat.format(operationData)));
                            SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                            // The reload runs after the storage writes; getOpenOperation hides the
                            // progress dialog again and shows its own while the list is fetched.
                            getOpenOperation();

                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                            //.........................Firebase Analyticls.......................
                            Bundle params = new Bundle();
                            params.putString("FAIL", e + "");
                            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                            //.........................Firebase Analyticls.......................
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
            //.........................Firebase Analyticls.......................
            Bundle params = new Bundle();
            params.putString("FAIL", e + "");
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
            //.........................Firebase Analyticls.......................
        }
    }

    /**
     * Opens a price entry dialog for the booking at position in the current list. The text is
     * converted to a number with a comma as decimal mark and sent through SetPriceAllBooking. The
     * booking id is looked up only on confirm, so position must still be valid for the list as it
     * is at that moment.
     */
    @Override
    public void addPrice(final double gPrice, final int position, int windowAnimations, Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = windowAnimations;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable: back and outside touches are ignored, so the OK, Done and cancel paths
        // are the only ways to close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.add_extra_number);
        // The soft input mode is set twice. The later ALWAYS_VISIBLE setting replaces VISIBLE, so
        // the keyboard opens with the dialog on the focused field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        TextView title = dialog.findViewById(R.id.title);
        TextView subHeading = dialog.findViewById(R.id.tvDesc);
        subHeading.setText(getResources().getText(R.string.PreiseingabeDesc));
        title.setText(getResources().getText(R.string.Preiseingabe));
        Button okButton = dialog.findViewById(R.id.ok_button);
        final EditText etCount = dialog.findViewById(R.id.etCount);
        etCount.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // DecimalInputTextWatcher receives the field and 2. It runs before the watcher added next,
        // because a TextView calls its watchers in the order they were added.
        etCount.addTextChangedListener(new DecimalInputTextWatcher(etCount, 2));
        etCount.addTextChangedListener(new TextWatcher() {
            // sBackup remembers the last non-empty text. If anything inside the try throws, the
            // field is reset to that text and the cursor moved to its end; that setText call runs
            // this watcher again.
            String sBackup;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (!s.toString().equals("")) {
                        sBackup = s.toString();
                    }
                } catch (Exception ex) {
                    etCount.setText(sBackup);
                    etCount.setSelection(etCount.getText().toString().length());
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This branch catches empty or whitespace-only input and a lone ",". In that case
                // nothing is sent and the dialog stays open.
                if (etCount.getText().toString().trim().equalsIgnoreCase("") || etCount.getText().toString().trim().equals(",")) {

                } else {
                    // The comma is replaced before parsing, so "12,50" is sent as 12.5. The
                    // booking id comes from the row at position, the operation id from the stored
                    // OprPID. The dialog closes at once, and the outcome shows later through
                    // setPriceApi.
                    SetPriceAllBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")),
                            BookingOperationsModelList.get(position).getBID(), Double.parseDouble(etCount.getText().toString().replace(',', '.')));
                    dialog.dismiss();

                }
            }
        });

        etCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is handled. For invalid input or other actions the method
                // returns false, which lets the keyboard's default handling continue, and the
                // dialog stays open with its text.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (etCount.getText().toString().trim().equalsIgnoreCase("") || etCount.getText().toString().trim().equals(",")) {

                    } else {
                        Log.e("setpriceapicall", "addpriceinmethod");
                        Log.e("setpriceapicall", "setprice_ok_button");
                        SetPriceAllBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")),
                                BookingOperationsModelList.get(position).getBID(), Double.parseDouble(etCount.getText().toString().replace(',', '.')));
                        dialog.dismiss();
                        handled = true;
                    }
                }
                return handled;
            }
        });

        Button cancelButton = dialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hides the keyboard, hides any progress dialog through the application
                // context, clears the field and closes without sending anything.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                etCount.setText("");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Handles the SETPRICE reply. Unlike the other setters, it queues the reload through
     * getOpenOperation first and writes the stored fields after that. The reload's reply arrives
     * in a later main-thread callback, so these writes still finish before the list is rebuilt.
     */
    @Override
    public void setPriceApi(String getValue1) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            getValue1 = "\"" + getValue1 + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), getValue1);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            // The progress dialog is hidden as soon as a 2xx reply arrives, before
                            // parsing, and again on each later path.
                            SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                            Log.e("response", response.body());
                            String base64Response = response.body();
                            byte[] responseValue = Base64.decode(base64Response, Base64.DEFAULT);
                            String responseNow = new String(responseValue);
                            JSONObject jsonObject = new JSONObject(responseNow);
                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int errorCode = errorInfo.optInt("ErrorCode");
                            String errorText = errorInfo.getString("ErrorText");
                            errorText = errorText.replace("\"", "");
                            // Only error code 0 triggers the reload and the storage writes; a
                            // non-zero code shows the server's text and leaves storage and the
                            // list as they were.
                            if (errorCode == 0) {
                                getOpenOperation();

                                JSONObject messageInfo = jsonObject.getJSONObject("MessageInfo");
                                int messageID = messageInfo.optInt("MessageID");
                                String messageText = messageInfo.getString("MessageText");
                                messageText = messageText.replace("\"", "");
                                JSONObject dataObject = jsonObject.getJSONObject("Data");
                                double operationData = dataObject.getDouble("OperationSaldo");
                                int bookingCount = dataObject.getInt("BookingCount");
                                JSONObject lastBooking = dataObject.getJSONObject("LastBooking");
                                SelvoNorApplication.getInstance().saveInt("BID", lastBooking.getInt("BID"));
                                SelvoNorApplication.getInstance().saveInt("BonNr", lastBooking.getInt("BonNr"));
                                SelvoNorApplication.getInstance().saveString("ItemNr", lastBooking.getString("ItemNr"));
                                SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(lastBooking.getDouble("Qty")));
                                SelvoNorApplication.getInstance().saveString("EPrice", String.valueOf(lastBooking.getDouble("EPrice")));
                                SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(lastBooking.getDouble("GPrice")));
                                SelvoNorApplication.getInstance().saveString("BText", lastBooking.getString("BText"));
                                SelvoNorApplication.getInstance().saveBoolean("TakeAway", lastBooking.getBoolean("TakeAway"));
                                SelvoNorApplication.getInstance().saveBoolean("Discountable", lastBooking.getBoolean("Discountable"));
                                SelvoNorApplication.getInstance().saveInt("BType", lastBooking.getInt("BType"));
                                SelvoNorApplication.getInstance().saveString("AddText", lastBooking.getString("AddText"));
                                SelvoNorApplication.getInstance().saveBoolean("Cancel", lastBooking.getBoolean("Cancel"));
                                SelvoNorApplication.getInstance().saveInt("Discount", lastBooking.getInt("Discount"));
                                SelvoNorApplication.getInstance().saveInt("InHouseVoucher", lastBooking.getInt("InHouseVoucher"));
                                SelvoNorApplication.getInstance().saveString("Course", lastBooking.getString("Course"));
                                SelvoNorApplication.getInstance().saveBoolean("CourseCall", lastBooking.getBoolean("CourseCall"));
                                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(operationData));
                                SelvoNorApplication.getInstance().saveInt("BookingCount", bookingCount);
                                mTitlePrice.setText(String.valueOf(currencyFormat.format(operationData)));
                                SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                            } else {
                                SelvoNorApplication.showToast(CustomerAllBookingsActivity.this, errorText);
                                SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                            }

                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                            e.printStackTrace();
                            //.........................Firebase Analyticls.......................
                            Bundle params = new Bundle();
                            params.putString("FAIL", e + "");
                            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                            //.........................Firebase Analyticls.......................
                        }
                    } else {
                        SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                        Log.i("ErrorBody", response.message());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
            //.........................Firebase Analyticls.......................
            Bundle params = new Bundle();
            params.putString("FAIL", e + "");
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
            //.........................Firebase Analyticls.......................
        }
    }

    /**
     * Builds the SETPRICE request for one booking: operation id, booking id and the new value,
     * which the price dialog has already parsed from text. The value is sent as given; this method
     * checks no range.
     */
    @Override
    public void SetPriceAllBooking(int operationID, int bookingId, double getValue) {
        if (NetworkUtils.isNetworkAvailable(CustomerAllBookingsActivity.this)) {
            SelvoNorApplication.getInstance().showProgress(CustomerAllBookingsActivity.this, "", getResources().getString(R.string.loading));
            ArrayList<SetPriceData> setPriceDataArrayList = new ArrayList<>();
            setPriceDataArrayList.add(new SetPriceData(operationID, bookingId, getValue));
            SetPrice getOperation = new SetPrice(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETPRICE", setPriceDataArrayList);
            Gson gson = new Gson();
            String json = gson.toJson(getOperation);
            Log.e("json B'fore base64", json);
            String datavalueAfter = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
            String datavalue = datavalueAfter.replace("\n", "");
            Log.e("datavaluevvffdfgfg", datavalue);
            setPriceApi(datavalue);
        } else {
            SelvoNorApplication.showToast(CustomerAllBookingsActivity.this, getResources().getString(R.string.noInternet));
        }
    }

    /**
     * Sends SETLOSS for one booking of the given operation. Only the two ids are sent, with no
     * amount.
     */
    @Override
    public void setLoss(int operationID, int bookingID) {
        if (NetworkUtils.isNetworkAvailable(CustomerAllBookingsActivity.this)) {
            SelvoNorApplication.getInstance().showProgress(CustomerAllBookingsActivity.this, "", getResources().getString(R.string.loading));
            ArrayList<SetLossData> setLossDataArrayList = new ArrayList<>();
            setLossDataArrayList.add(new SetLossData(operationID, bookingID));
            SetLoss getOperation = new SetLoss(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETLOSS", setLossDataArrayList);
            Gson gson = new Gson();
            String json = gson.toJson(getOperation);
            Log.e("json B'fore base64", json);
            String datavalueAfter = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
            String datavalue = datavalueAfter.replace("\n", "");
            Log.e("datavalue", datavalue);
            setLossApi(datavalue);
        } else {
            SelvoNorApplication.showToast(CustomerAllBookingsActivity.this, getResources().getString(R.string.noInternet));
        }
    }

    /**
     * Handles the SETLOSS reply. Unlike the other setters, a server error here reloads the list
     * after showing the toast, so the rows reflect the server's current state in both outcomes.
     */
    @Override
    public void setLossApi(String getValue1) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            getValue1 = "\"" + getValue1 + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), getValue1);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String base64Response = response.body();
                            byte[] responseValue = Base64.decode(base64Response, Base64.DEFAULT);
                            String responseNow = new String(responseValue);
                            JSONObject jsonObject = new JSONObject(responseNow);
                            Log.e("getSetTakeAwayValue", String.valueOf(jsonObject));
                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int errorCode = errorInfo.optInt("ErrorCode");
                            String errorText = errorInfo.getString("ErrorText");
                            errorText = errorText.replace("\"", "");
                            if (errorCode != 0) {
                                SelvoNorApplication.showToast(CustomerAllBookingsActivity.this, errorText);
                                SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                                // The reload runs even though the loss was refused, and then the
                                // handler returns without touching storage.
                                getOpenOperation();
                                return;
                            }

                            JSONObject messageInfo = jsonObject.getJSONObject("MessageInfo");
                            int messageID = messageInfo.optInt("MessageID");
                            String messageText = messageInfo.getString("MessageText");
                            messageText = messageText.replace("\"", "");
                            JSONObject dataObject = jsonObject.getJSONObject("Data");
                            double operationData = dataObject.getDouble("OperationSaldo");
                            int bookingCount = dataObject.getInt("BookingCount");
                            JSONObject lastBooking = dataObject.getJSONObject("LastBooking");
                            SelvoNorApplication.getInstance().saveInt("BID", lastBooking.getInt("BID"));
                            SelvoNorApplication.getInstance().saveInt("BonNr", lastBooking.getInt("BonNr"));
                            SelvoNorApplication.getInstance().saveString("ItemNr", lastBooking.getString("ItemNr"));
                            SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(lastBooking.getDouble("Qty")));
                            SelvoNorApplication.getInstance().saveString("EPrice", String.valueOf(lastBooking.getDouble("EPrice")));
                            SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(lastBooking.getDouble("GPrice")));
                            SelvoNorApplication.getInstance().saveString("BText", lastBooking.getString("BText"));
                            SelvoNorApplication.getInstance().saveBoolean("TakeAway", lastBooking.getBoolean("TakeAway"));
                            SelvoNorApplication.getInstance().saveBoolean("Discountable", lastBooking.getBoolean("Discountable"));
                            SelvoNorApplication.getInstance().saveInt("BType", lastBooking.getInt("BType"));
                            SelvoNorApplication.getInstance().saveString("AddText", lastBooking.getString("AddText"));
                            SelvoNorApplication.getInstance().saveBoolean("Cancel", lastBooking.getBoolean("Cancel"));
                            SelvoNorApplication.getInstance().saveInt("Discount", lastBooking.getInt("Discount"));
                            SelvoNorApplication.getInstance().saveInt("InHouseVoucher", lastBooking.getInt("InHouseVoucher"));
                            // This reply writes the same keys as the other setters except Course
                            // and CourseCall, which keep their earlier values.
                            SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(operationData));
                            SelvoNorApplication.getInstance().saveInt("BookingCount", bookingCount);
                            mTitlePrice.setText(String.valueOf(currencyFormat.format(operationData)));
                            SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                            // Reload after the storage writes, as in the other setter replies.
                            getOpenOperation();
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                            //.........................Firebase Analyticls.......................
                            Bundle params = new Bundle();
                            params.putString("FAIL", e + "");
                            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                            //.........................Firebase Analyticls.......................
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
            //.........................Firebase Analyticls.......................
            Bundle params = new Bundle();
            params.putString("FAIL", e + "");
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
            //.........................Firebase Analyticls.......................
        }
    }

    /**
     * First step of attaching an in-house voucher text: asks the server for the available texts
     * with GETINHOUSETEXTS. The request's data entry carries no ids; pid and bid are passed along
     * only so the chosen text can then be applied to that booking.
     */
    @Override
    public void GetInHouseText(int pid, int bid) {
        if (NetworkUtils.isNetworkAvailable(CustomerAllBookingsActivity.this)) {
            //Show Loading Progress Dialog
            SelvoNorApplication.getInstance().showProgress(CustomerAllBookingsActivity.this, "", getResources().getString(R.string.loading));
            ArrayList<GetInHouseTextsData> getInHouseTextsDataArrayList = new ArrayList<>();
            getInHouseTextsDataArrayList.add(new GetInHouseTextsData());
            GetInHouseTexts getOperation = new GetInHouseTexts(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETINHOUSETEXTS", getInHouseTextsDataArrayList);
            Gson gson = new Gson();
            String json = gson.toJson(getOperation);
            Log.e("json B'fore base64", json);
            String datavalueAfter = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
            String datavalue = datavalueAfter.replace("\n", "");
            Log.e("datavalue", datavalue);
            GetInHouseTextApi(datavalue, pid, bid);
        } else {
            SelvoNorApplication.showToast(CustomerAllBookingsActivity.this, getResources().getString(R.string.noInternet));
        }
    }

    /**
     * Turns the Data array into IHTID and IHTText pairs, in server order, and opens the selection
     * dialog with them. An empty array still opens the dialog, with an empty list. The progress
     * dialog is hidden before the list is built.
     */
    @Override
    public void GetInHouseTextApi(String getValue1, final int PID, final int BID) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            getValue1 = "\"" + getValue1 + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), getValue1);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String base64Response = response.body();
                            byte[] responseValue = Base64.decode(base64Response, Base64.DEFAULT);
                            String responseNow = new String(responseValue);
                            JSONObject jsonObject = new JSONObject(responseNow);
                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int errorCode = errorInfo.optInt("ErrorCode");
                            String errorText = errorInfo.getString("ErrorText");
                            errorText = errorText.replace("\"", "");
                            if (errorCode == 0) {
                                ArrayList<GetInHouseTextModel> getInHouseTextModelArrayList = new ArrayList<>();
                                SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);

                                JSONArray dataArray = jsonObject.getJSONArray("Data");
                                for (int i = 0; i < dataArray.length(); i++) {

                                    JSONObject dataObj = dataArray.getJSONObject(i);

                                    int IHTID = dataObj.getInt("IHTID");
                                    String IHTText = dataObj.getString("IHTText");
                                    getInHouseTextModelArrayList.add(new GetInHouseTextModel(IHTID, IHTText));
                                }
                                // R.style.DialogTheme is passed in the windowAnimations slot, so
                                // the dialog's window uses that style for its animations.
                                showInHouseTextDialog(PID, BID, R.style.DialogTheme, getInHouseTextModelArrayList);
                            } else {
                                // A server error shows its text and no dialog opens.
                                SelvoNorApplication.showToast(CustomerAllBookingsActivity.this, errorText);
                                SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                            //.........................Firebase Analyticls.......................
                            Bundle params = new Bundle();
                            params.putString("FAIL", e + "");
                            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                            //.........................Firebase Analyticls.......................
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
            //.........................Firebase Analyticls.......................
            Bundle params = new Bundle();
            params.putString("FAIL", e + "");
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
            //.........................Firebase Analyticls.......................
        }
    }

    /**
     * Shows the voucher texts in the price list layout with its deactivate row hidden. Tapping a
     * row sends SetInHouse with that row's IHTID, read from the same list the adapter shows, so a
     * position refers to the same entry; the close icon dismisses without sending.
     */
    @Override
    public void showInHouseTextDialog(final int PID, final int BID, int windowAnimations, final ArrayList<GetInHouseTextModel> getInHouseTextModelArrayList) {
        final Dialog dialog = new Dialog(CustomerAllBookingsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = windowAnimations;
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.price_list_dialog);
        RelativeLayout relDeactivePrice = dialog.findViewById(R.id.relDeactivePrice);
        relDeactivePrice.setVisibility(View.GONE);
        TextView textTitle = dialog.findViewById(R.id.textTitle);
        textTitle.setText(getResources().getText(R.string.HousbontestBestimmen));
        ListView priceListView = dialog.findViewById(R.id.priceListView);
        ImageView ivCross = dialog.findViewById(R.id.ivCrossPriceListDialog);
        final TextView tvDeactivate = dialog.findViewById(R.id.textPriceDeactive);
        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        GetInHouseVoucherAdapter getInHouseVoucherAdapter = new GetInHouseVoucherAdapter(CustomerAllBookingsActivity.this, getInHouseTextModelArrayList);
        priceListView.setAdapter(getInHouseVoucherAdapter);
        priceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The request is started before the dialog is dismissed; its progress dialog and
                // result appear on top of the activity.
                SetInHouse(PID, BID, getInHouseTextModelArrayList.get(position).getIHTID());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends SETINHOUSE with the operation id, the booking id and the chosen text id.
     */
    @Override
    public void SetInHouse(int pid, int bid, int ihtid) {
        if (NetworkUtils.isNetworkAvailable(CustomerAllBookingsActivity.this)) {
            //Show Loading Progress Dialog
            SelvoNorApplication.getInstance().showProgress(CustomerAllBookingsActivity.this, "", getResources().getString(R.string.loading));
            ArrayList<SetInHouseData> getInHouseTextsDataArrayList = new ArrayList<>();
            getInHouseTextsDataArrayList.add(new SetInHouseData(pid, bid, ihtid));
            SetInHouse getOperation = new SetInHouse(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETINHOUSE", getInHouseTextsDataArrayList);
            Gson gson = new Gson();
            String json = gson.toJson(getOperation);
            Log.e("json B'fore base64", json);
            String datavalueAfter = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
            String datavalue = datavalueAfter.replace("\n", "");
            Log.e("datavalue", datavalue);
            SetInHouseApi(datavalue);
        } else {
            SelvoNorApplication.showToast(CustomerAllBookingsActivity.this, getResources().getString(R.string.noInternet));
        }
    }

    /**
     * Handles the SETINHOUSE reply like the discount reply: on success it stores the last-booking
     * fields, shows the new balance and reloads; on a server error it shows the text and keeps the
     * list as it is.
     */
    @Override
    public void SetInHouseApi(String getValue1) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            getValue1 = "\"" + getValue1 + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), getValue1);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String base64Response = response.body();
                            byte[] responseValue = Base64.decode(base64Response, Base64.DEFAULT);
                            String responseNow = new String(responseValue);
                            JSONObject jsonObject = new JSONObject(responseNow);
                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int errorCode = errorInfo.optInt("ErrorCode");
                            String errorText = errorInfo.getString("ErrorText");
                            errorText = errorText.replace("\"", "");
                            if (errorCode == 0) {
                                JSONObject messageInfo = jsonObject.getJSONObject("MessageInfo");
                                int messageID = messageInfo.optInt("MessageID");
                                String messageText = messageInfo.getString("MessageText");
                                messageText = messageText.replace("\"", "");
                                JSONObject dataObject = jsonObject.getJSONObject("Data");
                                double operationData = dataObject.getDouble("OperationSaldo");
                                int bookingCount = dataObject.getInt("BookingCount");
                                JSONObject lastBooking = dataObject.getJSONObject("LastBooking");
                                SelvoNorApplication.getInstance().saveInt("BID", lastBooking.getInt("BID"));
                                SelvoNorApplication.getInstance().saveInt("BonNr", lastBooking.getInt("BonNr"));
                                SelvoNorApplication.getInstance().saveString("ItemNr", lastBooking.getString("ItemNr"));
                                SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(lastBooking.getDouble("Qty")));
                                SelvoNorApplication.getInstance().saveString("EPrice", String.valueOf(lastBooking.getDouble("EPrice")));
                                SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(lastBooking.getDouble("GPrice")));
                                SelvoNorApplication.getInstance().saveString("BText", lastBooking.getString("BText"));
                                SelvoNorApplication.getInstance().saveBoolean("TakeAway", lastBooking.getBoolean("TakeAway"));
                                SelvoNorApplication.getInstance().saveBoolean("Discountable", lastBooking.getBoolean("Discountable"));
                                SelvoNorApplication.getInstance().saveInt("BType", lastBooking.getInt("BType"));
                                SelvoNorApplication.getInstance().saveString("AddText", lastBooking.getString("AddText"));
                                SelvoNorApplication.getInstance().saveBoolean("Cancel", lastBooking.getBoolean("Cancel"));
                                SelvoNorApplication.getInstance().saveInt("Discount", lastBooking.getInt("Discount"));
                                SelvoNorApplication.getInstance().saveInt("InHouseVoucher", lastBooking.getInt("InHouseVoucher"));
                                SelvoNorApplication.getInstance().saveString("Course", lastBooking.getString("Course"));
                                SelvoNorApplication.getInstance().saveBoolean("CourseCall", lastBooking.getBoolean("CourseCall"));
                                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(operationData));
                                SelvoNorApplication.getInstance().saveInt("BookingCount", bookingCount);
                                mTitlePrice.setText(String.valueOf(currencyFormat.format(operationData)));
                                SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                                // Reload after the storage writes so the row shows the voucher
                                // text the server applied.
                                getOpenOperation();
                            } else {
                                SelvoNorApplication.showToast(CustomerAllBookingsActivity.this, errorText);
                                SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                            //.........................Firebase Analyticls.......................
                            Bundle params = new Bundle();
                            params.putString("FAIL", e + "");
                            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                            //.........................Firebase Analyticls.......................
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
            //.........................Firebase Analyticls.......................
            Bundle params = new Bundle();
            params.putString("FAIL", e + "");
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
            //.........................Firebase Analyticls.......................
        }
    }

    /**
     * functionality for cancellation
     *
     * @param pid
     * @param bid
     * @param quantity
     */
    @Override
    public void CancelBooking(int pid, int bid, double quantity, String reason, boolean cancel) {
        // Builds the CANCELBOOK request. The operation id is read from the stored OprPID; bid, the
        // quantity to cancel, the reason text (empty when no reason was asked) and the cancel flag
        // are sent as given. Every call in this class passes true as the cancel flag.
        if (NetworkUtils.isNetworkAvailable(CustomerAllBookingsActivity.this)) {
            //Show Loading Progress Dialog
            SelvoNorApplication.getInstance().showProgress(CustomerAllBookingsActivity.this, "", getResources().getString(R.string.loading));
            ArrayList<CancelBookData> getInHouseTextsDataArrayList = new ArrayList<>();
            getInHouseTextsDataArrayList.add(new CancelBookData(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), bid, quantity, reason, cancel));
            CancelBook getOperation = new CancelBook(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "CANCELBOOK", getInHouseTextsDataArrayList);
            Gson gson = new Gson();
            String json = gson.toJson(getOperation);
            Log.e("json B'fore base64", json);
            String datavalueAfter = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
            String datavalue = datavalueAfter.replace("\n", "");
            Log.e("datavalue", datavalue);
            CancelBookingApi(datavalue);
        } else {
            // Offline, a toast is shown directly with Toast instead of the application helper, and
            // nothing is sent.
            Toast.makeText(CustomerAllBookingsActivity.this, getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the CANCELBOOK reply: on success it stores the last-booking fields, shows the new
     * balance and reloads; on a server error it shows the text and returns. A parse failure only
     * hides the progress dialog and prints the trace.
     */
    @Override
    public void CancelBookingApi(String getValue1) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            getValue1 = "\"" + getValue1 + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), getValue1);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            String base64Response = response.body();
                            byte[] responseValue = Base64.decode(base64Response, Base64.DEFAULT);
                            String responseNow = new String(responseValue);
                            JSONObject jsonObject = new JSONObject(responseNow);
                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int errorCode = errorInfo.optInt("ErrorCode");
                            String errorText = errorInfo.getString("ErrorText");
                            errorText = errorText.replace("\"", "");
                            if (errorCode == 0) {
                                JSONObject messageInfo = jsonObject.getJSONObject("MessageInfo");
                                int messageID = messageInfo.optInt("MessageID");
                                String messageText = messageInfo.getString("MessageText");
                                messageText = messageText.replace("\"", "");
                                JSONObject dataObject = jsonObject.getJSONObject("Data");
                                double operationData = dataObject.getDouble("OperationSaldo");
                                int bookingCount = dataObject.getInt("BookingCount");
                                JSONObject lastBooking = dataObject.getJSONObject("LastBooking");
                                SelvoNorApplication.getInstance().saveInt("BID", lastBooking.getInt("BID"));
                                SelvoNorApplication.getInstance().saveInt("BonNr", lastBooking.getInt("BonNr"));
                                SelvoNorApplication.getInstance().saveString("ItemNr", lastBooking.getString("ItemNr"));
                                SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(lastBooking.getDouble("Qty")));
                                SelvoNorApplication.getInstance().saveString("EPrice", String.valueOf(lastBooking.getDouble("EPrice")));
                                SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(lastBooking.getDouble("GPrice")));
                                SelvoNorApplication.getInstance().saveString("BText", lastBooking.getString("BText"));
                                SelvoNorApplication.getInstance().saveBoolean("TakeAway", lastBooking.getBoolean("TakeAway"));
                                SelvoNorApplication.getInstance().saveBoolean("Discountable", lastBooking.getBoolean("Discountable"));
                                SelvoNorApplication.getInstance().saveInt("BType", lastBooking.getInt("BType"));
                                SelvoNorApplication.getInstance().saveString("AddText", lastBooking.getString("AddText"));
                                SelvoNorApplication.getInstance().saveBoolean("Cancel", lastBooking.getBoolean("Cancel"));
                                SelvoNorApplication.getInstance().saveInt("Discount", lastBooking.getInt("Discount"));
                                SelvoNorApplication.getInstance().saveInt("InHouseVoucher", lastBooking.getInt("InHouseVoucher"));
                                SelvoNorApplication.getInstance().saveString("Course", lastBooking.getString("Course"));
                                SelvoNorApplication.getInstance().saveBoolean("CourseCall", lastBooking.getBoolean("CourseCall"));
                                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(operationData));
                                SelvoNorApplication.getInstance().saveInt("BookingCount", bookingCount);
                                mTitlePrice.setText(String.valueOf(currencyFormat.format(operationData)));
                                SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                                // The reload removes or updates the cancelled row as the server
                                // reports it.
                                getOpenOperation();
                            } else {
                                SelvoNorApplication.showToast(CustomerAllBookingsActivity.this, errorText);
                                SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                                return;
                            }

                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                            e.printStackTrace();
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                }
            });
        } catch (Exception e) {
            SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
            e.printStackTrace();
            //.........................Firebase Analyticls.......................
            Bundle params = new Bundle();
            params.putString("FAIL", e + "");
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
            //.........................Firebase Analyticls.......................
        }
    }

    /**
     * First step of editing a booking's additional text: requests GETADDITIONALTEXTS for the
     * booking. The date parameter hides the field of the same name, so this request and the
     * following set request carry the caller's date. No progress dialog is shown in this flow, and
     * additionalText, the booking's current text, is carried through to prefill the dialog.
     */
    @Override
    public void getAdditionalText(int bid, int pid, String date, String additionalText) {
        if (NetworkUtils.isNetworkAvailable(CustomerAllBookingsActivity.this)) {
            ArrayList<GetAdditionalTextData> getAdditionalTextData = new ArrayList<>();
            getAdditionalTextData.add(new GetAdditionalTextData(pid, bid));
            GetAdditionalText setAdditionalText = new GetAdditionalText(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETADDITIONALTEXTS", getAdditionalTextData);
            Gson gson = new Gson();
            String json = gson.toJson(setAdditionalText);
            Log.e("json B'fore base64", json);
            String datavalueAfter = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
            String datavalue = datavalueAfter.replace("\n", "");
            Log.e("datavalue", datavalue);
            getAdditionalTextsApiApi(datavalue, bid, pid, date, additionalText);
        } else {
            Toast.makeText(CustomerAllBookingsActivity.this, getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces arr and arr2 with the texts and values from the reply, index by index, and then
     * opens the dialog. Both arrays are sized from the same JSON array, so they have equal length.
     */
    @Override
    public void getAdditionalTextsApiApi(String getValue1, final int bid, final int pid, final String date, final String additionalText) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            getValue1 = "\"" + getValue1 + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), getValue1);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String base64Response = response.body();
                            byte[] responseValue = Base64.decode(base64Response, Base64.DEFAULT);
                            String responseNow = new String(responseValue);
                            JSONObject jsonObject = new JSONObject(responseNow);
                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int errorCode = errorInfo.optInt("ErrorCode");
                            String errorText = errorInfo.getString("ErrorText");
                            errorText = errorText.replace("\"", "");
                            if (errorCode == 0) {
                                JSONObject messageInfo = jsonObject.getJSONObject("MessageInfo");
                                int messageID = messageInfo.optInt("MessageID");
                                String messageText = messageInfo.getString("MessageText");
                                messageText = messageText.replace("\"", "");
                                JSONObject dataObject = jsonObject.getJSONObject("Data");
                                String displayText = dataObject.getString("DisplayText");
                                JSONArray additionalTextsArray = dataObject.getJSONArray("AdditionalTexts");
                                // An empty AdditionalTexts array gives two empty arrays, and the
                                // dialog then opens with an empty list and nothing to count.
                                arr = new String[additionalTextsArray.length()];
                                arr2 = new String[additionalTextsArray.length()];
                                for (int i = 0; i < additionalTextsArray.length(); i++) {
                                    JSONObject additionalTextObj = additionalTextsArray.getJSONObject(i);
                                    // AdditionalTextValue is read as a string, so it keeps the
                                    // textual form the dialog compares against, such as "0.0" or
                                    // an empty string.
                                    arr[i] = additionalTextObj.getString("AdditionalText");
                                    arr2[i] = additionalTextObj.getString("AdditionalTextValue");
                                    Log.e("Werte","AT: " + arr[i] + " ATV: " + arr2[i]);
                                }
                            } else {
                                SelvoNorApplication.showToast(CustomerAllBookingsActivity.this, errorText);
                                return;
                            }
                            // The dialog opens only after a zero error code, with the texts just
                            // loaded.
                            showDialogAdditionalText(R.style.DialogTheme, CustomerAllBookingsActivity.this, bid, pid, date, additionalText);
                        } catch (Exception e) {
                            e.printStackTrace();
                            //.........................Firebase Analyticls.......................
                            Bundle params = new Bundle();
                            params.putString("FAIL", e + "");
                            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                            //.........................Firebase Analyticls.......................
                        }
                    } else {
                        // In this flow, HTTP errors and transport failures are only logged, with
                        // no message for the user.
                        Log.i("ErrorBody", response.message());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            //.........................Firebase Analyticls.......................
            Bundle params = new Bundle();
            params.putString("FAIL", e + "");
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
            //.........................Firebase Analyticls.......................
        }
    }

    /**
     * Lets the user build the booking's additional text from the listed texts and by typing, while
     * the values of chosen texts are summed in a hidden field. A text counts as valued when its
     * value is not empty, a single space or "0.0". A valued text is added at most once, while the
     * others can repeat. Confirming sends the text and the summed value, and also adds the value
     * to the stored Saldo and, for the stored BID, to GPrice.
     */
    @Override
    public void showDialogAdditionalText(int windowAnimations, final Activity activity, final int Bid, final int Pid, final String date, String additionaltext) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().getAttributes().windowAnimations = windowAnimations;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_addtional_texts);
        final Button tvMedium = dialog.findViewById(R.id.tvMedium);
        final Button tvWellDone = dialog.findViewById(R.id.tvWelldone);
        final Button tvRare = dialog.findViewById(R.id.tvRare);
        final TextView tvGetData = dialog.findViewById(R.id.tvGetData);
        LinearLayout llGetData = dialog.findViewById(R.id.llGetData);
        LinearLayout llShowDialog = dialog.findViewById(R.id.llShowData);
        ImageView ivGetDialogCross = dialog.findViewById(R.id.ivGetDataCross);
        ImageView ivCross = dialog.findViewById(R.id.ivClear);
        ImageView ivMinus = dialog.findViewById(R.id.ivMinus);
        ImageView ivTick = dialog.findViewById(R.id.tick);
        EditText editText = dialog.findViewById(R.id.etText);
        EditText invisText = dialog.findViewById(R.id.invisText);
        TextView gPrice = findViewById(R.id.tvGprice);
        // Prefills the field with the booking's current text. The hidden value field is not
        // prefilled, so the sum covers only texts chosen in this dialog.
        editText.setText(additionaltext);

        // First pass counts the valued texts to size checkArray. Example: values "", "1.5" and
        // "0.0" give a count of 1.
        int countATV = 0;
        for(int i = 0; i < arr.length; i++){
            if(!(arr2[i].equalsIgnoreCase("") || arr2[i].equalsIgnoreCase(" ") || arr2[i].equalsIgnoreCase("0.0"))){
                countATV++;
            }
        }
        final String[] checkArray = new String[countATV];
        int arrayElement = 0;
        // Second pass copies the valued texts into checkArray in order; with texts "A", "B", "C"
        // and the values above, checkArray holds only "B". If the prefilled text already contains
        // a valued text, focusing the field no longer opens the keyboard.
        for (int i = 0;i < arr.length;i++){
          if(!(arr2[i].equalsIgnoreCase("") || arr2[i].equalsIgnoreCase(" ") || arr2[i].equalsIgnoreCase("0.0"))){
              checkArray[arrayElement] = arr[i];
              Log.e("ArrayTest",checkArray[arrayElement]);
              if(editText.getText().toString().contains(checkArray[arrayElement])){
                  editText.setShowSoftInputOnFocus(false);
              }
              arrayElement++;
          }
        }
        Log.e("EditText",editText.getText().toString());
        final ListView listView = dialog.findViewById(R.id.listView);
        // The list shows every text from arr, valued or not, so a row's position is the same index
        // into arr and arr2.
        listView.setAdapter(new GetAddtionalTestsAdapter(activity, arr));
        editText.requestFocus();
        // The field gets focus, but the window keeps the keyboard hidden when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row first checks whether its text is a valued one already in the
                // field. The check is substring matching, so "B" also counts as present inside
                // "BB". Only when it is not present is the text appended, padded with spaces, and
                // its value added.
                boolean wareinhalt = false;
                    for(int i = 0;i < checkArray.length;i++){
                        Log.e("Test",checkArray[i] + " " + String.valueOf(checkArray.length));
                        if(editText.getText().toString().contains(checkArray[i])){
                            if(arr[position].equalsIgnoreCase(checkArray[i])){
                                wareinhalt = true;
                            }
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        }
                    }
                    if(!wareinhalt){
                        editText.append(" " + arr[position] + " ");
                        // The first chosen value is copied into the hidden field as received;
                        // later non-blank values are added to it as floats. Example: after "1.5"
                        // and then "2.0" the hidden field reads "3.5". Blank values are not added
                        // once the field holds a number.
                        if(invisText.getText().toString().equalsIgnoreCase("") || invisText.getText().toString().equalsIgnoreCase(" ")) {
                            invisText.setText(String.valueOf(arr2[position]));
                        }else if (!arr2[position].trim().isEmpty()){
                            Log.e("Print AdditionalValue",invisText.getText().toString());
                            float additionalFloat = Float.parseFloat(invisText.getText().toString()) + Float.parseFloat(arr2[position]);
                            invisText.setText(String.valueOf(additionalFloat));
                            editText.setShowSoftInputOnFocus(false);
                            Log.e("Print AdditionalValue",invisText.getText().toString());
                        }

                        }
                // texts with a value keep the keyboard hidden
                   if(!(arr2[position].equalsIgnoreCase("") || arr2[position].equalsIgnoreCase(" ") || arr2[position].equalsIgnoreCase("0.0"))){
                    editText.setShowSoftInputOnFocus(false);
                       dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }

            }
        };
        listView.setOnItemClickListener(onItemClickListener);
        final View.OnClickListener clickListenerOK = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field keeps the dialog open with a NoData toast. Otherwise the text and
                // the hidden field's content go to setAdditionalText, and AddText is stored at
                // once, before the server answers.
                if (!editText.getText().toString().equalsIgnoreCase("")) {
                    setAdditionalText(Bid, Pid, date, editText.getText().toString(), invisText.getText().toString());
                    SelvoNorApplication.getInstance().saveString("AddText", editText.getText().toString());
                    // The local balance update below runs only when some value was collected;
                    // after a successful set request, the reload fills the header again with the
                    // server's balance.
                    if(!(invisText.getText().toString().equalsIgnoreCase("") || invisText.getText().toString().equalsIgnoreCase(" "))){
                        float saldo, additionalValue, prices;
                        // "Saldo" and "GPrice" must already be stored as parseable numbers; the
                        // last setter response or an earlier run of this dialog writes them. For
                        // example, with Saldo "10.0", GPrice "4.5" and a value of 1.5, the stored
                        // results are "6.0" and "11.5". GPrice is raised only when this booking is
                        // the one stored under "BID".
                        saldo = Float.parseFloat(SelvoNorApplication.getInstance().useString("Saldo"));
                        prices = Float.parseFloat(SelvoNorApplication.getInstance().useString("GPrice"));
                        additionalValue = Float.parseFloat(invisText.getText().toString());
                        prices += additionalValue;
                        if (Bid == SelvoNorApplication.getInstance().useInt("BID")) {
                            SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(prices));
                        }
                        saldo += additionalValue;
                        SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(saldo));
                        editText.setShowSoftInputOnFocus(false);
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    }
                    dialog.dismiss();
                } else {
                    Toast.makeText(CustomerAllBookingsActivity.this, R.string.NoData, Toast.LENGTH_SHORT).show();
                }
                // The keyboard is hidden after both outcomes, including the empty-field toast.
                SelvoNorApplication.hideKeyBoard(v, CustomerAllBookingsActivity.this.getApplicationContext());
            }
        };
        ivTick.setOnClickListener(clickListenerOK);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the last character, whatever it is, and leaves an empty field as it is.
                // Removing text does not subtract any value already added to the hidden field.
                String getEditDataValue = editText.getText().toString();
                if (!getEditDataValue.equalsIgnoreCase("")) {
                    editText.setText(getEditDataValue.substring(0, getEditDataValue.length() - 1));
                }
            }
        };
        ivMinus.setOnClickListener(clickListener);

        tvMedium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends " Medium " only when the word does not already occur anywhere in the
                // field, then moves the cursor to the end. This text adds no value.
                if (!editText.getText().toString().contains("Medium")) {
                    editText.setText(editText.getText().toString() + " Medium ");
                    editText.setSelection(editText.getText().length());
                }
            }
        });

        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing with this icon clears the field and sends nothing; hideProgress is
                // called with the activity passed in.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(activity);
                editText.setText("");
                dialog.dismiss();
            }
        });

        // The second close icon only dismisses, without clearing the field.
        ivGetDialogCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private String getAddText() {
        String additionalValue;
        additionalValue = " ";
        return additionalValue;
    }

    /**
     * Builds SETADDITIONALTEXT with the operation id, the booking id and the whole text.
     * additionalValue is the hidden field's content parsed as a float, so "3.5" becomes 3.5f, and
     * "0.0" is still sent as 0.0.
     */
    @Override
    public void setAdditionalText(int bid, int pid, String date, String additionalText, String additionalValue) {
        Log.e("ATV", additionalValue);
        if (NetworkUtils.isNetworkAvailable(CustomerAllBookingsActivity.this)) {
            ArrayList<SetAdditionalTestsData> setAdditionalTestsData = new ArrayList<>();
            SetAdditionalTestsData test = new SetAdditionalTestsData(pid, bid, additionalText);
            // An empty or blank value leaves AdditionalValue unset on the request object, so
            // whatever default that object has is serialised.
            if (!additionalValue.trim().equalsIgnoreCase("")){
                test.setAdditionalValue(Float.parseFloat(additionalValue));
            }
            setAdditionalTestsData.add(test);
            SetAddtionalText setAdditionalText = new SetAddtionalText(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETADDITIONALTEXT", setAdditionalTestsData);
            Gson gson = new Gson();
            String json = gson.toJson(setAdditionalText);
            Log.e("json B'fore base64", json);
            String datavalueAfter = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
            String datavalue = datavalueAfter.replace("\n", "");
            Log.e("datavalue", datavalue);
            // No progress dialog is shown for this request, and the dialog that called this has
            // already closed.
            setAdditionalTextsApiApi(datavalue, bid, pid, date);
        } else {
            Toast.makeText(CustomerAllBookingsActivity.this, getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the SETADDITIONALTEXT reply. On error code 0 it only reloads the list and stores
     * nothing. A non-zero code, an HTTP error or a transport failure shows nothing on screen.
     */
    @Override
    public void setAdditionalTextsApiApi(String getValue1, int bid, int pid, String date) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            getValue1 = "\"" + getValue1 + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), getValue1);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String base64Response = response.body();
                            byte[] responseValue = Base64.decode(base64Response, Base64.DEFAULT);
                            String responseNow = new String(responseValue);
                            JSONObject jsonObject = new JSONObject(responseNow);
                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int errorCode = errorInfo.optInt("ErrorCode");
                            String errorText = errorInfo.getString("ErrorText");
                            errorText = errorText.replace("\"", "");
                            if (errorCode == 0) {
                                getOpenOperation();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            //.........................Firebase Analyticls.......................
                            Bundle params = new Bundle();
                            params.putString("FAIL", e + "");
                            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                            //.........................Firebase Analyticls.......................
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            //.........................Firebase Analyticls.......................
            Bundle params = new Bundle();
            params.putString("FAIL", e + "");
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
            //.........................Firebase Analyticls.......................
        }
    }

    /**
     * Shows the confirmation dialog for cancelling a booking.
     *
     * @param windowAnimations
     * @param context
     * @param bid
     * @param quantity
     */

    @Override
    public void showDialogForCancel(int windowAnimations, Context context, final int bid, final double quantity) {
        // The stored BonNr, written from LastBooking by the setter replies, chooses the path.
        // Above 0 the server is asked which questions apply; otherwise the booking is cancelled at
        // once with the quantity passed in, no reason and the cancel flag set. Close and abort
        // only dismiss.
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = windowAnimations;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_cancle);

        Button OKButton = dialog.findViewById(R.id.ok_button);
        Button abort = dialog.findViewById(R.id.abort);

        OKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SelvoNorApplication.getInstance().useInt("BonNr") > 0) {
                    // Both paths read the operation id from the stored OprPID and pass on the
                    // booking's full quantity.
                    CheckCancelBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), bid, quantity);
                } else {
                    CancelBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), bid, quantity, "", true);
                }
                dialog.dismiss();

            }
        });

        ImageView crossButton = dialog.findViewById(R.id.dialog_close);

        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        abort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Asks the server with CHECKCANCELBOOK which questions this cancellation needs. Only the
     * operation and booking ids are sent; the quantity is carried along for the dialogs that
     * follow.
     */
    @Override
    public void CheckCancelBooking(int pid, int bid, double quantity) {
        if (NetworkUtils.isNetworkAvailable(CustomerAllBookingsActivity.this)) {
            //Show Loading Progress Dialog
            SelvoNorApplication.getInstance().showProgress(CustomerAllBookingsActivity.this, "", getResources().getString(R.string.loading));
            ArrayList<CheckCancelBookData> getInHouseTextsDataArrayList = new ArrayList<>();
            getInHouseTextsDataArrayList.add(new CheckCancelBookData(pid, bid));
            CheckCancelBook getOperation = new CheckCancelBook(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "CHECKCANCELBOOK", getInHouseTextsDataArrayList);
            Gson gson = new Gson();
            String json = gson.toJson(getOperation);
            Log.e("json B'fore base64", json);
            String datavalueAfter = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
            String datavalue = datavalueAfter.replace("\n", "");
            Log.e("datavalue", datavalue);
            CheckCancelBookingApi(datavalue, bid, quantity);
        } else {
            Toast.makeText(CustomerAllBookingsActivity.this, getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the three flags in fields and opens the first dialog the server asked for, in the
     * fixed order withdrawal, quantity, reason; each dialog continues the chain from the same
     * fields. Example: withdrawal false, quantity true, reason true opens the quantity dialog,
     * whose OK then opens the reason dialog with the entered amount.
     */
    @Override
    public void CheckCancelBookingApi(String getValue1, final int bid, final double qty) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            getValue1 = "\"" + getValue1 + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), getValue1);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            String base64Response = response.body();
                            byte[] responseValue = Base64.decode(base64Response, Base64.DEFAULT);
                            String responseNow = new String(responseValue);
                            JSONObject jsonObject = new JSONObject(responseNow);
                            JSONObject errorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int errorCode = errorInfo.optInt("ErrorCode");
                            String errorText = errorInfo.getString("ErrorText");
                            errorText = errorText.replace("\"", "");
                            if (errorCode == 0) {

                                JSONObject messageInfo = jsonObject.getJSONObject("MessageInfo");
                                int messageID = messageInfo.optInt("MessageID");
                                String messageText = messageInfo.getString("MessageText");
                                messageText = messageText.replace("\"", "");

                                JSONObject dataObj = jsonObject.getJSONObject("Data");
                                // All three flags are required: if any is missing, getBoolean
                                // throws, the catch hides the progress dialog, and no dialog
                                // opens.
                                askWithdrawal = dataObj.getBoolean("AskWithdrawal");
                                askQuantity = dataObj.getBoolean("AskQuantity");
                                askCancellationReason = dataObj.getBoolean("AskCancellationReason");

                                if (askWithdrawal) {
                                    SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                                    checkCancelWithraw(R.style.DialogTheme, CustomerAllBookingsActivity.this, bid, qty);
                                } else if (askQuantity) {
                                    SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                                    checkCancelQuantityDialog(R.style.DialogTheme, CustomerAllBookingsActivity.this, bid, qty);
                                } else if (askCancellationReason) {
                                    SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                                    // Without a quantity question the reason dialog receives "1",
                                    // so one unit is cancelled.
                                    cancelCheckDialogReason(R.style.DialogTheme, bid, CustomerAllBookingsActivity.this, "1");
                                } else {
                                    SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                                    // With no question asked, the cancellation is sent at once
                                    // with a quantity of 1, not qty, an empty reason and the
                                    // cancel flag set.
                                    CancelBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), bid, 1, "", true);
                                    SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                                }
                            } else {
                                SelvoNorApplication.showToast(CustomerAllBookingsActivity.this, errorText);
                                SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                            }

                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                            e.printStackTrace();
                            //.........................Firebase Analyticls.......................
                            Bundle params = new Bundle();
                            params.putString("FAIL", e + "");
                            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                            //.........................Firebase Analyticls.......................
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
                }
            });
        } catch (Exception e) {
            SelvoNorApplication.getInstance().hideProgress(CustomerAllBookingsActivity.this);
            e.printStackTrace();
            //.........................Firebase Analyticls.......................
            Bundle params = new Bundle();
            params.putString("FAIL", e + "");
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
            //.........................Firebase Analyticls.......................
        }
    }

    /**
     * Confirmation step shown when the server asks about withdrawal. Its OK button continues the
     * chain from the stored flags; the abort button only closes, which ends the cancellation
     * without a request.
     */
    @Override
    public void checkCancelWithraw(int windowAnimations, Activity activity, final int bid, final double qty) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = windowAnimations;
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.ask_withraw);

        Button OKButton = dialog.findViewById(R.id.ok_button);
        Button abort = dialog.findViewById(R.id.cancel_button);
        OKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After confirming withdrawal, the chain continues with quantity if asked,
                // otherwise with reason. When neither was asked, quantity 1 is cancelled as when
                // no question is asked.
                if (askQuantity) {
                    checkCancelQuantityDialog(R.style.DialogTheme, CustomerAllBookingsActivity.this, bid, qty);
                } else if (askCancellationReason) {
                    cancelCheckDialogReason(R.style.DialogTheme, bid, CustomerAllBookingsActivity.this, "1");
                } else {
                    CancelBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), bid, 1, "", true);
                }
                dialog.dismiss();

            }
        });

        abort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks how much of the booking to cancel. This dialog can be dismissed with back or an outside
     * touch, which ends the chain without a request. A comma or a point can serve as decimal mark.
     */
    @Override
    public void checkCancelQuantityDialog(int windowAnimations, Activity activity, final int bid, final double qty) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = windowAnimations;

        dialog.setCancelable(true);
        dialog.setContentView(R.layout.add_quantity);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        Button OKButton = dialog.findViewById(R.id.ok_button);
        final EditText editCount = dialog.findViewById(R.id.etQuantity);
        editCount.addTextChangedListener(new DecimalInputTextWatcher(editCount, 2));
        OKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editCount.getText().toString().equalsIgnoreCase("")) {
                    double value = Double.parseDouble(editCount.getText().toString().replace(",","."));
                    // Accepted amounts are non-zero and at most qty. Example with qty 3: "2,5"
                    // becomes 2.5 and is accepted, while "4" and "0" show the quantity toast and
                    // keep the dialog open.
                    if (value <= qty && value != 0) {
                        if (askCancellationReason) {
                            // The amount reaches the reason dialog as text from String.valueOf,
                            // for example "2.5", and is parsed back there.
                            cancelCheckDialogReason(R.style.DialogTheme, bid, CustomerAllBookingsActivity.this, String.valueOf(value));
                        } else {
                            CancelBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), bid, value, "", true);
                        }
                        dialog.dismiss();
                    } else {
                        SelvoNorApplication.showToast(CustomerAllBookingsActivity.this, getResources().getString(R.string.Please_enter_quantity));
                    }
                } else {
                    // An empty field shows a toast and leaves the dialog open.
                    SelvoNorApplication.showToast(CustomerAllBookingsActivity.this, getResources().getString(R.string.valuesIsMust));
                }
            }
        });
        dialog.show();
    }

    /**
     * Collects a cancellation reason from predefined reasons, typing and deleting, then sends
     * CancelBooking with the quantity text parsed back to a number. Closing with the cross sends
     * nothing.
     */
    @Override
    public void cancelCheckDialogReason(int windowAnimations, final int bid, Activity activity, final String quantity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = windowAnimations;
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_dialog_reason);

        ImageView ivOk = dialog.findViewById(R.id.tick);
        ImageView ivMinus = dialog.findViewById(R.id.ivMinus);
        ImageView ivCross = dialog.findViewById(R.id.ivClear);
        final ListView listviewStorno = dialog.findViewById(R.id.listviewStorno);
        ArrayList<String> confirmTxt = new ArrayList<>();
        // The predefined reasons are copied from MainActivity.cancallationsLList when the dialog
        // is built, so the rows shown do not change if that list changes while the dialog is open.
        confirmTxt.addAll(MainActivity.cancallationsLList);

        final CancelReasonAdapter adapter = new CancelReasonAdapter(CustomerAllBookingsActivity.this, confirmTxt);
        final EditText etText = dialog.findViewById(R.id.etText);
        listviewStorno.setAdapter(adapter);
        // If the field takes focus, the keyboard is forced visible for typing a reason.
        if (etText.requestFocus())
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        listviewStorno.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each tapped reason is appended with a trailing space, so several can be
                // combined; the text sent includes that space.
                etText.append(confirmTxt.get(position) + " ");

            }
        });
        ivMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String getEditDataValue = etText.getText().toString();
                if (!getEditDataValue.equalsIgnoreCase("")) {
                    // Removes one character and keeps the cursor at the end of the remaining text.
                    etText.setText(getEditDataValue.substring(0, getEditDataValue.length() - 1));
                    etText.setSelection(etText.getText().length());
                }
            }
        });
        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etText.setText("");
                dialog.dismiss();
            }
        });
        ivOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field shows a fixed toast and keeps the dialog open.
                if (etText.getText().toString().equalsIgnoreCase("")) {
                    SelvoNorApplication.showToast(CustomerAllBookingsActivity.this, "No Data Found");
                } else {
                    // quantity is parsed with Double.parseDouble, so "1" becomes 1.0 and "2.5"
                    // stays 2.5; the whole field text is sent as the reason.
                    CancelBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), bid, Double.parseDouble(quantity), etText.getText().toString(), true);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }


    /**
     * Discount entry dialog for one booking. The operation id sent is the Pid field set in
     * onResume. Input is accepted when it is not empty and does not end with a comma; the comma
     * becomes a point, so "10,5" is sent as 10.5.
     */
    @Override
    public void getDiscountDialogOnAllBooking(int windowAnimations, int id, final int bid) {
        final Dialog dialog = new Dialog(CustomerAllBookingsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = windowAnimations;
        dialog.setContentView(R.layout.dialog_add);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        ImageView clearText = dialog.findViewById(R.id.dialog_close);
        TextView subHeading = dialog.findViewById(R.id.subHeading);
        TextView title = dialog.findViewById(R.id.title);
        Button OKButton = dialog.findViewById(R.id.ok_button);
        Button abort = dialog.findViewById(R.id.abort);
        final EditText editCount = dialog.findViewById(R.id.etOprNumber);
        editCount.addTextChangedListener(new DecimalInputTextWatcher(editCount, 2));

        // The abort button is hidden, so the close icon is the only way out apart from confirming.
        abort.setVisibility(View.GONE);
        subHeading.setVisibility(View.VISIBLE);

        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed first, then the keyboard is hidden through the tapped
                // view.
                SelvoNorApplication.hideKeyBoard(v, CustomerAllBookingsActivity.this.getApplicationContext());

            }
        });

        subHeading.setText(getResources().getText(R.string.DiscountSubHeading));
        title.setText(getResources().getText(R.string.Discount));

        OKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A trailing comma, as in "10,", is rejected instead of parsed, and the dialog
                // stays open.
                if (!editCount.getText().toString().equalsIgnoreCase("") && !editCount.getText().toString().endsWith(",")) {
                    SetDiscountOperation(Pid, Double.parseDouble(editCount.getText().toString().replace(',', '.')), bid);
                    dialog.dismiss();
                }
            }
        });

        editCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.e("Hallo", "Listener");
                boolean handled = false;
                // Unlike the price dialog, Done is reported as handled even when the input is
                // rejected, so the keyboard's default Done handling does not run and the dialog
                // stays open.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!editCount.getText().toString().equalsIgnoreCase("") && !editCount.getText().toString().endsWith(",")) {
                        SetDiscountOperation(Pid, Double.parseDouble(editCount.getText().toString().replace(',', '.')), bid);
                        dialog.dismiss();
                    }
                    handled = true;
                } else {
                    Log.e("Hallo", "Else");
                }
                return handled;
            }
        });

        dialog.show();
    }

}
