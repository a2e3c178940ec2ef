/*
 * Collects a card payment when one is needed, then posts the Base64 bill payload held in
 * tmpBillString and renders the server's reply. onCreate only starts the payment and returns. The
 * outcome arrives later through onActivityResult or the PaymentTransaction callbacks, which stamp
 * the payload with addDataTransactionDataToBill and only then call createBillApi, because the
 * submit methods send whatever tmpBillString holds at that moment. On the split route,
 * createBillSplitEndApi renders the bill and then chains SplitEnd and SplitEndApi to close the
 * split on the server. Most error branches hide the progress dialog opened in onCreate, and many
 * also finish the screen.
 */
package com.selvonor.posbillmobile.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.activity.split.SplitActivity;
import com.selvonor.posbillmobile.app.adapter.BookedListItemsadapter;
import com.selvonor.posbillmobile.app.common.NetworkStateReceiver;
import com.selvonor.posbillmobile.app.fragment.payment.renbezaPayment;
import com.selvonor.posbillmobile.app.fragment.payment.spos;
import com.selvonor.posbillmobile.app.model.BookedItemsModel;
import com.selvonor.posbillmobile.app.request.SplitEnd;
import com.selvonor.posbillmobile.app.request.SplitEndData;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import io.renbeza.client.Failure;
import io.renbeza.client.Manager;
import io.renbeza.client.Request;
import io.renbeza.client.domain.Amount;
import io.renbeza.client.domain.Transaction;
import io.renbeza.client.transaction.GetTransaction;
import io.renbeza.client.transaction.PaymentTransaction;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Final screen of a booking. PaymentType from the intent picks the route: 2 pays through the spos
 * app (result code 100), 4 pays through Renbeza, and anything else submits at once. Every route
 * stamps Workstation, PaymentType and TransactionID into the bill payload, posts it, and then
 * shows the returned bill number, balance, non-cancelled bookings and an optional QR code.
 */
public class ShowBillActivity extends AppCompatActivity implements NetworkStateReceiver.NetworkStateReceiverListener {
    /**
     * Shows bookedItemsModelsList once a submission succeeds; the adapter is rebuilt on each
     * successful response rather than updated.
     */
    ListView listviewBookedItems;
    BookedListItemsadapter bookedListItemsadapter;
    ImageView ivBack;
    /**
     * Holds only the non-cancelled bookings of the latest response. Both submit methods clear it
     * before posting, so a second submission replaces the rows instead of appending to them.
     */
    ArrayList<BookedItemsModel> bookedItemsModelsList = new ArrayList<>();

