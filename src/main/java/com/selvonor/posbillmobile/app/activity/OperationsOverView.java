/*
 * Shows the bookings of one open operation as an animated list and lets the user change a
 * booking's price, discount, loss, in-house text or additional text, or cancel it, mostly through
 * dialogs that end in server requests. Each request follows the same path: a builder method checks
 * the network, wraps its input in a one-element list with the client id, a date string and a
 * command name, serialises it with Gson, Base64-encodes it without line breaks and passes it to a
 * matching ...Api method. That method quotes the payload, posts it with Retrofit, decodes the
 * Base64 reply and checks ErrorInfo before reading anything else. Successful price, discount,
 * loss, in-house and cancel replies copy the returned LastBooking fields and operation saldo into
 * the application store, and the list is then rebuilt by getOpenOperation. The cancel flow is a
 * chain of dialogs steered by three flags that the CHECKCANCELBOOK reply leaves in fields.
 */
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
import retrofit2.Response;

/**
 * Implements the booking-actions interface itself, so adapter rows and the dialogs below call
 * straight back into this activity. Most actions come as a pair: a builder method that makes the
 * encoded request and an ...Api method that sends it and handles the reply.
 */
public class OperationsOverView extends AppCompatActivity implements FragCustomerAllBookingsInterface {
    /**
     * The same activity typed as the callback interface. It is handed to every AllOperations
     * adapter built in getOpenOperationApi, so row actions such as price, discount or cancel
     * return to the methods of this class.
     */
    FragCustomerAllBookingsInterface OperationsOverViewInterface = OperationsOverView.this;
    public ImageView mIvBack;
    /**
     * Backs the list view. getOpenOperationApi clears it before each request and refills it from
     * the reply, and addPrice indexes into it by adapter position, so positions stay valid only
     * until the next reload clears the list.
     */
    ArrayList<BookingOperationsModel> BookingOperationsModelList = new ArrayList<>();
    public String TName;
    public TextView mProcessNumber;
    /**
     * Operation id read from the stored OprPID string on every onResume. The confirm button of
     * showDialogForCancel uses this field, while most other paths parse OprPID again at the moment
     * they send.
     */
    int Pid;
    View rootView;
    public ImageView mIvInfo;
    public ImageView mIvRunnerStarBorder;
    public ImageView mIvRunnerStar;
    private ListView allOprRecyclerView;
    public ImageView mIvInfoBorder;
    AllOperations allOperations;
    /**
     * Captured once when the activity object is created, so the timestamp reflects when the screen
     * was built, not when a request is sent.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * Formatted once in onCreate and reused by every request built from the field, so all requests
     * from one visit carry the same timestamp. The additional-text methods take their own date
     * parameter, which shadows this field.
     */
    String date;
    RelativeLayout rlBookingTitle;
    /**
     * German currency format used for every amount shown on this screen. For example, a saldo of
     * 12.5 is shown as 12,50 € with a comma decimal separator and the euro sign after the number.
     */
    NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.GERMANY);
    /**
     * The T and Z in the pattern are quoted literals, and no time zone is set on the formatter, so
     * the date is written in the device's default zone with a fixed Z suffix.
     */
    private static final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Set from the last CHECKCANCELBOOK reply and read again by checkCancelWithraw and
     * checkCancelQuantityDialog, so those dialogs follow the answer that opened them only if no
     * other check reply has come in since.
     */
    private boolean askCancellationReason;
    /**
     * Tells the cancel chain to ask for a quantity. It is consulted both right after the check
     * reply and again when the withdrawal dialog is confirmed.
     */
    private boolean askQuantity;
    /**
     * Highest-priority flag in the cancel chain: when true, the withdrawal confirmation is shown
     * before any quantity or reason dialog.
     */
    private boolean askWithdrawal;
    /**
     * Parallel arrays filled by getAdditionalTextsApiApi: arr[j] holds an additional text and
     * arr2[j] its value string at the same index. showDialogAdditionalText reads both, so it must
     * run only after a successful fill, which is how the reply handler calls it.
     */
    public String[] arr, arr2;
    /**
     * qty is declared but not assigned in this class; mTitlePrice is the header amount, rewritten
     * by the reload and by each reply that carries an operation saldo.
     */
    public TextView qty,mTitlePrice;
    /**
     * Assigned at the end of onCreate. Every catch block and the open-operation success path log
     * to it, and since onResume runs after onCreate the instance exists before any request is
     * sent.
     */
    FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onResume() {
        // onResume runs after onCreate on first launch and again each time the screen returns, so
        // the first load of the list happens here rather than in onCreate.
        super.onResume();
        // Integer.parseInt throws NumberFormatException if the stored OprPID string is missing or
        // not a whole number, which would end onResume before the reload below.
        Pid = Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID"));
        // The star and info icons are hidden and the booking title row is shown each time the
        // screen resumes, so the header always shows the title row while this screen is in front.
        mIvRunnerStar.setVisibility(View.GONE);
        mIvRunnerStarBorder.setVisibility(View.GONE);
        rlBookingTitle.setVisibility(View.VISIBLE);
        mIvInfo.setVisibility(View.GONE);
        mIvInfoBorder.setVisibility(View.GONE);
        // Rebuilds the list for the current OprPID each time the screen comes back, so changes
        // made on other screens are picked up.
        getOpenOperation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operations_over_view);
        // The request date is fixed here, before any request can be built, because onResume and
        // all later actions use this field.
        date = sdf.format(cal.getTime());
        // Views must be looked up before onResume runs, because onResume and the reply handlers
        // write to them straight away.
        initViews();

        // Called for symmetry with initViews; its body is empty, so the click listeners are
        // attached here in onCreate and inside the dialog builders.
        initListners();
        // The back icon is the only way off this screen, because onBackPressed is overridden with
        // an empty body; finish closes the activity.
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }


    /**
     * Binds the header icons, title row, amount and process number views, plus the list, to
     * fields. The reply handlers reuse these references, so any renamed id in the layout must be
     * changed here too.
     */
    public void initViews() {
        allOprRecyclerView = findViewById(R.id.allOprRecyclerView);
        mIvRunnerStarBorder = findViewById(R.id.ivRunnerStarborder);
        mIvRunnerStar = findViewById(R.id.ivRunnerStar);
        rlBookingTitle = findViewById(R.id.rlBookingTitle);
        mIvInfo = findViewById(R.id.ivInfo);
        mIvInfoBorder = findViewById(R.id.ivInfoBorderStar);
        mIvBack = findViewById(R.id.ivBack);
        mTitlePrice=findViewById(R.id.titlePrice);
        mProcessNumber=findViewById(R.id.processNumber);

    }

    /**
     * Attaches the slide-right layout animation to the list, tells the current adapter its data
     * changed and schedules the animation for the next layout pass. On a reload the previously set
     * adapter is still attached and shares BookingOperationsModelList, so notifying it shows the
     * refilled rows.
     */
    public void runLayoutAnimation(final ListView listView) {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(listView.getContext(), R.anim.layout_animation_slide_right);
        listView.setLayoutAnimation(controller);
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        listView.scheduleLayoutAnimation();
    }

    @Override
    public void getOpenOperation() {
        // Any progress indicator still showing from a previous step is hidden first, because
        // several reply handlers call this method right after their own work.
        SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(this, "", "Please Wait..");
            // The request carries a single GetOperationData built from the stored OprPID, so the
            // server returns the bookings of that one operation.
            ArrayList<GetOperationData> GetOperationDataLsit = new ArrayList<>();
            GetOperationDataLsit.add(new GetOperationData(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID"))));
            // Command GETOPERATION; the client id comes from the stored mEtClientId and the date
            // from the field fixed in onCreate.
            GetOperation GetOperation = new GetOperation(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETOPERATION", GetOperationDataLsit);
            Gson gson = new Gson();
            String Jsondata = gson.toJson(GetOperation);
            Log.e("json B'fore base64", Jsondata);
            // Android's Base64.DEFAULT breaks its output with a newline every 76 characters and at
            // the end; those are removed so the payload is one unbroken line before it is quoted
            // and sent.
            String BASE64 = Base64.encodeToString(Jsondata.getBytes(), Base64.DEFAULT);
            BASE64 = BASE64.replace("\n", "");
            Log.e("openOperation", BASE64);
            getOpenOperationApi(BASE64);
        } else {
            // Offline, only a toast is shown; the list keeps whatever rows it had, and no progress
            // indicator remains because the one above was hidden first.
            SelvoNorApplication.showToast(OperationsOverView.this, getResources().getString(R.string.noInternet));
        }


    }

    @Override
    public void getOpenOperationApi(String BASE64) {

        Log.e("Codefinding","AOpenOperation");
        // The list is emptied as soon as the request starts, so rows reappear only when the reply
        // parses; a failed request leaves the list empty until the next reload.
        BookingOperationsModelList.clear();

        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        try {
            // The payload is sent as a quoted string. The Base64 alphabet has no quote or
            // backslash characters, so no escaping is needed.
            BASE64 = "\"" + BASE64 + "\"";
            Call<String> updateFcm = api.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), BASE64);
            // Retrofit delivers these callbacks on the Android main thread, which is why the
            // handler can write to views and show toasts directly.
            updateFcm.enqueue(new retrofit2.Callback<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                            Log.e("response", response.body());
                            String ResponseBASE64 = response.body();
                            // The reply body is itself Base64 text; it is decoded and turned into
                            // a string with the platform default charset before being parsed as
                            // JSON.
                            byte[] data = Base64.decode(ResponseBASE64, Base64.DEFAULT);
                            String text = new String(data);
                            JSONObject jsonObject = new JSONObject(text);
                            // ErrorInfo is required: getJSONObject throws if it is missing, and
                            // the catch below logs the failure. optInt returns 0 when ErrorCode is
                            // absent, so a reply without a code counts as success.
                            JSONObject ErrorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfo.optInt("ErrorCode");
                            String ErrorText = ErrorInfo.getString("ErrorText");
                            ErrorText = ErrorText.replace("\"", "");
                            if (ErrorCode == 0) {
                                // With a positive TablePlanCount, each successful reload removes
                                // the last entry of the static header list in OperationsActivity.
                                // If that list is empty, remove(-1) throws and the catch below
                                // handles it.
                                if (SelvoNorApplication.getInstance().useInt("TablePlanCount") > 0) {
                                    OperationsActivity.listDataHeader.remove(OperationsActivity.listDataHeader.size() - 1);
                                }

                                // MessageInfo must be present even though only its fields are read
                                // here; a missing object throws into the catch before the list is
                                // filled.
                                JSONObject MessageInfo = jsonObject.getJSONObject("MessageInfo");
                                int MessageID = MessageInfo.optInt("MessageID");
                                String MessageText = MessageInfo.getString("MessageText");
                                MessageText = MessageText.replace("\"", "");


                                // Data is an array here, unlike the action replies, which carry a
                                // single Data object.
                                JSONArray DataArray = jsonObject.getJSONArray("Data");
                                for (int i = 0; i < DataArray.length(); i++) {
                                    JSONObject DataObject = DataArray.getJSONObject(i);

                                    // The header text and saldo are overwritten for each Data
                                    // entry, so with several entries the last one is what stays on
                                    // screen.
                                    mProcessNumber.setText(getResources().getText(R.string.Vorgang)+DataObject.getString("TName"));

                                    double saldo = DataObject.getDouble("Saldo");
                                    // The saldo is formatted with the German currency format, so
                                    // 12.5 from the reply is shown as 12,50 € in the header.
                                    mTitlePrice.setText(String.valueOf(currencyFormat.format(saldo)));

                                    // Each key below is read with a strict getter that throws if
                                    // the key is missing or has the wrong type, so one malformed
                                    // booking ends the loop and leaves the rows read so far in the
                                    // list.
                                    JSONArray BookingDataArray = DataObject.getJSONArray("BookingData");
                                    for (int j = 0; j < BookingDataArray.length(); j++) {
                                        JSONObject BookingDataObject = BookingDataArray.getJSONObject(j);
                                        BookingOperationsModel bookingOperationsModel = new BookingOperationsModel();
                                        bookingOperationsModel.setBType(BookingDataObject.getInt("BType".replace("", "")));
                                        bookingOperationsModel.setBID(BookingDataObject.getInt("BID".replace("", "")));
                                        // JSONObject.getInt converts a numeric value with
                                        // intValue, so a fractional Discount such as 12.7 is
                                        // stored as 12.
                                        bookingOperationsModel.setDiscount(BookingDataObject.getInt("Discount".replace("", "")));
                                        bookingOperationsModel.setInHouseVoucher(BookingDataObject.getInt("InHouseVoucher".replace("", "")));
                                        bookingOperationsModel.setBonNr(BookingDataObject.getInt("BonNr".replace("", "")));
                                        bookingOperationsModel.setItemNr(BookingDataObject.getString("ItemNr".replace("", "")));
                                        bookingOperationsModel.setQty(BookingDataObject.getDouble("Qty".replace("", "")));
                                        bookingOperationsModel.setEPrice(BookingDataObject.getDouble("EPrice".replace("", "")));
                                        bookingOperationsModel.setGPrice(BookingDataObject.getDouble("GPrice".replace("", "")));
                                        bookingOperationsModel.setBText(BookingDataObject.getString("BText".replace("", "")));
                                        bookingOperationsModel.setAddText(BookingDataObject.getString("AddText".replace("", "")));
                                        bookingOperationsModel.setTakeAway(BookingDataObject.getBoolean("TakeAway".replace("", "")));
                                        bookingOperationsModel.setDiscountable(BookingDataObject.getBoolean("Discountable".replace("", "")));
                                        bookingOperationsModel.setCancel(BookingDataObject.getBoolean("Cancel".replace("", "")));
                                        bookingOperationsModel.setAdditionalItem(BookingDataObject.getBoolean("AdditionalItem".replace("", "")));
                                        bookingOperationsModel.setCourse(BookingDataObject.getString("Course").replace("", ""));
                                        bookingOperationsModel.setCourseCall(BookingDataObject.getBoolean("CourseCall".replace("", "")));

                                        BookingOperationsModelList.add(bookingOperationsModel);
                                        // A new adapter over the same shared list is set after
                                        // every booking, so the list view ends up with the one
                                        // made after the last booking of the last Data entry.
                                        allOperations = new AllOperations(OperationsOverView.this, BookingOperationsModelList, OperationsOverViewInterface);
                                       allOprRecyclerView.setAdapter(allOperations);
                                        SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);

                                    }
                                    // Animates the rows once per Data entry; it runs after the
                                    // inner loop so every booking of that entry is in the list.
                                    runLayoutAnimation(allOprRecyclerView);
                                }
                                // The OPERATION analytics event is logged for every successful
                                // reply, even when Data is empty and no rows were added.
                                Bundle b = new Bundle();
                                b.putString("OPEN_OPERATION", "OPEN_OPERATION");
                                mFirebaseAnalytics.logEvent("OPERATION", b);
                            } else {
                                // ErrorText has its double quotes stripped and is shown as a short
                                // toast; the cleared list stays empty.
                                Toast.makeText(OperationsOverView.this, ErrorText, Toast.LENGTH_SHORT).show();
                                SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                            }
                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                            e.printStackTrace();
                            Bundle b = new Bundle();
                            b.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", b);
                        }
                    } else {
                        SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                        Log.i("ErrorBody", response.message());
                    }
                }

                // Network-level failures such as timeouts only log and hide the indicator.
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Bundle b = new Bundle();
            b.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", b);
        }
    }


    @Override
    public void SetDiscountOperation(int PID, double discount, int BID) {

        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(this, "", getResources().getString(R.string.loading));
            // A raw list holding one SetDiscountData; Gson serialises it by its runtime element
            // type.
            ArrayList setDiscountDataList = new ArrayList();
            setDiscountDataList.add(new SetDiscountData(PID, BID, discount));
            // Command SETDISCOUNT with the client id and the field date, the same envelope used by
            // every action request.
            SetDiscount setDiscount = new SetDiscount(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETDISCOUNT", setDiscountDataList);
            Gson gson = new Gson();
            String Jsondata = gson.toJson(setDiscount);
            Log.e("json B'fore base64", Jsondata);
            String BASE64 = Base64.encodeToString(Jsondata.getBytes(), Base64.DEFAULT);
            BASE64 = BASE64.replace("\n", "");
            Log.e("datavalue", BASE64);
            SetDiscountOperationApi(BASE64);
        } else {
            SelvoNorApplication.showToast(OperationsOverView.this, getResources().getString(R.string.noInternet));
        }

    }

    /**
     * Sends the discount and, on success, takes the new operation saldo and the last booking from
     * a single Data object.
     */
    @Override
    public void SetDiscountOperationApi(String BASE64) {
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        try {
            BASE64 = "\"" + BASE64 + "\"";
            Call<String> updateFcm = api.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), BASE64);
            updateFcm.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String ResponseBASE64 = response.body();
                            byte[] data = Base64.decode(ResponseBASE64, Base64.DEFAULT);
                            String text = new String(data);
                            JSONObject jsonObject = new JSONObject(text);
                            JSONObject ErrorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfo.optInt("ErrorCode");
                            String ErrorText = ErrorInfo.getString("ErrorText");
                            ErrorText = ErrorText.replace("\"", "");
                            // Only on ErrorCode 0 are Data and LastBooking read; each getter
                            // throws into the catch if its key is missing, so a partly stored
                            // LastBooking is possible when a later key is absent.
                            if (ErrorCode == 0) {

                                JSONObject MessageInfo = jsonObject.getJSONObject("MessageInfo");
                                int MessageID = MessageInfo.optInt("MessageID");
                                String MessageText = MessageInfo.getString("MessageText");
                                MessageText = MessageText.replace("\"", "");

                                JSONObject DataObject = jsonObject.getJSONObject("Data");
                                double saldo=DataObject.getDouble("OperationSaldo");
                                int BookingCount=DataObject.getInt("BookingCount");
                                JSONObject LastBooking = DataObject.getJSONObject("LastBooking");
                                // The last booking's fields are saved under fixed keys, with
                                // doubles turned into strings by String.valueOf, so a GPrice of
                                // 3.5 is stored as "3.5". showDialogAdditionalText later parses
                                // Saldo and GPrice back with Float.parseFloat, and
                                // showDialogForCancel reads the stored BonNr.
                                SelvoNorApplication.getInstance().saveInt("BID", LastBooking.getInt("BID"));
                                SelvoNorApplication.getInstance().saveInt("BonNr", LastBooking.getInt("BonNr"));
                                SelvoNorApplication.getInstance().saveString("ItemNr",LastBooking.getString("ItemNr"));
                                SelvoNorApplication.getInstance().saveString("Qty",String.valueOf(LastBooking.getDouble("Qty")));
                                SelvoNorApplication.getInstance().saveString("EPrice", String.valueOf(LastBooking.getDouble("EPrice")));
                                SelvoNorApplication.getInstance().saveString("GPrice",String.valueOf(LastBooking.getDouble("GPrice")));
                                SelvoNorApplication.getInstance().saveString("BText",LastBooking.getString("BText"));
                                SelvoNorApplication.getInstance().saveBoolean("TakeAway",LastBooking.getBoolean("TakeAway"));
                                SelvoNorApplication.getInstance().saveBoolean("Discountable",LastBooking.getBoolean("Discountable"));
                                SelvoNorApplication.getInstance().saveInt("BType", LastBooking.getInt("BType"));
                                SelvoNorApplication.getInstance().saveString("AddText",LastBooking.getString("AddText"));
                                SelvoNorApplication.getInstance().saveBoolean("Cancel",LastBooking.getBoolean("Cancel"));
                                SelvoNorApplication.getInstance().saveInt("Discount",LastBooking.getInt("Discount"));
                                SelvoNorApplication.getInstance().saveInt("InHouseVoucher",LastBooking.getInt("InHouseVoucher"));
                                SelvoNorApplication.getInstance().saveString("Course",LastBooking.getString("Course"));
                                SelvoNorApplication.getInstance().saveBoolean("CourseCall",LastBooking.getBoolean("CourseCall"));
                                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(saldo));
                                SelvoNorApplication.getInstance().saveInt("BookingCount", BookingCount);

                                // The header shows the new saldo at once, before the reload
                                // replaces it with the value from the GETOPERATION reply.
                                mTitlePrice.setText(String.valueOf(currencyFormat.format(saldo)));
                                SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                                // The indicator is hidden first and getOpenOperation then shows
                                // its own while the list is rebuilt.
                                getOpenOperation();

                            } else {
                                // On a nonzero ErrorCode the server text is shown and the list is
                                // not reloaded.
                                SelvoNorApplication.showToast(OperationsOverView.this, ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                            Bundle b = new Bundle();
                            b.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", b);
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
            Bundle b = new Bundle();
            b.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", b);
        }
    }

    @Override
    public void addPrice(final double price, final int position, int windowAnimations, Context context) {
        final Dialog dialog = new Dialog(context);
        // The animation style passed by the caller is applied through the window attributes before
        // the content view is set.
        dialog.getWindow().getAttributes().windowAnimations = windowAnimations;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back and outside taps are ignored and the dialog closes only through
        // its OK, Done or cancel actions.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.add_extra_number);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        TextView mTitle = dialog.findViewById(R.id.title);
        TextView tDescrip = dialog.findViewById(R.id.tvDesc);

        tDescrip.setText(getResources().getText(R.string.PreiseingabeDesc));
        mTitle.setText(getResources().getText(R.string.Preiseingabe));

        Button ok = dialog.findViewById(R.id.ok_button);
        final EditText etCount = dialog.findViewById(R.id.etCount);

        etCount.requestFocus();
        // Focus is requested and the keyboard forced visible so the user can type the price
        // immediately.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Both watchers are attached to the same field and run on every change, the decimal
        // watcher first because it was added first.
        etCount.addTextChangedListener(new DecimalInputTextWatcher(etCount, 2));
        etCount.addTextChangedListener(new TextWatcher() {
            // Holds the last non-empty text seen in the field, used to restore it if reading the
            // edit throws.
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
                    // Empty text does not replace the backup, so clearing the field keeps the
                    // previous value available for a restore.
                    if (!s.toString().equals("")) sBackup = s.toString();
                } catch (Exception e) {
                    // Restores the backup and puts the cursor at its end, so further typing
                    // continues after the restored text.
                    etCount.setText(sBackup);
                    etCount.setSelection(etCount.getText().toString().length());
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Accepts text that is not blank or that ends with a comma, except a lone comma.
                // For example, "" and "," are rejected, "12,5" becomes 12.5, and "12," becomes
                // "12." which Double.parseDouble reads as 12.0.
                if ((!etCount.getText().toString().trim().equalsIgnoreCase("") || etCount.getText().toString().endsWith(",")) && !etCount.getText().toString().trim().equals(",")) {
                    // The comma is swapped for a dot because Double.parseDouble accepts only a dot
                    // as decimal separator.
                    SetPriceAllBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), BookingOperationsModelList.get(position).getBID(), Double.parseDouble(etCount.getText().toString().replace(',', '.')));
                    dialog.dismiss();
                }
            }
        });

        // The keyboard's Done action runs the same check as the OK button.
        etCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if ((!etCount.getText().toString().trim().equalsIgnoreCase("") || etCount.getText().toString().endsWith(",")) && !etCount.getText().toString().trim().equals(",")) {
                        Log.e("setpriceapicall", "addpriceinmethod");
                        Log.e("setpriceapicall", "setprice_ok_button");
                        SetPriceAllBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), BookingOperationsModelList.get(position).getBID(), Double.parseDouble(etCount.getText().toString().replace(',', '.')));
                        dialog.dismiss();
                        // true is returned only when the price was sent, so other editor actions
                        // and rejected input fall through to the default handling.
                        return true;
                    }

                }
                return false;
            }
        });

        Button no = dialog.findViewById(R.id.cancel_button);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel hides the keyboard, clears the field and closes the dialog without
                // sending anything.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                etCount.setText("");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void setPriceApi(String BASE64) {

        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        try {
            BASE64 = "\"" + BASE64 + "\"";
            Call<String> updateFcm = api.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), BASE64);
            updateFcm.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                            Log.e("response", response.body());
                            String ResponseBASE64 = response.body();
                            byte[] data = Base64.decode(ResponseBASE64, Base64.DEFAULT);
                            String text = new String(data);
                            JSONObject jsonObject = new JSONObject(text.toString());
                            JSONObject ErrorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfo.optInt("ErrorCode");
                            String ErrorText = ErrorInfo.getString("ErrorText");
                            ErrorText = ErrorText.replace("\"", "");
                            if (ErrorCode == 0) {

                                // Because the reload starts first, it runs even when Data or
                                // LastBooking is missing and the parse below throws into the
                                // catch.
                                getOpenOperation();

                                JSONObject MessageInfo = jsonObject.getJSONObject("MessageInfo");
                                int MessageID = MessageInfo.optInt("MessageID");
                                String MessageText = MessageInfo.getString("MessageText");
                                MessageText = MessageText.replace("\"", "");

                                JSONObject DataObject = jsonObject.getJSONObject("Data");
                                double saldo=DataObject.getDouble("OperationSaldo");
                                int BookingCount=DataObject.getInt("BookingCount");
                                JSONObject LastBooking = DataObject.getJSONObject("LastBooking");
                                SelvoNorApplication.getInstance().saveInt("BID", LastBooking.getInt("BID"));
                                SelvoNorApplication.getInstance().saveInt("BonNr", LastBooking.getInt("BonNr"));
                                SelvoNorApplication.getInstance().saveString("ItemNr",LastBooking.getString("ItemNr"));
                                SelvoNorApplication.getInstance().saveString("Qty",String.valueOf(LastBooking.getDouble("Qty")));
                                SelvoNorApplication.getInstance().saveString("EPrice", String.valueOf(LastBooking.getDouble("EPrice")));
                                SelvoNorApplication.getInstance().saveString("GPrice",String.valueOf(LastBooking.getDouble("GPrice")));
                                SelvoNorApplication.getInstance().saveString("BText",LastBooking.getString("BText"));
                                SelvoNorApplication.getInstance().saveBoolean("TakeAway",LastBooking.getBoolean("TakeAway"));
                                SelvoNorApplication.getInstance().saveBoolean("Discountable",LastBooking.getBoolean("Discountable"));
                                SelvoNorApplication.getInstance().saveInt("BType", LastBooking.getInt("BType"));
                                SelvoNorApplication.getInstance().saveString("AddText",LastBooking.getString("AddText"));
                                SelvoNorApplication.getInstance().saveBoolean("Cancel",LastBooking.getBoolean("Cancel"));
                                SelvoNorApplication.getInstance().saveInt("Discount",LastBooking.getInt("Discount"));
                                SelvoNorApplication.getInstance().saveInt("InHouseVoucher",LastBooking.getInt("InHouseVoucher"));
                                SelvoNorApplication.getInstance().saveString("Course",LastBooking.getString("Course"));
                                SelvoNorApplication.getInstance().saveBoolean("CourseCall",LastBooking.getBoolean("CourseCall"));
                                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(saldo));
                                SelvoNorApplication.getInstance().saveInt("BookingCount", BookingCount);

                                // The header shows the returned saldo until the already started
                                // reload replaces it with the GETOPERATION value.
                                mTitlePrice.setText(String.valueOf(currencyFormat.format(saldo)));
                                SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);

                            } else {
                                SelvoNorApplication.showToast(OperationsOverView.this, ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                            }
                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                            e.printStackTrace();
                            Bundle b = new Bundle();
                            b.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", b);
                        }
                    } else {
                        SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                        Log.i("ErrorBody", response.message());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
            Bundle b = new Bundle();
            b.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", b);
        }
    }

    @Override
    public void SetPriceAllBooking(int PID, int BID, double price) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(this, "", "Please Wait..");
            ArrayList setPriceDataList = new ArrayList();
            setPriceDataList.add(new SetPriceData(PID, BID, price));
            // Command SETPRICE; the request is then encoded and sent through setPriceApi.
            SetPrice setPrice = new SetPrice(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETPRICE", setPriceDataList);
            Gson gson = new Gson();
            String Jsondata = gson.toJson(setPrice);
            Log.e("json B'fore base64", Jsondata);
            String BASE64 = Base64.encodeToString(Jsondata.getBytes(), Base64.DEFAULT);
            BASE64 = BASE64.replace("\n", "");
            Log.e("datavaluevvffdfgfg", BASE64);
            setPriceApi(BASE64);
        } else {
            SelvoNorApplication.showToast(OperationsOverView.this, getResources().getString(R.string.noInternet));
        }

    }

    @Override
    public void setLoss(int PID, int BID) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(this, "", getResources().getString(R.string.loading));
            ArrayList SetLossDataList = new ArrayList();
            SetLossDataList.add(new SetLossData(PID, BID));
            SetLoss SetLoss = new SetLoss(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETLOSS", SetLossDataList);
            Gson gson = new Gson();
            String Jsondata = gson.toJson(SetLoss);
            Log.e("json B'fore base64", Jsondata);
            String BASE64 = Base64.encodeToString(Jsondata.getBytes(), Base64.DEFAULT);
            BASE64 = BASE64.replace("\n", "");
            Log.e("datavalue", BASE64);
            setLossApi(BASE64);
        } else {
            SelvoNorApplication.showToast(OperationsOverView.this, getResources().getString(R.string.noInternet));
        }


    }

    @Override
    public void setLossApi(String BASE64) {
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        try {
            BASE64 = "\"" + BASE64 + "\"";
            Call<String> updateFcm = api.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), BASE64);
            updateFcm.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String ResponseBASE64 = response.body();
                            byte[] data = Base64.decode(ResponseBASE64, Base64.DEFAULT);
                            String text = new String(data);
                            JSONObject jsonObject = new JSONObject(text);
                            // The full decoded reply is written to the log before any field is
                            // read.
                            Log.e("getSetTakeAwayValue", jsonObject + "");
                            JSONObject ErrorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfo.optInt("ErrorCode");
                            String ErrorText = ErrorInfo.getString("ErrorText");
                            ErrorText = ErrorText.replace("\"", "");
                            if (ErrorCode == 0) {

                                JSONObject MessageInfo = jsonObject.getJSONObject("MessageInfo");
                                int MessageID = MessageInfo.optInt("MessageID");
                                String MessageText = MessageInfo.getString("MessageText");
                                MessageText = MessageText.replace("\"", "");

                                JSONObject DataObject = jsonObject.getJSONObject("Data");
                                double saldo=DataObject.getDouble("OperationSaldo");
                                int BookingCount=DataObject.getInt("BookingCount");
                                JSONObject LastBooking = DataObject.getJSONObject("LastBooking");
                                SelvoNorApplication.getInstance().saveInt("BID", LastBooking.getInt("BID"));
                                SelvoNorApplication.getInstance().saveInt("BonNr", LastBooking.getInt("BonNr"));
                                SelvoNorApplication.getInstance().saveString("ItemNr",LastBooking.getString("ItemNr"));
                                SelvoNorApplication.getInstance().saveString("Qty",String.valueOf(LastBooking.getDouble("Qty")));
                                SelvoNorApplication.getInstance().saveString("EPrice", String.valueOf(LastBooking.getDouble("EPrice")));
                                SelvoNorApplication.getInstance().saveString("GPrice",String.valueOf(LastBooking.getDouble("GPrice")));
                                SelvoNorApplication.getInstance().saveString("BText",LastBooking.getString("BText"));
                                SelvoNorApplication.getInstance().saveBoolean("TakeAway",LastBooking.getBoolean("TakeAway"));
                                SelvoNorApplication.getInstance().saveBoolean("Discountable",LastBooking.getBoolean("Discountable"));
                                SelvoNorApplication.getInstance().saveInt("BType", LastBooking.getInt("BType"));
                                SelvoNorApplication.getInstance().saveString("AddText",LastBooking.getString("AddText"));
                                SelvoNorApplication.getInstance().saveBoolean("Cancel",LastBooking.getBoolean("Cancel"));
                                SelvoNorApplication.getInstance().saveInt("Discount",LastBooking.getInt("Discount"));
                                SelvoNorApplication.getInstance().saveInt("InHouseVoucher",LastBooking.getInt("InHouseVoucher"));
                                SelvoNorApplication.getInstance().saveString("Course",LastBooking.getString("Course"));
                                SelvoNorApplication.getInstance().saveBoolean("CourseCall",LastBooking.getBoolean("CourseCall"));
                                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(saldo));
                                SelvoNorApplication.getInstance().saveInt("BookingCount", BookingCount);

                                mTitlePrice.setText(String.valueOf(currencyFormat.format(saldo)));
                                SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                                // The list is reloaded after a successful loss so the row for that
                                // booking reflects the server's state.
                                getOpenOperation();
                            } else {
                                SelvoNorApplication.showToast(OperationsOverView.this, ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                                // The list is also reloaded after an error, so the rows show the
                                // server's current state after a rejected loss.
                                getOpenOperation();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                            Bundle b = new Bundle();
                            b.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", b);
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
            Bundle b = new Bundle();
            b.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", b);
        }
    }

    @Override
    public void GetInHouseText(int PID, int BID) {

        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(this, "", getResources().getString(R.string.loading));
            ArrayList GetInHouseTextsDataList = new ArrayList();
            GetInHouseTextsDataList.add(new GetInHouseTextsData());
            // Command GETINHOUSETEXTS; the list is the same for any booking, since no ids are
            // sent.
            GetInHouseTexts GetInHouseTexts = new GetInHouseTexts(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETINHOUSETEXTS", GetInHouseTextsDataList);
            Gson gson = new Gson();
            String Jsondata = gson.toJson(GetInHouseTexts);
            Log.e("json B'fore base64", Jsondata);
            String BASE64 = Base64.encodeToString(Jsondata.getBytes(), Base64.DEFAULT);
            BASE64 = BASE64.replace("\n", "");
            Log.e("datavalue", BASE64);
            GetInHouseTextApi(BASE64, PID, BID);
        } else {
            SelvoNorApplication.showToast(OperationsOverView.this, getResources().getString(R.string.noInternet));
        }

    }

    @Override
    public void GetInHouseTextApi(String BASE64, final int PID, final int BID) {
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        try {
            BASE64 = "\"" + BASE64 + "\"";
            Call<String> updateFcm = api.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), BASE64);
            updateFcm.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String ResponseBASE64 = response.body();
                            byte[] data = Base64.decode(ResponseBASE64, Base64.DEFAULT);
                            String text = new String(data);
                            JSONObject jsonObject = new JSONObject(text);
                            JSONObject ErrorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfo.optInt("ErrorCode");
                            String ErrorText = ErrorInfo.getString("ErrorText");
                            ErrorText = ErrorText.replace("\"", "");
                            if (ErrorCode == 0) {
                                // Built fresh for each reply, so the dialog shows exactly the
                                // entries of this reply; an empty Data array gives an empty list.
                                ArrayList<GetInHouseTextModel> getInHouseTextModelArrayList = new ArrayList<>();

                                SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);

                                JSONArray DataArray = jsonObject.getJSONArray("Data");
                                for (int i = 0; i < DataArray.length(); i++) {
                                    JSONObject DataObject = DataArray.getJSONObject(i);
                                    // IHTID and IHTText are required for each entry; a missing key
                                    // throws and no dialog opens.
                                    int IHTID = DataObject.getInt("IHTID");
                                    String IHTText = DataObject.getString("IHTText");
                                    getInHouseTextModelArrayList.add(new GetInHouseTextModel(IHTID, IHTText));

                                }
                                // The dialog opens only after every entry has parsed, with PID and
                                // BID from the original call.
                                showInHouseTextDialog(PID, BID, R.style.DialogTheme, getInHouseTextModelArrayList);
                            } else {
                                SelvoNorApplication.showToast(OperationsOverView.this, ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                            Bundle b = new Bundle();
                            b.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", b);
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
            Bundle b = new Bundle();
            b.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", b);
        }
    }

    @Override
    public void showInHouseTextDialog(final int PID, final int BID, int windowAnimations, final ArrayList<GetInHouseTextModel> getInHouseTextModelArrayList) {
        final Dialog dialog = new Dialog(OperationsOverView.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = windowAnimations;
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.price_list_dialog);
        RelativeLayout rlDeactivePrice = dialog.findViewById(R.id.relDeactivePrice);
        // The deactivate row of the shared price-list layout is hidden because it has no meaning
        // for this choice.
        rlDeactivePrice.setVisibility(View.GONE);
        TextView mTitle = dialog.findViewById(R.id.textTitle);
        mTitle.setText(getResources().getText(R.string.HousbontestBestimmen));
        ListView priceListView = dialog.findViewById(R.id.priceListView);
        ImageView close_dialog = dialog.findViewById(R.id.ivCrossPriceListDialog);
        TextView llInactive = dialog.findViewById(R.id.textPriceDeactive);
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        // The adapter and the click handler use the same list, so a tapped position maps to the
        // matching IHTID.
        priceListView.setAdapter(new GetInHouseVoucherAdapter(OperationsOverView.this, getInHouseTextModelArrayList));
        priceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position maps directly to the list built in GetInHouseTextApi, so the
                // selected text id is sent with this dialog's PID and BID.
                SetInHouse(PID, BID, getInHouseTextModelArrayList.get(position).getIHTID());
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    @Override
    public void SetInHouse(int PID, int BID, int IHTID) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(this, "", getResources().getString(R.string.loading));
            ArrayList SetInHouseDataList = new ArrayList();
            SetInHouseDataList.add(new SetInHouseData(PID, BID, IHTID));
            SetInHouse SetInHouse = new SetInHouse(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETINHOUSE", SetInHouseDataList);
            Gson gson = new Gson();
            String Jsondata = gson.toJson(SetInHouse);
            Log.e("json B'fore base64", Jsondata);
            String BASE64 = Base64.encodeToString(Jsondata.getBytes(), Base64.DEFAULT);
            BASE64 = BASE64.replace("\n", "");
            Log.e("datavalue", BASE64);
            SetInHouseApi(BASE64);
        } else {
            SelvoNorApplication.showToast(OperationsOverView.this, getResources().getString(R.string.noInternet));
        }

    }

    @Override
    public void SetInHouseApi(String BASE64) {
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        try {
            BASE64 = "\"" + BASE64 + "\"";
            Call<String> updateFcm = api.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), BASE64);
            updateFcm.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String ResponseBASE64 = response.body();
                            byte[] data = Base64.decode(ResponseBASE64, Base64.DEFAULT);
                            String text = new String(data);
                            JSONObject jsonObject = new JSONObject(text);
                            JSONObject ErrorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfo.optInt("ErrorCode");
                            String ErrorText = ErrorInfo.getString("ErrorText");
                            ErrorText = ErrorText.replace("\"", "");
                            if (ErrorCode == 0) {

                                JSONObject MessageInfo = jsonObject.getJSONObject("MessageInfo");
                                int MessageID = MessageInfo.optInt("MessageID");
                                String MessageText = MessageInfo.getString("MessageText");
                                MessageText = MessageText.replace("\"", "");

                                JSONObject DataObject = jsonObject.getJSONObject("Data");
                                double saldo=DataObject.getDouble("OperationSaldo");
                                int BookingCount=DataObject.getInt("BookingCount");
                                JSONObject LastBooking = DataObject.getJSONObject("LastBooking");
                                SelvoNorApplication.getInstance().saveInt("BID", LastBooking.getInt("BID"));
                                SelvoNorApplication.getInstance().saveInt("BonNr", LastBooking.getInt("BonNr"));
                                SelvoNorApplication.getInstance().saveString("ItemNr",LastBooking.getString("ItemNr"));
                                SelvoNorApplication.getInstance().saveString("Qty",String.valueOf(LastBooking.getDouble("Qty")));
                                SelvoNorApplication.getInstance().saveString("EPrice", String.valueOf(LastBooking.getDouble("EPrice")));
                                SelvoNorApplication.getInstance().saveString("GPrice",String.valueOf(LastBooking.getDouble("GPrice")));
                                SelvoNorApplication.getInstance().saveString("BText",LastBooking.getString("BText"));
                                SelvoNorApplication.getInstance().saveBoolean("TakeAway",LastBooking.getBoolean("TakeAway"));
                                SelvoNorApplication.getInstance().saveBoolean("Discountable",LastBooking.getBoolean("Discountable"));
                                SelvoNorApplication.getInstance().saveInt("BType", LastBooking.getInt("BType"));
                                SelvoNorApplication.getInstance().saveString("AddText",LastBooking.getString("AddText"));
                                SelvoNorApplication.getInstance().saveBoolean("Cancel",LastBooking.getBoolean("Cancel"));
                                SelvoNorApplication.getInstance().saveInt("Discount",LastBooking.getInt("Discount"));
                                SelvoNorApplication.getInstance().saveInt("InHouseVoucher",LastBooking.getInt("InHouseVoucher"));
                                SelvoNorApplication.getInstance().saveString("Course",LastBooking.getString("Course"));
                                SelvoNorApplication.getInstance().saveBoolean("CourseCall",LastBooking.getBoolean("CourseCall"));
                                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(saldo));
                                SelvoNorApplication.getInstance().saveInt("BookingCount", BookingCount);

                                mTitlePrice.setText(String.valueOf(currencyFormat.format(saldo)));
                                SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                                // The reload shows the booking with its in-house text as the
                                // server now holds it.
                                getOpenOperation();
                            } else {
                                SelvoNorApplication.showToast(OperationsOverView.this, ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                            Bundle b = new Bundle();
                            b.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", b);
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
            Bundle b = new Bundle();
            b.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", b);
        }
    }

    @Override
    public void CancelBooking(int PID, int BID, double Qty, String CancellationReason, boolean TakeAway) {

        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(this, "", getResources().getString(R.string.loading));
            ArrayList cancelsBookList = new ArrayList<>();
            cancelsBookList.add(new CancelBookData(PID, BID, Qty, CancellationReason, TakeAway));
            // Command CANCELBOOK, built from one CancelBookData holding the ids, quantity, reason
            // text and take-away flag.
            CancelBook cancelBook = new CancelBook(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "CANCELBOOK", cancelsBookList);
            Gson gson = new Gson();
            String Jsondata = gson.toJson(cancelBook);
            Log.e("json B'fore base64", Jsondata);
            String BASE64 = Base64.encodeToString(Jsondata.getBytes(), Base64.DEFAULT);
            BASE64 = BASE64.replace("\n", "");
            Log.e("datavalue", BASE64);
            CancelBookingApi(BASE64);
        } else
            Toast.makeText(OperationsOverView.this, getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void CancelBookingApi(String BASE64) {

        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        try {
            BASE64 = "\"" + BASE64 + "\"";
            Call<String> updateFcm = api.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), BASE64);
            updateFcm.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            String ResponseBASE64 = response.body();
                            byte[] data = Base64.decode(ResponseBASE64, Base64.DEFAULT);
                            String text = new String(data);
                            JSONObject jsonObject = new JSONObject(text);
                            JSONObject ErrorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfo.optInt("ErrorCode");
                            String ErrorText = ErrorInfo.getString("ErrorText");
                            ErrorText = ErrorText.replace("\"", "");
                            if (ErrorCode == 0) {

                                JSONObject MessageInfo = jsonObject.getJSONObject("MessageInfo");
                                int MessageID = MessageInfo.optInt("MessageID");
                                String MessageText = MessageInfo.getString("MessageText");
                                MessageText = MessageText.replace("\"", "");

                                JSONObject DataObject = jsonObject.getJSONObject("Data");
                                double saldo=DataObject.getDouble("OperationSaldo");
                                int BookingCount=DataObject.getInt("BookingCount");
                                JSONObject LastBooking = DataObject.getJSONObject("LastBooking");
                                SelvoNorApplication.getInstance().saveInt("BID", LastBooking.getInt("BID"));
                                SelvoNorApplication.getInstance().saveInt("BonNr", LastBooking.getInt("BonNr"));
                                SelvoNorApplication.getInstance().saveString("ItemNr",LastBooking.getString("ItemNr"));
                                SelvoNorApplication.getInstance().saveString("Qty",String.valueOf(LastBooking.getDouble("Qty")));
                                SelvoNorApplication.getInstance().saveString("EPrice", String.valueOf(LastBooking.getDouble("EPrice")));
                                SelvoNorApplication.getInstance().saveString("GPrice",String.valueOf(LastBooking.getDouble("GPrice")));
                                SelvoNorApplication.getInstance().saveString("BText",LastBooking.getString("BText"));
                                SelvoNorApplication.getInstance().saveBoolean("TakeAway",LastBooking.getBoolean("TakeAway"));
                                SelvoNorApplication.getInstance().saveBoolean("Discountable",LastBooking.getBoolean("Discountable"));
                                SelvoNorApplication.getInstance().saveInt("BType", LastBooking.getInt("BType"));
                                SelvoNorApplication.getInstance().saveString("AddText",LastBooking.getString("AddText"));
                                SelvoNorApplication.getInstance().saveBoolean("Cancel",LastBooking.getBoolean("Cancel"));
                                SelvoNorApplication.getInstance().saveInt("Discount",LastBooking.getInt("Discount"));
                                SelvoNorApplication.getInstance().saveInt("InHouseVoucher",LastBooking.getInt("InHouseVoucher"));
                                SelvoNorApplication.getInstance().saveString("Course",LastBooking.getString("Course"));
                                SelvoNorApplication.getInstance().saveBoolean("CourseCall",LastBooking.getBoolean("CourseCall"));
                                SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(saldo));
                                SelvoNorApplication.getInstance().saveInt("BookingCount", BookingCount);

                                mTitlePrice.setText(String.valueOf(currencyFormat.format(saldo)));
                                SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                                getOpenOperation();
                            } else {
                                SelvoNorApplication.showToast(OperationsOverView.this, ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                            }
                        } catch (Exception e) {
                            // Parse failures here are logged under lowercase fail and
                            // api_connection names, so they show up as a separate analytics event
                            // from the API_CONNECTION events of the other methods.
                            SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                            e.printStackTrace();
                            Bundle b = new Bundle();
                            b.putString("fail", "" + e);
                            mFirebaseAnalytics.logEvent("api_connection", b);
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                }
            });
        } catch (Exception e) {
            SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
            e.printStackTrace();
            Bundle b = new Bundle();
            b.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", b);
        }
    }

    @Override
    public void getAdditionalText(int BID, int PID, String date, String AdditionalText) {

        if (NetworkUtils.isNetworkAvailable(this)) {
            ArrayList<GetAdditionalTextData> GetAdditionalTextDataList = new ArrayList<>();
            GetAdditionalTextDataList.add(new GetAdditionalTextData(PID, BID));
            // Command GETADDITIONALTEXTS for one booking; the reply decides which texts and values
            // the dialog offers.
            GetAdditionalText GetAdditionalText = new GetAdditionalText(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETADDITIONALTEXTS", GetAdditionalTextDataList);
            Gson gson = new Gson();
            String Jsondata = gson.toJson(GetAdditionalText);
            Log.e("json B'fore base64", Jsondata);
            String BASE64 = Base64.encodeToString(Jsondata.getBytes(), Base64.DEFAULT);
            BASE64 = BASE64.replace("\n", "");
            Log.e("datavalue", BASE64);
            // AdditionalText is only forwarded; the dialog fills its text field from the stored
            // AddText instead.
            getAdditionalTextsApiApi(BASE64, BID, PID, date, AdditionalText);
        } else
            Toast.makeText(OperationsOverView.this, getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();


    }

    @Override
    public void getAdditionalTextsApiApi(String BASE64, int BID, int PID, String date, String AdditionalText) {
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        try {
            BASE64 = "\"" + BASE64 + "\"";
            Call<String> updateFcm = api.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), BASE64);
            updateFcm.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String ResponseBASE64 = response.body();
                            byte[] data = Base64.decode(ResponseBASE64, Base64.DEFAULT);
                            String text = new String(data);
                            JSONObject jsonObject = new JSONObject(text);
                            JSONObject ErrorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfo.optInt("ErrorCode");
                            String ErrorText = ErrorInfo.getString("ErrorText");
                            ErrorText = ErrorText.replace("\"", "");
                            if (ErrorCode == 0) {
                                JSONObject MessageInfo = jsonObject.getJSONObject("MessageInfo");
                                int MessageID = MessageInfo.optInt("MessageID");
                                String MessageText = MessageInfo.getString("MessageText");
                                MessageText = MessageText.replace("\"", "");
                                JSONObject DataObject = jsonObject.getJSONObject("Data");
                                // DisplayText must be present, or getString throws before the
                                // arrays are filled.
                                String DisplayText = DataObject.getString("DisplayText");
                                JSONArray AdditionalTextsArray = DataObject.getJSONArray("AdditionalTexts");
                                // Both arrays are replaced with new ones sized to this reply, so
                                // stale entries from an earlier booking never remain.
                                arr = new String[AdditionalTextsArray.length()];
                                arr2 = new String[AdditionalTextsArray.length()];
                                for (int j = 0; j < AdditionalTextsArray.length(); j++) {
                                    JSONObject AdditionalTextsObject = AdditionalTextsArray.getJSONObject(j);
                                    arr[j] = AdditionalTextsObject.getString("AdditionalText");
                                    // Each value is read as a string; the dialog treats "", " "
                                    // and "0.0" as no value and parses the others with
                                    // Float.parseFloat.
                                    arr2[j] = AdditionalTextsObject.getString("AdditionalTextValue");
                                }

                                // The dialog opens only after both arrays are filled, which the
                                // index-based reads in showDialogAdditionalText depend on.
                                showDialogAdditionalText(R.style.DialogTheme, OperationsOverView.this, BID, PID, date, AdditionalText);
                            } else {
                                SelvoNorApplication.showToast(OperationsOverView.this, ErrorText);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Bundle b = new Bundle();
                            b.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", b);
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
            Bundle b = new Bundle();
            b.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", b);
        }
    }

    @Override
    public void showDialogAdditionalText(int windowAnimations, final Activity activity, final int Bid, final int Pid, final String date, final String AdditionalText) {

        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().getAttributes().windowAnimations = windowAnimations;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_addtional_texts);

        final Button tvMedium = dialog.findViewById(R.id.tvMedium);
        final Button tvWelldone = dialog.findViewById(R.id.tvWelldone);
        final Button tvRare = dialog.findViewById(R.id.tvRare);

        final TextView tvGetData = dialog.findViewById(R.id.tvGetData);

        final LinearLayout llGetData = dialog.findViewById(R.id.llGetData);
        LinearLayout llShowData = dialog.findViewById(R.id.llShowData);
        ImageView ivGetDataCross = dialog.findViewById(R.id.ivGetDataCross);

        ImageView ivClear = dialog.findViewById(R.id.ivClear);
        ImageView ivMinus = dialog.findViewById(R.id.ivMinus);
        ImageView tick = dialog.findViewById(R.id.tick);

        final EditText etText = dialog.findViewById(R.id.etText);

        final EditText invisibleText = dialog.findViewById(R.id.invisText);
        // Looked up in the activity's own layout, not the dialog's, because the tick handler
        // updates the booking's amount shown behind the dialog.
        TextView tvGprice= findViewById(R.id.tvGprice);

        // The field starts with the last stored AddText, which the tick handler also updates, so
        // reopening the dialog shows the text last confirmed on this device.
        etText.setText(SelvoNorApplication.getInstance().useString("AddText"));

        // Collect the additional texts that carry a value
        String[] checkArray;
        // The first pass counts priced entries so checkArray can be sized exactly. For example,
        // arr2 = {"", "2.0", "0.0"} gives i = 1, and the second pass stores only arr[1]. A value
        // such as "0" or "0.00" counts as priced, since only the three exact strings are skipped.
        int i = 0;
        for (int k = 0; k < arr.length; k++) {
            if (arr2[k].equalsIgnoreCase("") || arr2[k].equalsIgnoreCase(" ") || arr2[k].equalsIgnoreCase("0.0")) {
            } else {
                i++;
            }
        }

        checkArray = new String[i];
        int j = 0;
        for (int k = 0; k < arr.length; k++) {
            if (arr2[k].equalsIgnoreCase("") || arr2[k].equalsIgnoreCase(" ") || arr2[k].equalsIgnoreCase("0.0")){
            } else{
                checkArray[j] = arr[k];
                Log.e("ArrayTest", checkArray[j]);
                // If the stored text already contains a priced entry, the keyboard is kept from
                // opening on focus.
                if (etText.getText().toString().contains(checkArray[j])) {
                    etText.setShowSoftInputOnFocus(false);
                }
                j++;
            }
        }
        Log.e("EditText",etText.getText().toString());
        ListView listView = dialog.findViewById(R.id.listView);
        // The list shows every entry of arr, priced or not, so a tapped position indexes arr and
        // arr2 directly.
        listView.setAdapter(new GetAddtionalTestsAdapter(activity, arr));
        etText.requestFocus();
        // The keyboard starts hidden, so entries are picked from the list unless the user taps
        // into the field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final String[] finalCheckArray = checkArray;
        // Appends the tapped entry and adds its value. A priced entry already in the text is not
        // appended again, while an unpriced one can be appended any number of times. contains is a
        // substring test, so a priced entry counts as present when its text appears anywhere in
        // the field.
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean addClick = true;
                for (int k = 0; k < finalCheckArray.length; k++) {
                    Log.e("Test", finalCheckArray[k] + " " + String.valueOf(finalCheckArray.length));
                    if (etText.getText().toString().contains(finalCheckArray[k])) {
                        if (arr[position].equalsIgnoreCase(finalCheckArray[k])) {
                            addClick = false;
                        }
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    }
                }
                if (addClick) {
                    etText.append(" " + arr[position] + " ");
                    // The first value replaces an empty or blank total; later values are summed as
                    // floats. For example, a total of "2.0" followed by an entry valued "1.5"
                    // gives "3.5", and a value of " " adds 0.
                    if (invisibleText.getText().toString().equalsIgnoreCase("") || invisibleText.getText().toString().equalsIgnoreCase(" ")) {
                        invisibleText.setText(String.valueOf(arr2[position]));
                    } else {
                        Log.e("Print AdditionalValue", invisibleText.getText().toString());
                        float AdditionalValue = Float.parseFloat(invisibleText.getText().toString()) + (arr2[position].trim().equals("") ? 0f : Float.parseFloat(arr2[position]));
                        invisibleText.setText(String.valueOf(AdditionalValue));
                        etText.setShowSoftInputOnFocus(false);
                        Log.e("Print AdditionalValue", invisibleText.getText().toString());
                    }
                }
                // Tapping a priced entry hides the keyboard, so the list stays reachable for more
                // picks.
                if (arr2[position].equalsIgnoreCase("") || arr2[position].equalsIgnoreCase(" ") || arr2[position].equalsIgnoreCase("0.0")) {
                } else {
                    etText.setShowSoftInputOnFocus(false);
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
            }
        };
        listView.setOnItemClickListener(listener);
        final EditText finalEtText1 = etText;
        tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty text is rejected with a toast and the dialog stays open.
                if (!etText.getText().toString().equalsIgnoreCase("")) {
                    // Sends the text together with the accumulated value string, which
                    // setAdditionalText sends as a value only when it is not blank.
                    setAdditionalText(Bid, Pid, date, etText.getText().toString(),invisibleText.getText().toString());
                    // Stored locally at once, so the next opening of the dialog starts from this
                    // text even before the server reply.
                    SelvoNorApplication.getInstance().saveString("AddText",etText.getText().toString());
                    if (invisibleText.getText().toString().equalsIgnoreCase("") || invisibleText.getText().toString().equalsIgnoreCase(" ")) {

                    } else {
                        // Saldo and GPrice are read back from the strings the response handlers
                        // stored with String.valueOf(double), and the picked value is added to
                        // Saldo locally, and to GPrice when this booking is the one stored under
                        // "BID". For example, Saldo "20.0" plus "3.5" shows 23,50 € in the
                        // header. The reload that follows a successful SETADDITIONALTEXT then
                        // replaces the header with the server's Saldo.
                        float oldValue = Float.parseFloat(SelvoNorApplication.getInstance().useString("Saldo"));
                        float addedValue_new = Float.parseFloat(invisibleText.getText().toString());
                        float old_gprice = Float.parseFloat(SelvoNorApplication.getInstance().useString("GPrice"));
                        float new_value = oldValue + addedValue_new;
                        mTitlePrice.setText(String.valueOf(currencyFormat.format(new_value)));
                        if (Bid == SelvoNorApplication.getInstance().useInt("BID")) {
                            tvGprice.setText(String.valueOf(currencyFormat.format(old_gprice+addedValue_new)));
                            SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(old_gprice+addedValue_new));
                        }
                        SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(new_value));

                        // The keyboard is hidden before closing whenever a value was added to the
                        // totals.
                        finalEtText1.setShowSoftInputOnFocus(false);
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    }
                    // Closes the dialog whether or not a value was added; the reload after a
                    // successful reply refreshes the list.
                    dialog.dismiss();
                } else {
                    Toast.makeText(OperationsOverView.this, R.string.NoData, Toast.LENGTH_SHORT).show();
                }

            }
        });

        final EditText finalEtText = etText;
        // Removes the last character of the text. Unlike the reason dialog's minus button, the
        // cursor is not moved to the end after the text is replaced.
        ivMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String val = finalEtText.getText().toString();
                if (!val.equalsIgnoreCase("")) {
                    // Guarded by the empty check above, so substring never runs with a negative
                    // end.
                    finalEtText.setText(val.substring(0, val.length() - 1));

                }
            }
        });

        tvMedium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Medium is appended at most once, padded with spaces, and the cursor is moved to
                // the end; no value is added to the total for it.
                if (!etText.getText().toString().contains("Medium")) {
                    finalEtText.setText(etText.getText().toString() + " Medium ");
                    finalEtText.setSelection(finalEtText.getText().length());
                }
            }
        });

        // Clears the field and closes without sending, so the stored AddText and the booking stay
        // unchanged.
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(activity);
                finalEtText.setText("");
                dialog.dismiss();
            }
        });

        // The cross closes the dialog and keeps whatever is in the field unsent.
        ivGetDataCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    public void setAdditionalText(int BID, int PID, String date, String AdditionalText, String AdditionalValue) {
        Log.e("Nein","ES ist hier");
        if (NetworkUtils.isNetworkAvailable(this)) {
            ArrayList<SetAdditionalTestsData> SetAdditionalTestsDataList = new ArrayList<>();
            SetAdditionalTestsData setAdditionalTestsData=new SetAdditionalTestsData(PID, BID, AdditionalText);
            // An empty or blank AdditionalValue leaves the value unset in the request; anything
            // else must parse as a float.
            if(AdditionalValue.trim().equalsIgnoreCase(""))
            {}
            else {
                setAdditionalTestsData.setAdditionalValue(Float.parseFloat(AdditionalValue));
            }
            SetAdditionalTestsDataList.add( setAdditionalTestsData);
            // Command SETADDITIONALTEXT; the request is encoded and sent without a progress
            // indicator.
            SetAddtionalText setAddtionalText = new SetAddtionalText(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETADDITIONALTEXT", SetAdditionalTestsDataList);
            Gson gson = new Gson();
            String Jsondata = gson.toJson(setAddtionalText);
            Log.e("json B'fore base64", Jsondata);
            String BASE64 = Base64.encodeToString(Jsondata.getBytes(), Base64.DEFAULT);
            BASE64 = BASE64.replace("\n", "");
            Log.e("datavalue", BASE64);
            setAdditionalTextsApiApi(BASE64, BID, PID, date);
        } else
            Toast.makeText(OperationsOverView.this, getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void setAdditionalTextsApiApi(String BASE64, int BID, int PID, String date) {
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        try {
            BASE64 = "\"" + BASE64 + "\"";
            Call<String> updateFcm = api.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), BASE64);
            updateFcm.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String ResponseBASE64 = response.body();
                            byte[] data = Base64.decode(ResponseBASE64, Base64.DEFAULT);
                            String text = new String(data);
                            JSONObject jsonObject = new JSONObject(text);
                            JSONObject ErrorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfo.optInt("ErrorCode");
                            String ErrorText = ErrorInfo.getString("ErrorText");
                            ErrorText = ErrorText.replace("\"", "");
                            if (ErrorCode == 0) {
                                getOpenOperation();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Bundle b = new Bundle();
                            b.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", b);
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
        } catch (
                Exception e) {
            e.printStackTrace();
            Bundle b = new Bundle();
            b.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", b);
        }
    }

    @Override
    public void showDialogForCancel(int windowAnimations, Context context, final int bid, final double qty) {

        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = windowAnimations;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_cancle);
        Button ok_button = dialog.findViewById(R.id.ok_button);
        Button abort = dialog.findViewById(R.id.abort);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the path by the BonNr last stored under that key by a reply handler, not
                // by the tapped booking's own number: above 0 the server is asked first which
                // details the cancel needs, otherwise the full quantity is cancelled at once with
                // no reason.
                if (SelvoNorApplication.getInstance().useInt("BonNr") > 0) {
                    CheckCancelBooking(Pid, bid, qty);
                } else {
                    CancelBooking(Pid, bid, qty, "", true);
                }
                // The confirmation closes right after the request starts; the next step comes from
                // the reply.
                dialog.dismiss();
            }
        });

        ImageView dialog_close = dialog.findViewById(R.id.dialog_close);
        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon and the abort button both close the dialog without any request.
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

    @Override
    public void CheckCancelBooking(int PID, int BID, double Qty) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(this, "", getResources().getString(R.string.loading));
            ArrayList cancelsBookList = new ArrayList<>();
            cancelsBookList.add(new CheckCancelBookData(PID, BID));
            // Command CHECKCANCELBOOK; the reply sets the ask flags that drive the rest of the
            // cancel chain.
            CheckCancelBook cancelBook = new CheckCancelBook(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "CHECKCANCELBOOK", cancelsBookList);
            Gson gson = new Gson();
            String Jsondata = gson.toJson(cancelBook);
            Log.e("json B'fore base64", Jsondata);
            String BASE64 = Base64.encodeToString(Jsondata.getBytes(), Base64.DEFAULT);
            BASE64 = BASE64.replace("\n", "");
            Log.e("datavalue", BASE64);
            CheckCancelBookingApi(BASE64, BID, Qty);
        } else
            Toast.makeText(OperationsOverView.this, getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void CheckCancelBookingApi(String BASE64, final int Bid, final double qty) {

        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        try {
            BASE64 = "\"" + BASE64 + "\"";
            Call<String> updateFcm = api.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), BASE64);
            updateFcm.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            String ResponseBASE64 = response.body();
                            byte[] data = Base64.decode(ResponseBASE64, Base64.DEFAULT);
                            String text = new String(data);
                            JSONObject jsonObject = new JSONObject(text);
                            JSONObject ErrorInfo = jsonObject.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfo.optInt("ErrorCode");
                            String ErrorText = ErrorInfo.getString("ErrorText");
                            ErrorText = ErrorText.replace("\"", "");
                            if (ErrorCode == 0) {
                                JSONObject MessageInfo = jsonObject.getJSONObject("MessageInfo");
                                int MessageID = MessageInfo.optInt("MessageID");
                                String MessageText = MessageInfo.getString("MessageText");
                                MessageText = MessageText.replace("\"", "");
                                JSONObject DataObject = jsonObject.getJSONObject("Data");
                                // The three flags are kept in fields because the withdrawal and
                                // quantity dialogs read them again after the user confirms.
                                askWithdrawal = DataObject.getBoolean("AskWithdrawal");
                                askQuantity = DataObject.getBoolean("AskQuantity");
                                askCancellationReason = DataObject.getBoolean("AskCancellationReason");
                                if (askWithdrawal) {
                                    SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                                    checkCancelWithraw(R.style.DialogTheme, OperationsOverView.this, Bid, qty);// Show withdrawal dialog

                                } else if (askQuantity) {
                                    SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                                    checkCancelQuantityDialog(R.style.DialogTheme, OperationsOverView.this, Bid, qty); // Show quantity
                                } else if (askCancellationReason) {
                                    SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                                    // Without a quantity question the reason dialog cancels one
                                    // unit, passed as the string "1" and parsed back when the
                                    // reason is confirmed.
                                    String quantity = "1";
                                    cancelCheckDialogReason(R.style.DialogTheme, Bid, OperationsOverView.this, quantity);// Show cancellation reason
                                } else {
                                    SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                                    // With no question to ask, one unit of the booking is
                                    // cancelled with an empty reason, whatever quantity the
                                    // booking holds.
                                    CancelBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), Bid, 1, "", true);
                                    SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                                }
                            } else {
                                SelvoNorApplication.showToast(OperationsOverView.this, ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                            }
                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                            e.printStackTrace();
                            Bundle b = new Bundle();
                            b.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", b);
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
                }
            });
        } catch (Exception e) {
            SelvoNorApplication.getInstance().hideProgress(OperationsOverView.this);
            e.printStackTrace();
            Bundle b = new Bundle();
            b.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", b);
        }

    }

    @Override
    public void checkCancelWithraw(int windowAnimations, final Activity activity, final int Bid, final double qty) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().getAttributes().windowAnimations = windowAnimations;
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.ask_withraw);
        Button ok_button = dialog.findViewById(R.id.ok_button);
        Button cancel_button = dialog.findViewById(R.id.cancel_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After confirmation, the quantity is asked next if required; otherwise the reason
                // is asked if required, with a quantity of "1", or one unit is cancelled at once.
                if (askQuantity) {
                    checkCancelQuantityDialog(R.style.DialogTheme, OperationsOverView.this, Bid, qty);
                } else {
                    if (askCancellationReason) {
                        cancelCheckDialogReason(R.style.DialogTheme, Bid, OperationsOverView.this, "1");
                    } else {
                        // Neither quantity nor reason required: one unit is cancelled directly
                        // with the current OprPID.
                        CancelBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), Bid, 1, "", true);
                    }
                }
                dialog.dismiss();
            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void checkCancelQuantityDialog(int windowAnimations, Activity activity, final int Bid, final double qty) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = windowAnimations;
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.add_quantity);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        Button ok_button = dialog.findViewById(R.id.ok_button);
        final EditText etQuantity = dialog.findViewById(R.id.etQuantity);
        // Same decimal watcher settings as the price and discount inputs, with two as its second
        // argument.
        etQuantity.addTextChangedListener(new DecimalInputTextWatcher(etQuantity, 2));

        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty field counts as zero and is rejected below
                double quantity = etQuantity.getText().toString().equalsIgnoreCase("") ? 0.0
                        : Double.parseDouble(etQuantity.getText().toString().replace(",", "."));
                // Accepts an amount above zero and not above the booking's quantity. With qty 3,
                // "2,5" is accepted as 2.5, while "4" and "0" show the enter-quantity toast and
                // keep the dialog open.
                if (etQuantity.getText().toString().equalsIgnoreCase("") || quantity > qty || quantity == 0.0) {
                    SelvoNorApplication.showToast(OperationsOverView.this, getResources().getString(R.string.Please_enter_quantity));
                } else {
                    if (askCancellationReason) {
                        // The amount is passed on as String.valueOf(quantity), so 2.5 becomes
                        // "2.5", which the reason dialog parses back with Double.parseDouble.
                        cancelCheckDialogReason(R.style.DialogTheme, Bid, OperationsOverView.this, String.valueOf(quantity));
                    } else
                        CancelBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), Bid, quantity, "", true);
                    dialog.dismiss();
                }

            }
        });
        dialog.show();
    }

    @Override
    public void cancelCheckDialogReason(int windowAnimations, final int Bid, Activity activity, final String quantity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = windowAnimations;
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_dialog_reason);
        ImageView tick = dialog.findViewById(R.id.tick);
        ImageView ivMinus = dialog.findViewById(R.id.ivMinus);
        ImageView ivClear = dialog.findViewById(R.id.ivClear);
        ListView listviewStorno = dialog.findViewById(R.id.listviewStorno);
        final ArrayList cancelReasonList = new ArrayList<>();
        // The preset reasons are copied from MainActivity's static list into a new list, so the
        // adapter does not hold the shared one; each entry is cast to String when tapped.
        cancelReasonList.addAll(MainActivity.cancallationsLList);
        final CancelReasonAdapter cancelReasonAdapter = new CancelReasonAdapter(OperationsOverView.this, cancelReasonList);
        final EditText etText = dialog.findViewById(R.id.etText);
        listviewStorno.setAdapter(cancelReasonAdapter);
        // The keyboard is shown only if the text field actually took focus.
        if (etText.requestFocus()) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        listviewStorno.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String reason = (String) cancelReasonList.get(position);
                // Each tapped reason is appended with a trailing space, so several reasons can be
                // combined in one text.
                etText.append(reason + " ");
            }
        });
        ivMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etText.getText().toString();
                if (text.equalsIgnoreCase("")) {
                } else {
                    // Removes the last character and moves the cursor to the end, so further
                    // typing continues after the remaining text.
                    etText.setText(text.substring(0, text.length() - 1));
                    etText.setSelection(etText.getText().length());
                }


            }
        });
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing closes the dialog without cancelling, which ends the whole cancel
                // chain.
                etText.setText("");
                dialog.dismiss();
            }
        });

        tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etText.getText().toString().equalsIgnoreCase("")) {
                    SelvoNorApplication.showToast(OperationsOverView.this, "No Data Found");
                } else {
                    // The quantity string from the previous step, such as "1" or "2.5", is parsed
                    // here and sent with the reason text and the current OprPID.
                    CancelBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), Bid, Double.parseDouble(quantity), etText.getText().toString(), true);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();


    }

    @Override
    public void getDiscountDialogOnAllBooking(int windowAnimations, final int PID, final int BID) {
        final Dialog dialog = new Dialog(OperationsOverView.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = windowAnimations;
        dialog.setContentView(R.layout.dialog_add);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ImageView close_dialog = dialog.findViewById(R.id.dialog_close);
        TextView headin = dialog.findViewById(R.id.subHeading);
        TextView titleHeading = dialog.findViewById(R.id.title);
        Button ok = dialog.findViewById(R.id.ok_button);
        Button no = dialog.findViewById(R.id.abort);
        final EditText etOprNumber = dialog.findViewById(R.id.etOprNumber);
        // Same decimal watcher settings as the price dialog.
        etOprNumber.addTextChangedListener(new DecimalInputTextWatcher(etOprNumber, 2));
        no.setVisibility(View.GONE);
        headin.setVisibility(View.VISIBLE);
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // After closing, the keyboard helper of the application singleton is called with
                // the close icon's view.
                SelvoNorApplication.hideKeyBoard(v, getApplicationContext());
            }
        });
        headin.setText(getResources().getText(R.string.DiscountSubHeading));
        titleHeading.setText(getResources().getText(R.string.Discount));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stricter than the price dialog: a trailing comma is refused. For example, "10,5"
                // is sent as 10.5, while "" and "10," keep the dialog open.
                if (!etOprNumber.getText().toString().equalsIgnoreCase("") && !etOprNumber.getText().toString().endsWith(",")) {
                    // The discount is passed as the middle argument, matching the PID, discount,
                    // BID order of SetDiscountOperation.
                    SetDiscountOperation(PID, Double.parseDouble(etOprNumber.getText().toString().replace(',', '.')), BID);
                    dialog.dismiss();
                }
            }
        });
        etOprNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!etOprNumber.getText().toString().equalsIgnoreCase("") && !etOprNumber.getText().toString().endsWith(",")) {
                        SetDiscountOperation(PID, Double.parseDouble(etOprNumber.getText().toString().replace(',', '.')), BID);
                        dialog.dismiss();
                    }
                    // Done is consumed even when the input is refused, so the dialog stays open
                    // with the keyboard until the value is valid.
                    return true;
                } else
                    Log.e("Hallo", "Else");
                return false;
            }
        });
        dialog.show();
        Log.e("Dialog Rabatt", "Test2");

    }

    /**
     * Called once from onCreate; the body is empty.
     */
    public void initListners() {

    }

    /**
     * The default back handling is not called, so the back icon set up in onCreate, which calls
     * finish, is the only way to leave this screen.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