    ImageView qrimage;
    TextView bill_number,total_price;
    /**
     * Hidden until the server answers with ErrorCode 0, so a failed or pending submission never
     * shows a half-filled bill.
     */
    private LinearLayout llLaypout;
    /**
     * Formatted once in onCreate from cal. The same value goes to SplitActivity as "Date" and into
     * the SPLITEND request, so both carry the creation time of this screen.
     */
    String date;
    TextView btnCreateBill;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Last bill JSON decoded by addDataTransactionDataToBill, kept after the call as the object
     * that was re-encoded into tmpBillString.
     */
    public JSONObject obj;
    /**
     * listOneSize chooses where btnCreateBill leads, OprPID is handed to SplitActivity, and
     * fromPID with toPID form the single SplitEndData entry sent by SplitEnd.
     */
    int listOneSize,toPID,OprPID,fromPID;
    String TName;
    /**
     * Base64 text of the bill JSON. onCreate seeds it from the "encodedString" extra and
     * addDataTransactionDataToBill replaces it, so it must be stamped before any submit method
     * reads it.
     */
    public String tmpBillString = "";
    /**
     * The 'T' and 'Z' are quoted literals, not pattern letters. No time zone is set on the
     * formatter, so it writes the clock time of the default zone followed by a literal Z.
     */
    private static final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Captured when the activity instance is created; date is derived from it once and never
     * refreshed.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * Created and registered in onResume; onDestroy depends on onResume having run at least once,
     * since it uses this field without a null check.
     */
    private NetworkStateReceiver networkStateReceiver;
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
     * The receiver shows its own dialog on this activity; nothing here pauses a payment or
     * submission already in flight.
     */
    @Override
    public void networkUnavailable() {
        networkStateReceiver.showDialog(this);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    /**
     * Any receiver left from an earlier resume is unregistered first, so repeated pause and resume
     * cycles keep exactly one registered receiver. The saved "SelectedLanguage" is passed on so
     * the receiver's dialog uses the chosen language.
     */
    @Override
    protected void onResume() {
        if (networkStateReceiver != null) {
            networkStateReceiver.removeListener(this);
            this.unregisterReceiver(networkStateReceiver);
        }
        networkStateReceiver = new NetworkStateReceiver(this);
        networkStateReceiver.addListener(this);
        this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        networkStateReceiver.changeLang(SelvoNorApplication.getInstance().useString("SelectedLanguage"));
        super.onResume();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("sptrans", String.valueOf(requestCode));

        if(requestCode==100){
            if (data == null) {
                finish();
                SelvoNorApplication.getInstance().hideProgress(ShowBillActivity.this);
                return;
            }
            // getResponse fills status, errormsg and transdata from the result extras; the checks
            // below read those fields.
            spos spos = new spos();
            spos.getResponse(data.getExtras());
            Log.i("lala0",spos.errormsg);
            Log.i("lala1",spos.status);
            Log.i("lala2",spos.errormsg);
            if(spos.status.equals("ACCEPTED")){
                Log.i("lala3",spos.transdata);
                // The literal 2 matches the PaymentType that selected this route in onCreate.
                // Stamping must come before createBillApi, which sends tmpBillString as it is.
                addDataTransactionDataToBill(spos.transdata,2);
                createBillApi(tmpBillString);
            } else{
                Log.e("lala10",spos.errormsg);
                finish();
                SelvoNorApplication.getInstance().hideProgress(ShowBillActivity.this);
            }

        }
        if(requestCode==200){
            Log.e("sptrans", String.valueOf(resultCode));
            Log.e("sptrans", String.valueOf(data));
        }
    }

    /**
     * Decodes tmpBillString, writes Workstation, PaymentType and TransactionID into the first
     * object of the "Data" array, and re-encodes it. For example, Data[0] = {"A":1} with ("abc",
     * 2) becomes {"A":1,"Workstation":<name>,"PaymentType":2,"TransactionID":"abc"}. put
     * overwrites keys that already exist, so a repeated call keeps the latest values. On a
     * JSONException (invalid JSON, no "Data" array, empty array) tmpBillString is left unchanged.
     */
    protected void addDataTransactionDataToBill(String transactionID,int paymenttype){
        try {
            obj = new JSONObject(new String(Base64.decode(tmpBillString, Base64.DEFAULT)));
            JSONArray jarray = obj.getJSONArray("Data");
            JSONObject object = jarray.getJSONObject(0);
            object.put("Workstation",MainActivity.workStationName);
            object.put("PaymentType",paymenttype);
            object.put("TransactionID",String.valueOf(transactionID));
            // Base64.DEFAULT inserts line breaks; stripping them keeps the payload on one line, so
            // the quoted body built in the submit methods stays a single JSON string.
            tmpBillString = Base64.encodeToString(obj.toString().getBytes(), Base64.DEFAULT).replace("\n", "");
        } catch (JSONException e) {
            Log.e("sptrans", "i'm to stupid to add new things to an existing json therefore i need to throm some error...");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_bill);
        date = sdf.format(cal.getTime());

        SelvoNorApplication.getInstance().showProgress(this,
                "", getResources().getString(R.string.loading));
        Bundle bundle = getIntent().getExtras();
        // The extras bundle and "paymentMethod" are used without null checks, so the caller must
        // always supply them. Missing numeric extras read as 0 and missing booleans as false.
        String encodedString = bundle.getString("encodedString");
        String paymentMethod = bundle.getString("paymentMethod");
        float InvoiceAmount = bundle.getFloat("InvoiceAmount");
        int PaymentType = bundle.getInt("PaymentType");
        String PaymentInfo = bundle.getString("PaymentInfo");
        listOneSize = bundle.getInt("listOneSize");
        toPID= bundle.getInt("toPID");
        OprPID= bundle.getInt("OprPID");
        TName= bundle.getString("TName");
        fromPID = bundle.getInt("fromPID");
        MainActivity.paymentMethodList1.getStringArrayList(paymentMethod.toString());

        Log.e("sptrans", MainActivity.workStationName);
        Log.e("testlala", String.valueOf(PaymentType));
        Log.e("testlala", String.valueOf(PaymentInfo));
        // Seeded before branching, so every route starts from the caller's payload before
        // stamping.
        tmpBillString = encodedString;
        // PaymentType 2 hands the amount to the spos app and waits for onActivityResult with
        // request code 100.
        if(PaymentType == 2){
            Log.i("spos","yooo SPOS");
            spos spos = new spos();
            try {
            // setPaymentInfo parses the PaymentInfo JSON. A JSONException is rethrown as a
            // RuntimeException that propagates out of onCreate, because the catch below covers
            // only the transaction start.
            spos.sposAppId = spos.setPaymentInfo(PaymentInfo);
            } catch (JSONException e) {
            throw new RuntimeException(e);
            }
            try {
                // The outcome arrives in onActivityResult under request code 100. If starting the
                // transaction throws, the exception is logged and the screen closes.
                startActivityForResult(spos.startTransaction(InvoiceAmount), 100);
            } catch (Exception e) {
                Log.e("TEST",String.valueOf(e));
                finish();
                SelvoNorApplication.getInstance().hideProgress(ShowBillActivity.this);
            }
        }else if(PaymentType == 4){
            // PaymentType 4 runs the payment through the Renbeza client, and the outcome arrives
            // on the PaymentTransaction callbacks below.
            Log.e("spay","yay spay");
               // Its manager and requestId are what getTransactionStatus uses to look the
               // transaction up again after a failure callback.
               renbezaPayment renbezaPayment = new renbezaPayment();
               // Amount takes minor units, so 12.50 becomes 1250. Rounded, as the float product
               // can fall just below the cent (4.20 gives 419.99997). The currency is always EUR.
               Amount amount = new Amount(Math.round(InvoiceAmount*100),"EUR");
               // The client reads the amount through getAmount and reports back through onSuccess
               // or onFailure. Both success paths stamp the payload with the transaction's request
               // id and payment type 4 before calling createBillApi.
               PaymentTransaction paymentTransaction = new PaymentTransaction() {
                   @NonNull
                   @Override
                   public Amount getAmount() {
                       return amount;
                   }

                   private final Handler handler = new Handler(Looper.getMainLooper());
                   private final long DELAY_MS = 2000;

                   private final Runnable repeatRunnable = new Runnable() {
                       @Override
                       public void run() {
                           getTransactionStatus();
                           handler.postDelayed(this,DELAY_MS);

                       }
                   };

                   @Override
                   public void onSuccess(@NonNull Request request, @NonNull Transaction transaction) {
                       Log.e("sp", String.valueOf(request));
                       Log.e("sptrans", transaction.toString());
                       Log.e("sptrans", String.valueOf(transaction.getRequestId()));
                       Log.e("sp", "successs");
                       // The request id becomes TransactionID. PaymentType is captured from
                       // onCreate and is 4 on this route.
                       addDataTransactionDataToBill(transaction.getRequestId(), PaymentType);
                       createBillApi(tmpBillString);
                   }
                   @Override
                   public void onFailure(@NonNull Manager<?> manager, @NonNull Request request, @NonNull Failure failure) {
                       // A failure callback is not treated as final. The transaction is looked up
                       // again by renbezaPayment.requestId, and only its state decides whether the
                       // bill is submitted.
                       getTransactionStatus();
                   }

                   // State "COMPLETED" submits the bill. Any other state, a null transaction, or
                   // an exception thrown while starting the lookup closes the screen. The result
                   // is only a single lookup, so a transaction still pending at that moment also
                   // ends the screen.
                   public void getTransactionStatus() {
                       try {
                           GetTransaction.call(renbezaPayment.manager, renbezaPayment.requestId, (transaction, failure) -> {
                               Log.e("sp2", "Callback...-.-*");
                               Log.e("sp2", String.valueOf(renbezaPayment.requestId));
                               Log.e("sp2", "transaction " + transaction);
                               Log.e("sp2", "failure " + failure);
                               Log.e("sp2", "end");
                               // state stays null when transaction is null or getState throws, and
                               // the constant-first equals treats that as not completed instead of
                               // throwing.
                               String state = null;
                               try {
                                   state = String.valueOf(transaction.getState());
                               }catch (Exception ignored){}
                               if("COMPLETED".equals(state)) {
                                   Log.e("sp2", "completed");
                                   addDataTransactionDataToBill(transaction.getRequestId(), PaymentType);
                                   createBillApi(tmpBillString);
                               }else{
                                   Log.e("sp2", "failed for some reason");
                                   finish();
                                   SelvoNorApplication.getInstance().hideProgress(ShowBillActivity.this);
                               }
                           });
                       } catch (Exception e){
                           finish();
                           SelvoNorApplication.getInstance().hideProgress(ShowBillActivity.this);
                       }
                   }

               };
            // The application context is passed, so the payment client does not hold a reference
            // to this activity.
            renbezaPayment.startTransaction(getApplicationContext(),paymentTransaction);
        }else{
            // Any other PaymentType, including 0 when the extra is missing, submits at once with
            // TransactionID "0" because no card transaction exists.
            Boolean SplitBoolean = bundle.getBoolean("splitBoolean");
            // With splitBoolean set, the bill goes through createBillSplitEndApi, which also sends
            // SPLITEND after the bill is rendered. Otherwise it goes through createBillApi.
            if (SplitBoolean.booleanValue() ) {
                addDataTransactionDataToBill("0", PaymentType);
                createBillSplitEndApi(tmpBillString);

            }else{
                addDataTransactionDataToBill("0", PaymentType);
                createBillApi(tmpBillString);
            }
        }

        // These lookups finish before any response handler uses them, because Retrofit delivers
        // its callbacks through the main looper only after onCreate has returned.
        listviewBookedItems = findViewById(R.id.llListView);
        llLaypout = findViewById(R.id.llLaypout);
        total_price = findViewById(R.id.total_price);
        btnCreateBill = findViewById(R.id.btnCreateBill);
        bill_number = findViewById(R.id.bill_number);
        ivBack = findViewById(R.id.ivBack);
        qrimage = findViewById(R.id.QRCode_image);



        // Closes only this screen. The hardware back key is disabled, so this view and
        // btnCreateBill are the ways to leave.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                finish();
            }
         });

        // With listOneSize 0, the saved flag "FromShowBill" is set to false and the task is
        // replaced by OperationsActivity through finishAffinity. Otherwise SplitActivity opens for
        // OprPID and TName with this screen's date and splitFromOperationOverView false, and only
        // this screen finishes.
        btnCreateBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelvoNorApplication.getInstance().showProgress(ShowBillActivity.this,
                        "", getResources().getString(R.string.loading));
                if (listOneSize == 0) {
                    SelvoNorApplication.getInstance().saveBoolean("FromShowBill",false);
                    Log.e("showBill","true");
                    Intent intent1 = new Intent(ShowBillActivity.this, OperationsActivity.class);
                    startActivity(intent1);
                    finishAffinity();

                    SelvoNorApplication.getInstance().hideProgress(ShowBillActivity.this);

                } else {
                    Log.e("showBill","false");
                    Intent intent1 = new Intent(ShowBillActivity.this, SplitActivity.class);
                    intent1.putExtra("PID", OprPID);
                    intent1.putExtra("TName", TName);
                    intent1.putExtra("Date", date);
                    intent1.putExtra("splitFromOperationOverView", false);
                    startActivity(intent1);
                    finish();
                    SelvoNorApplication.getInstance().hideProgress(ShowBillActivity.this);

                }

            }
        });


        // Created at the end of onCreate. The error branches that log to it run in later
        // callbacks, but a synchronous exception in a submit method called above would reach it
        // while it is still null.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


    }

    /**
     * Posts billstring with the stored client id and handles the Base64 JSON reply, which holds
     * ErrorInfo, MessageInfo and Data. A non-zero ErrorCode shows the server text and closes the
     * screen. Otherwise the layout is revealed with the bill number, the German-formatted Saldo
     * and the non-cancelled bookings, followed by an optional QR code. Network failure only hides
     * the progress, leaving the layout hidden and the screen open.
     */
    public void createBillApi(String billstring){
        Log.e("sptrans", billstring);
        bookedItemsModelsList.clear();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            // Wrapping in quotes sends the payload as a JSON string literal. The Base64 alphabet
            // has no quotes or backslashes, so no escaping is needed.
            String transferstring = "\"" + billstring + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), transferstring);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {

                        String incoming_message = null;

                        JSONObject jsonObjectReceived = null;
                        final JSONObject data;
                        try {
                            Log.e("response", response.body());
                            incoming_message = response.body();
                            String decodedresult = new String(Base64.decode(incoming_message, Base64.DEFAULT));
                            jsonObjectReceived = new JSONObject(decodedresult);

                            JSONObject errorinfo = jsonObjectReceived.getJSONObject("ErrorInfo");
                            // optInt yields 0 when ErrorCode is missing, so a reply without it
                            // counts as success.
                            int errorcode =errorinfo.optInt("ErrorCode");
                            String errortext = errorinfo.getString("ErrorText").replace("\"", "");


                            if (errorcode != 0) {
                                Toast.makeText(ShowBillActivity.this, errortext, Toast.LENGTH_SHORT).show();
                                Log.i("ErrorBody", response.message());
                                finish();
                                SelvoNorApplication.getInstance().hideProgress(ShowBillActivity.this);
                                return;
                            }
                            llLaypout.setVisibility(View.VISIBLE);
                            // MessageInfo must be present, since getJSONObject throws otherwise
                            // and control drops to the catch. The layout has already been made
                            // visible by then.
                            final JSONObject msginfo = jsonObjectReceived.getJSONObject("MessageInfo");
                            int messageid = msginfo.optInt("MessageID");
                            String messageText = msginfo.getString("MessageText").replace("\"", "");

                            data = jsonObjectReceived.getJSONObject("Data");

                            jsonObjectReceived.getJSONObject("Data");

                            // Formats in German style, so a Saldo of 1234.5 shows as "1.234,50 €".
                            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.GERMANY);
                            String betrag = format.format(data.getDouble("Saldo"));
                            String rechnung = data.getString("BillNr");
                            bill_number.setText(String.valueOf(rechnung));
                            total_price.setText(betrag);
                            JSONArray arr = data.getJSONArray("Bookings");

                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject jsonObject1 = (JSONObject) arr.getJSONObject(i);
                                String itemnumber = jsonObject1.getString("ItemNr");
                                String Bez = jsonObject1.getString("BText");
                                // Quantities use a comma as the decimal mark to match the currency
                                // text: 2.0 shows as "2,0" and 0.5 as "0,5".
                                String menge = String.valueOf(jsonObject1.getDouble("Qty")).replace(".",",");
                                // Prices arrive as strings. A value Float.parseFloat cannot read
                                // throws and aborts the whole list, not just this row.
                                float EPrice = Float.parseFloat(jsonObject1.getString("EPrice"));
                                float GPrice = Float.parseFloat(jsonObject1.getString("GPrice"));
                                String Addtext = jsonObject1.getString("AddText");

                                // Cancelled bookings are left out, so every model added here
                                // carries false.
                                Boolean stornobol = jsonObject1.getBoolean("Cancel");

                                if (!stornobol){
                                    BookedItemsModel bookedItemsModel = new BookedItemsModel(Bez,Addtext,menge, EPrice,GPrice,itemnumber,stornobol);
                                    bookedItemsModelsList.add(bookedItemsModel);
                                }
                            }
                            bookedListItemsadapter = new BookedListItemsadapter(ShowBillActivity.this, bookedItemsModelsList);
                            listviewBookedItems.setAdapter(bookedListItemsadapter);
                            SelvoNorApplication.getInstance().hideProgress(ShowBillActivity.this);

                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(ShowBillActivity.this);
                            e.printStackTrace();
                            Bundle bnd = new Bundle();
                            bnd.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bnd);
                            return;
                        }

                        // The QR step has its own try, so a missing "QRCode" key or an encoding
                        // error leaves the rendered bill in place. An empty string means no code
                        // is shown.
                        try {

                            String qrcode = data.getString("QRCode");
                              if(!qrcode.equalsIgnoreCase("")) {
                                  Log.e("QRCode", "Dialog soll hier eingeblendet werden");
                                  qrimage.setVisibility(View.VISIBLE);
                                  try {
                                      // The last argument is the bitmap size, 500 pixels.
                                      QRGEncoder qrgEncoder = new QRGEncoder(qrcode, null, QRGContents.Type.TEXT, 500);
                                      // Getting QR-Code as Bitmap
                                      Bitmap bitmap = qrgEncoder.encodeAsBitmap();
                                      // Setting Bitmap to ImageView
                                      qrimage.setImageBitmap(bitmap);
                                  } catch (Exception e) {
                                      e.printStackTrace();
                                  }
                              }
                        } catch (Exception e) {
                        }
                    } else {
                        // A non-2xx HTTP status closes the screen without a message.
                        finish();
                        SelvoNorApplication.getInstance().hideProgress(ShowBillActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(ShowBillActivity.this);
                }
            });
        } catch (Exception e) {
            // Catches only exceptions thrown while building or enqueuing the call; failures after
            // that arrive in onFailure.
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(ShowBillActivity.this);
            Bundle bnd = new Bundle();
            bnd.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bnd);
        }
    }

    /**
     * Same request and reply handling as createBillApi, but after a bill renders without error it
     * calls SplitEnd to close the split. The progress is hidden before SplitEnd runs, and
     * SplitEndApi hides it again when done. If any booking fails to parse, control jumps to the
     * catch and SPLITEND is never sent.
     */
    public void createBillSplitEndApi(String billstring) {
        Log.e("sptrans", billstring);
        bookedItemsModelsList.clear();
        bookedItemsModelsList.clear();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            String transferstring = "\"" + billstring + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), transferstring);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {

                        String incoming_message = null;
                        JSONObject jsonObjectReceived = null;
                        try {
                            Log.e("response", response.body());
                            incoming_message = response.body();
                            String decodedresult = new String(Base64.decode(incoming_message, Base64.DEFAULT));
                            jsonObjectReceived = new JSONObject(decodedresult);

                            JSONObject errorinfo = jsonObjectReceived.getJSONObject("ErrorInfo");
                            int errorcode = errorinfo.optInt("ErrorCode");
                            String errortext = errorinfo.getString("ErrorText").replace("\"", "");

                            if (errorcode == 0) {
                                llLaypout.setVisibility(View.VISIBLE);


                                final JSONObject msginfo = jsonObjectReceived.getJSONObject("MessageInfo");
                                int messageid = msginfo.optInt("MessageID");
                                String messageText = msginfo.getString("MessageText").replace("\"", "");

                                final JSONObject data;
                                data = jsonObjectReceived.getJSONObject("Data");


                                NumberFormat format = NumberFormat.getCurrencyInstance(Locale.GERMANY);
                                String betrag = format.format(data.getDouble("Saldo"));
                                String rechnung = data.getString("BillNr");
                                bill_number.setText(String.valueOf(rechnung));
                                total_price.setText(betrag);


                                JSONArray arr = data.getJSONArray("Bookings");

                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject jsonObject1 = (JSONObject) arr.getJSONObject(i);
                                    String itemnumber = jsonObject1.getString("ItemNr");
                                    String Bez = jsonObject1.getString("BText");
                                    String menge = String.valueOf(jsonObject1.getDouble("Qty")).replace(".",",");
                                    float EPrice = Float.parseFloat(jsonObject1.getString("EPrice"));
                                    float GPrice = Float.parseFloat(jsonObject1.getString("GPrice"));
                                    String Addtext = jsonObject1.getString("AddText");

                                    Boolean stornobol = jsonObject1.getBoolean("Cancel");

                                    if (!stornobol){
                                        BookedItemsModel bookedItemsModel = new BookedItemsModel(Bez,Addtext,menge, EPrice,GPrice,itemnumber,stornobol);
                                        bookedItemsModelsList.add(bookedItemsModel);
                                    }
                                }
                                bookedListItemsadapter = new BookedListItemsadapter(ShowBillActivity.this, bookedItemsModelsList);
                                listviewBookedItems.setAdapter(bookedListItemsadapter);

                                SelvoNorApplication.getInstance().hideProgress(ShowBillActivity.this);

                                try {
                                    // Kept inside its own try, so a missing or unencodable QR code
                                    // cannot stop the SplitEnd call that follows.
                                    String qrcode = data.getString("QRCode");
                                    if(!qrcode.equalsIgnoreCase("")) {
                                        Log.e("QRCode", "Dialog soll hier eingeblendet werden");
                                        qrimage.setVisibility(View.VISIBLE);
                                        try {
                                            QRGEncoder qrgEncoder = new QRGEncoder(qrcode, null, QRGContents.Type.TEXT, 500);
                                            // Getting QR-Code as Bitmap
                                            Bitmap bitmap = qrgEncoder.encodeAsBitmap();
                                            // Setting Bitmap to ImageView
                                            qrimage.setImageBitmap(bitmap);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e){
                                }

                                // Reached only after the bill data was shown without an exception;
                                // a failure earlier in this block skips the server-side split
                                // close.
                                SplitEnd();
                            } else {
                                Toast.makeText(ShowBillActivity.this, errortext, Toast.LENGTH_SHORT).show();
                                Log.i("ErrorBody", response.message());
                                finish();
                                SelvoNorApplication.getInstance().hideProgress(ShowBillActivity.this);
                            }
                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(ShowBillActivity.this);
                            e.printStackTrace();
                            Bundle bnd = new Bundle();
                            bnd.putString("FAIL", ""+e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bnd);
                        }
                    } else {
                        finish();
                        SelvoNorApplication.getInstance().hideProgress(ShowBillActivity.this);
                    }

                }
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(ShowBillActivity.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(ShowBillActivity.this);
            Bundle bnd = new Bundle();
            bnd.putString("FAIL", ""+e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bnd);
        }
    }
    /**
     * Sends a SPLITEND request that moves from fromPID to toPID, dated with this screen's date and
     * tagged with the stored client id. The request object is serialized with Gson and encoded as
     * single-line Base64 in the same way as the bill payload. Without a network connection it
     * hides the progress, shows a toast and closes the screen, so the split stays open on the
     * server.
     */
    public void SplitEnd()
    {
        String sendJsonString;
        if (NetworkUtils.isNetworkAvailable(this)) {

            ArrayList<SplitEndData> splitEndData = new ArrayList<SplitEndData>();
            splitEndData.add(new SplitEndData(fromPID,toPID));
            SplitEnd splitEnd = new SplitEnd(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SPLITEND", splitEndData);

            Gson gson = new Gson();
            sendJsonString = gson.toJson(splitEnd);
            Log.e("json B'fore base64", sendJsonString);
            String base64 = Base64.encodeToString(sendJsonString.getBytes(), Base64.DEFAULT).replace("\n", "");

            Log.e("datavalue", base64);

            SplitEndApi(base64);

        }else{
            SelvoNorApplication.getInstance().hideProgress(this);
            SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noInternet));
            finish();

        }
    }

    /**
     * Uses the same quoted-Base64 transport and reply shape as the bill calls. ErrorCode 0 saves
     * "FromShowBill" as true and keeps the bill on screen. Any other code shows the server text
     * and closes. A non-2xx response leaves the screen as it is.
     */
    public void SplitEndApi(String sendJsonString){
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            String convertedinfilejson = "\""+sendJsonString+"\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), convertedinfilejson);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {

                        String incoming_message = null;
                        JSONObject jsonObjectReceived = null;

                        try {
                            Log.e("response", response.body());
                            incoming_message = response.body();
                            String decodedresult = new String(Base64.decode(incoming_message, Base64.DEFAULT));
                            jsonObjectReceived = new JSONObject(decodedresult);
                            final JSONObject errorinfo = jsonObjectReceived.getJSONObject("ErrorInfo");
                            int errorcode = errorinfo.optInt("ErrorCode");
                            String errortext = errorinfo.getString("ErrorText").replace("\"", "");

                            if (errorcode == 0) {
                                // This is the only place the flag becomes true; the btnCreateBill
                                // path with listOneSize 0 sets it back to false.
                                SelvoNorApplication.getInstance().saveBoolean("FromShowBill",true);
                                SelvoNorApplication.getInstance().hideProgress(ShowBillActivity.this);

                                SelvoNorApplication.getInstance().hideProgress(ShowBillActivity.this);


                            } else {
                                SelvoNorApplication.getInstance().hideProgress(ShowBillActivity.this);
                                Toast.makeText(ShowBillActivity.this, errortext, Toast.LENGTH_SHORT).show();
                                finish();
                            }

                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(ShowBillActivity.this);
                            e.printStackTrace();
                            Bundle bnd = new Bundle();
                            bnd.putString("FAIL", ""+e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bnd);
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(ShowBillActivity.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(ShowBillActivity.this);
            Bundle bnd = new Bundle();
            bnd.putString("FAIL", ""+e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bnd);
        }
    }

    /**
     * Builds a dialog that can only be closed with its cancel button, because it is not
     * cancelable. Only seat1 == 0 configures it, switching it to show billstring as a QR code with
     * RechnungString beneath and an OK label on the cancel button. For other values the layout's
     * default visibility applies.
     */
    public void showdialogBonSelection(final int seat, final int animation, final Context context, final double totalPrice, int seat1, String billstring,String RechnungString) {
        final Dialog dialog = new Dialog(this);
        // The animation style must be set on the window attributes before show() for it to take
        // effect.
        dialog.getWindow().getAttributes().windowAnimations = animation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_q_or_email);

        final TextView title = dialog.findViewById(R.id.title);
        final Button printer = dialog.findViewById(R.id.print_bill);
        final Button email = dialog.findViewById(R.id.send_email);
        final Button canclelbutton = dialog.findViewById(R.id.cancel_button);
        final Button ebonbutton = dialog.findViewById(R.id.show_eBon);
        final EditText etText = dialog.findViewById(R.id.etText);
        final TextView textRechnung = dialog.findViewById(R.id.textRechnungNRQR);
        final ImageView qrimage = dialog.findViewById(R.id.QRCode);
        if(seat1==0) { //0 entspricht Qrcode anzeigen
            title.setText(R.string.QRCode_show);
            etText.setVisibility(View.GONE);
            qrimage.setVisibility(View.VISIBLE);
            printer.setVisibility(View.GONE);
            email.setVisibility(View.GONE);
            ebonbutton.setVisibility(View.GONE);
            canclelbutton.setText(R.string.ok);
            textRechnung.setVisibility(View.VISIBLE);
            textRechnung.setText(RechnungString);
            // An encoding failure is only printed; the dialog still opens, with the text and an
            // empty image.
            try {
                Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                int width = point.x;
                int height = point.y;
                QRGEncoder qrgEncoder = new QRGEncoder(billstring, null, QRGContents.Type.TEXT, 2);
                Bitmap bitmap = qrgEncoder.encodeAsBitmap();
                Log.e("QRStringBitmap",""+bitmap.toString());
                qrimage.setImageBitmap(bitmap);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        canclelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        canclelbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


}
