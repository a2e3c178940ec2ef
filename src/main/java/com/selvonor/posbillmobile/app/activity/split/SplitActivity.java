/*
 * Runs the screen for splitting an operation's bill and turning one part into a new bill. onCreate
 * reads the operation PID, date and table name from the intent and builds a SPLITSTART request.
 * SplitStart passes that request to the SplitFragVorgang fragment instead of sending it.
 * RDPrintInvoiceDialog collects the payment method, printer type and guest-expenses choice, then
 * SplitCheckBill sends CHECKBILL. The response flags lead through the service charge, negative
 * invoice or e-bon dialogs, and CreateBillBerRD finally hands a CREATEBILL payload to
 * ShowBillActivity. Every request is Gson JSON, Base64-encoded with line breaks removed, and the
 * steps share state through fields such as fromPID, toPID, the response flags and the spinner
 * selections.
 */
package com.selvonor.posbillmobile.app.activity.split;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.activity.MainActivity;
import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.activity.ShowBillActivity;
import com.selvonor.posbillmobile.app.adapter.SpinnerAdapterPaymentType;
import com.selvonor.posbillmobile.app.adapter.SpinnerAdapterPrinterType;
import com.selvonor.posbillmobile.app.common.DecimalInputTextWatcher;
import com.selvonor.posbillmobile.app.common.NetworkStateReceiver;
import com.selvonor.posbillmobile.app.fragment.split.SplitFragVorgang;
import com.selvonor.posbillmobile.app.request.CheckBill;
import com.selvonor.posbillmobile.app.request.CheckBillData;
import com.selvonor.posbillmobile.app.request.CreateBillDataRD;
import com.selvonor.posbillmobile.app.request.CreateBillRD;
import com.selvonor.posbillmobile.app.request.SplitEnd;
import com.selvonor.posbillmobile.app.request.SplitEndData;
import com.selvonor.posbillmobile.app.request.SplitStart;
import com.selvonor.posbillmobile.app.request.SplitStartData;
import com.selvonor.posbillmobile.app.tableplan.Base64DeEncode;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("CanBeFinal")

public class SplitActivity extends AppCompatActivity implements View.OnClickListener,
        NetworkStateReceiver.NetworkStateReceiverListener{

//Wird für Rechnungsdetails bei Create Bill gebraucht
    public float InvoiceAmount;
    /**
     * Filled from the PaymentType field of a CHECKBILL response, after InvoiceAmount, and sent to
     * ShowBillActivity as "PaymentType". If InvoiceAmount is missing, neither value changes. Both
     * start at 0.
     */
    public int PaymentTypeReal;

    public ImageView ivBack;
    public RelativeLayout rlBeenden, rlRechnung, rlBAR;

    /**
     * Date is the booking date from the intent and is sent with SPLITSTART and SPLITEND. TName is
     * only passed on to ShowBillActivity.
     */
    public String Date,TName;
    /**
     * Operation PID from the "PID" extra. SPLITSTART is built for it, and it goes to
     * ShowBillActivity as "OprPID".
     */
    public int OprPID;
    /**
     * toPID and fromPID are written by RDPrintInvoiceDialog, SplitCheckBill and SplitCheckBillApi,
     * and read later by SplitEnd and CreateBillBerRD. Until one of those runs, both are 0.
     * mListOneSize keeps the last ListOneSize given to SplitCheckBill.
     */
    int toPID,fromPID,mListOneSize;
    TextView Bar;
    Bundle extras;


    /**
     * Recreated and registered on each onResume and unregistered in onDestroy.
     */
    private NetworkStateReceiver networkStateReceiver;

    /**
     * Both adapters are built once in onCreate over MainActivity's shared lists. spin and spin1
     * read the chosen entry from those same lists by position, so adapter order and list order
     * match.
     */
    SpinnerAdapterPaymentType spinnerAdapterPrintInVoice;
    SpinnerAdapterPrinterType spinnerAdapterPrinterType;

    /**
     * Flags copied from the CHECKBILL response. They decide which dialog comes next before the
     * bill is created. ServiceChargeAccept and InvoiceNegativ are also set by the dialogs; each
     * CHECKBILL response clears ServiceChargeAccept.
     */
    boolean ZeroPriceItems,ServiceCharge,ServiceChargeEnter, ServiceChargeAccept=false,InvoiceNegativ;
    /**
     * Starts as the amount from the CHECKBILL response and is replaced by the value typed into the
     * service charge dialog.
     */
    double ServiceChargeAmount;
    /**
     * receiptForGuestExpenses follows the switch in the print invoice dialog.
     * splitFromOperationOverView comes from the intent and makes SplitStart send
     * SPLITSTARTWITHLOCK instead of SPLITSTART.
     */
    boolean receiptForGuestExpenses,splitFromOperationOverView=false;

    /**
     * Last entries reported by the payment method and printer type spinners. spinner_item becomes
     * the payment sent with CHECKBILL, and spinner_Item2 goes into every CREATEBILL payload.
     */
    String spinner_item,spinner_Item2;
    /**
     * The print invoice dialog. spin and spin1 look up their spinners in this field, so it must be
     * assigned first. The other dialog methods use their own local dialog.
     */
    private Dialog dialog;


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed before the receiver is unregistered, so no callbacks reach this
        // activity after it is destroyed.
        networkStateReceiver.removeListener(this);
        this.unregisterReceiver(networkStateReceiver);
    }

    @Override
    public void networkAvailable() {

    }

    @Override
    public void networkUnavailable() {
        networkStateReceiver.showDialog(this);
    }

    /**
     * onPause and onStop both clear FromShowBill. onResume therefore sees it true only if
     * something stored true while this activity was in the background.
     */
    @Override
    protected void onPause() {
        SelvoNorApplication.getInstance().saveBoolean("FromShowBill",false);
        super.onPause();
    }

    @Override
    protected void onStop() {
        SelvoNorApplication.getInstance().saveBoolean("FromShowBill",false);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A receiver from an earlier resume is unregistered first, so the activity never holds two
        // registrations. On the first resume after onCreate the field is still null and this block
        // is skipped.
        if (networkStateReceiver != null) {
            networkStateReceiver.removeListener(this);
            this.unregisterReceiver(networkStateReceiver);
        }
        networkStateReceiver = new NetworkStateReceiver(this);
        networkStateReceiver.addListener(this);
        this.registerReceiver(networkStateReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));

        // When the flag is set, the split is restarted for the same operation and date, which
        // replaces the fragment with a fresh SPLITSTART payload.
        if(SelvoNorApplication.getInstance().useBoolean("FromShowBill")){

            SplitStart(OprPID,Date);
        }
    }

    /**
     * Left empty, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

        spinnerAdapterPrintInVoice = new SpinnerAdapterPaymentType(this, MainActivity.paymentMethodList);
        spinnerAdapterPrinterType =new SpinnerAdapterPrinterType(this, MainActivity.printerTypesList);

        // The intent must carry extras. OprPID, Date and splitFromOperationOverView are read
        // before SplitStart runs, because it uses all three.
        extras = getIntent().getExtras();
        OprPID= extras.getInt("PID");
        Date =extras.getString("Date");
        TName=extras.getString("TName");
        splitFromOperationOverView=extras.getBoolean("splitFromOperationOverView");

        SplitStart(OprPID,Date);

        ivBack = findViewById(R.id.ivBack);
        rlBeenden = findViewById(R.id.rlBeenden);
        rlRechnung = findViewById(R.id.rlRechnung);
        rlBAR = findViewById(R.id.rlBAR);
        Bar = findViewById(R.id.Bar);

        ivBack.setOnClickListener(this);

        // The label shows the stored "InstantPaymentMethod1" setting.
        Bar.setText(SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"));


    }


    /**
     * Builds the split start request for one PID and booking date but does not send it here. The
     * Base64 payload goes to a new SplitFragVorgang as the "StringToBase64" argument. replace()
     * swaps out any fragment already in containerVorgang, so a second call, as from onResume,
     * starts over. When offline, only a toast is shown.
     */
    public void SplitStart(int PID, String buchdatum) {

        if (NetworkUtils.isNetworkAvailable(SplitActivity.this)) {

            ArrayList<SplitStartData> DataSplitStartList = new ArrayList<SplitStartData>();
            DataSplitStartList.add(new SplitStartData(PID));

            SplitStart splitStart =null;
            // The locking variant of the command is used only when the split was opened from the
            // operation overview.
            if(splitFromOperationOverView){
                splitStart = new SplitStart(SelvoNorApplication.getInstance().useString("mEtClientId"),
                        buchdatum, "SPLITSTARTWITHLOCK", DataSplitStartList);
            }else{
                splitStart = new SplitStart(SelvoNorApplication.getInstance().useString("mEtClientId"),
                        buchdatum, "SPLITSTART", DataSplitStartList);
            }
            String dataSplitStart = new Gson().toJson(splitStart);
            Log.e("json B'fore base64", dataSplitStart);

            // Base64.DEFAULT breaks its output every 76 characters and ends it with a newline, so
            // removing "\n" leaves one line. For example, 120 bytes of JSON give 160 Base64
            // characters, which DEFAULT would split 76, 76, 8.
            byte[] data = dataSplitStart.getBytes();
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
            base64 = base64.replace("\n", "");
            Log.e("datavalue", base64);

            SplitFragVorgang newFragment = new SplitFragVorgang();
            FragmentTransaction  transaction = getSupportFragmentManager().beginTransaction();
            Bundle args = new Bundle();
            args.putString("StringToBase64", base64);
            newFragment.setArguments(args);
            transaction.replace(R.id.containerVorgang, newFragment).commit();
        } else {
            SelvoNorApplication.showToast(SplitActivity.this,getResources().getString(R.string.noInternet));
        }

    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Records the source and target PIDs, then shows a dialog with the payment spinner, the
     * printer spinner and the guest-expenses switch. billPrinter starts CHECKBILL with the current
     * spinner_item and closes the dialog. FromPLZ, activity and v are not used to build the
     * request.
     */
    public void RDPrintInvoiceDialog(final int PID, final int FromPLZ, Activity activity, final String date, View v, int FromPID, int ListOneSize) {

        fromPID=FromPID;
        toPID=PID;

        dialog = new Dialog(SplitActivity.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rd_print_invoice);
        dialog.setCancelable(true);


        Switch mySwitch = dialog.findViewById(R.id.mySwitch);

        ImageView ivCross = dialog.findViewById(R.id.ivCross);

        // This runs before the listener is attached, so receiptForGuestExpenses is reset directly
        // to match the switch.
        mySwitch.setChecked(false);
        receiptForGuestExpenses=false;

        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){

                    receiptForGuestExpenses=true;

                }else{
                    receiptForGuestExpenses=false;

                }
            }
        });


        Button billPrinter = dialog.findViewById(R.id.billPrinter);
        billPrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FromPID and ListOneSize ride along with CHECKBILL so the later dialogs and
                // CreateBillBerRD can use them.
                SplitCheckBill(PID,spinner_item,date,v,ListOneSize,FromPID);
                dialog.dismiss();
            }
        });


        // This later call overrides setCancelable(true) above. Back and outside taps do not close
        // the dialog; only the cross or billPrinter do.
        dialog.setCancelable(false);
        // spin and spin1 read the dialog field, so they must run after it is assigned and its
        // content view is set.
        spin();
        spin1();
        dialog.show();

    }


    /**
     * Builds CHECKBILL for the target PID and payment and shows a progress dialog. Every outcome
     * in SplitCheckBillApi hides it again: success, error code, exception, HTTP error and failure.
     * When offline, no progress is shown; the keyboard is hidden and a toast appears.
     */
    public void SplitCheckBill(int PID, String Payment, String Date, View v,int ListOneSize,int FromPID) {
        if (NetworkUtils.isNetworkAvailable(SplitActivity.this)) {
            fromPID=FromPID;
            toPID=PID;
            SelvoNorApplication.getInstance().showProgress(SplitActivity.this, "", getResources().getString(R.string.loading));

            ArrayList<CheckBillData> DataCheckBillList = new ArrayList<CheckBillData>();
            DataCheckBillList.add(new CheckBillData(PID, Payment));
            CheckBill CB =new CheckBill(SelvoNorApplication.getInstance().useString("mEtClientId"),Date,"CHECKBILL",DataCheckBillList);

            String dataCB = new Gson().toJson(CB);
            Log.e("json B'fore base64", dataCB);
            byte[] dataCheck=dataCB.getBytes();
            String base64CB = Base64.encodeToString(dataCheck, Base64.DEFAULT);
            base64CB = base64CB.replace("\n", "");
            Log.e("datavalue", base64CB);

            mListOneSize=ListOneSize;

            SplitCheckBillApi(base64CB,Payment,PID,Date,v,ListOneSize,FromPID);
        } else {
            SelvoNorApplication.hideKeyBoard(v,getApplicationContext());
            SelvoNorApplication.showToast(SplitActivity.this,getResources().getString(R.string.noInternet));
        }
    }

    /**
     * Sends CHECKBILL and, from the response flags, decides which dialog or bill step follows.
     * FromPID and ListOneSize are handed on to those steps.
     */
    public void SplitCheckBillApi(final String base64CB, final String Payment, final int PID,
                                  final String buchdatum, final View v,final int ListOneSize,int FromPID) {

        // One-element arrays are used because the anonymous callback may only capture effectively
        // final locals, yet it must set these values from the response.
        final boolean[] ebon = {false};
        final boolean[] emailabfrage = {false};
        final boolean[] auswahlEbon = {false};
        final String[] emailknown = {""};

        toPID=PID;
        fromPID=FromPID;

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {

            String data= "";

            // The request is decoded again so the workstation name can go into the first Data
            // entry, then re-encoded with the same newline removal.
            try {
                JSONObject obj = new JSONObject(new String(Base64.decode(base64CB,Base64.DEFAULT)));
                JSONObject innerObj = obj.getJSONArray("Data").getJSONObject(0);
                innerObj.put("Workstation", MainActivity.workStationName);

                String newdata = obj.toString();
                byte[] dataAsBytes = newdata.getBytes();
                data = Base64.encodeToString(dataAsBytes, Base64.DEFAULT);
                data = data.replace("\n", "");
            } catch (JSONException e) {
                Log.e("sptrans", "i'm to stupid to add new things to an existing json therefore i need to throm some error...");
            }

            // The Base64 text is wrapped in double quotes, so submitData receives it as a quoted
            // string literal. SplitEndApi does the same.
            data="\""+data+"\"";
            Call<String> call;


            call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), data);

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Only a successful HTTP response is parsed. Otherwise the progress dialog is
                    // hidden and the status message is shown.
                    if (response.isSuccessful()) {
                        try {
                            // Progress is hidden as soon as a body arrives, so the dialogs or
                            // toasts that follow are not covered by it.
                            SelvoNorApplication.getInstance().hideProgress(getApplicationContext());

                            Log.e("response", response.body());

                            String responData = response.body();
                            byte[] data = Base64.decode(responData, Base64.DEFAULT);
                            String text = new String(data);

                            final JSONObject jsonObject = new JSONObject(text);
                            final JSONObject jsonObjectErrorInfo = jsonObject.getJSONObject("ErrorInfo");

                            // optInt returns 0 when ErrorCode is missing or not numeric, so such a
                            // response takes the success branch. For example,
                            // {"ErrorInfo":{"ErrorText":"ok"},"Data":{...}} is treated as code 0.
                            int errorCode = jsonObjectErrorInfo.optInt("ErrorCode");

                            // getString throws if ErrorText is missing. The outer catch then only
                            // hides progress and prints the trace.
                            String errorText = jsonObjectErrorInfo.getString("ErrorText");
                            errorText = errorText.replace("\"","");


                            // The five flags are read with get methods, so if any one is missing,
                            // the exception ends in the catch block and no dialog opens.
                            if (errorCode == 0) {
                                JSONObject jsonObjectSplitStart = jsonObject.getJSONObject("Data");

                                ZeroPriceItems=jsonObjectSplitStart.getBoolean("ZeroPriceItems");
                                ServiceCharge=jsonObjectSplitStart.getBoolean("ServiceCharge");
                                ServiceChargeEnter=jsonObjectSplitStart.getBoolean("ServiceChargeEnter");
                                ServiceChargeAmount=jsonObjectSplitStart.getDouble("ServiceChargeAmount");
                                ServiceChargeAccept=false;
                                InvoiceNegativ=jsonObjectSplitStart.getBoolean("InvoiceNegativ");

                                //versionskompatibilität
                                try{
                                    // If InvoiceAmount is present but PaymentType is missing, only
                                    // InvoiceAmount is updated and PaymentTypeReal keeps its old
                                    // value.
                                    InvoiceAmount = (float) jsonObjectSplitStart.getDouble("InvoiceAmount");
                                    PaymentTypeReal = jsonObjectSplitStart.getInt("PaymentType");
                                    Log.e("muell",String.valueOf(PaymentTypeReal));
                                } catch (JSONException e){
                                    Log.e("versionerror","old version, value missing");
                                }

                                // The e-bon keys are read in order, and the first missing one
                                // stops the reads after it. For example, a missing Auswahl leaves
                                // emailabfrage false even if EMailAbfrage is present. A missing
                                // EMailadresse only leaves emailknown at its initial value.
                                try {
                                    ebon[0] =jsonObjectSplitStart.getBoolean("EBonDefault");
                                    auswahlEbon[0] =jsonObjectSplitStart.getBoolean("Auswahl");
                                    emailabfrage[0] =jsonObjectSplitStart.getBoolean("EMailAbfrage");
                                    try {
                                        emailknown[0] =jsonObjectSplitStart.getString("EMailadresse");
                                    } catch (Exception e) {

                                    }
                                } catch (JSONException e) {

                                }

                                // Checks run in a fixed order and only the first match acts. With
                                // ZeroPriceItems only a toast appears and no bill is built. With
                                // ServiceCharge=true, InvoiceNegativ=true and EBonDefault=true,
                                // the service charge dialog opens, then the negative invoice
                                // dialog, then the bill is built with DialogOption 0; the e-bon
                                // dialog is never shown on that path.
                                if(ZeroPriceItems==true){
                                    SelvoNorApplication.showToast(SplitActivity.this,"Nullpreisartikel vorhanden");
                                }
                                else if(ServiceCharge==true){
                                    showDialogServiceCharge(PID, Payment, R.style.DialogTheme, SplitActivity.this, buchdatum,FromPID,ListOneSize);

                                }
                                else if(InvoiceNegativ==true){
                                    showDialogNegativeInvoice(PID,R.style.DialogTheme,SplitActivity.this,Payment,buchdatum,FromPID,ListOneSize);
                                }
                                else if(ebon[0]&&emailabfrage[0]){
                                    showdialogBonSelection(PID, R.style.DialogTheme, getApplicationContext(),0,3,"","",emailknown[0],Payment,buchdatum,ListOneSize);
                                }
                                else{
                                    // Only one of the two flags can be true here, so at most one
                                    // of these dialogs opens: option 1 for e-bon or option 2 for
                                    // e-mail.
                                    if(ebon[0]){
                                        showdialogBonSelection(PID, R.style.DialogTheme, getApplicationContext(),0,1,"","",emailknown[0],Payment,buchdatum,ListOneSize);
                                    }
                                    if(emailabfrage[0]){
                                        showdialogBonSelection(PID, R.style.DialogTheme, getApplicationContext(),0,2,"","",emailknown[0],Payment,buchdatum,ListOneSize);
                                    }
                                    // With neither flag, the bill is built directly with
                                    // DialogOption 0 and no address, using the fromPID field set
                                    // above.
                                    if(ebon[0]||emailabfrage[0]){

                                    }else{
                                        CreateBillBerRD(PID,Payment,buchdatum,ServiceChargeAmount,ServiceChargeAccept,InvoiceNegativ,InvoiceNegativ,ListOneSize,fromPID,spinner_Item2,receiptForGuestExpenses,0,"");
                                    }
                                }

                            } else {


                                Toast.makeText(SplitActivity.this, errorText, Toast.LENGTH_SHORT).show();


                                //Hide the keyboard and Progress dialog
                                SelvoNorApplication.hideKeyBoard(v,getApplicationContext());
                                SelvoNorApplication.getInstance().hideProgress(SplitActivity.this);
                            }

                        } catch (final Exception e) {
                            //Hide the Progress dialog
                            SelvoNorApplication.getInstance().hideProgress(SplitActivity.this);
                            e.printStackTrace();

                        }
                    } else {
                        // For a non-2xx status, the HTTP reason phrase is shown instead of parsing
                        // the body.
                        SelvoNorApplication.getInstance().hideProgress(SplitActivity.this);
                        Toast.makeText(SplitActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    //Hide the Progress dialog
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(SplitActivity.this);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(SplitActivity.this);

        }

    }


    /**
     * Sends SPLITEND for the fromPID and toPID stored by the earlier dialog and check steps, using
     * the intent's booking date. If no such step ran, both are 0. When offline, the activity
     * closes after a toast.
     */
    public void SplitEnd() {
        if (NetworkUtils.isNetworkAvailable(SplitActivity.this)) {

            ArrayList<SplitEndData> DataSplitEndList = new ArrayList<SplitEndData>();
            DataSplitEndList.add(new SplitEndData(fromPID,toPID));

            SplitEnd SE = new SplitEnd(SelvoNorApplication.getInstance().useString("mEtClientId"), Date, "SPLITEND", DataSplitEndList);

            String dataSE = new Gson().toJson(SE);
            Log.e("json B'fore base64", dataSE);

            byte[] data = dataSE.getBytes();
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
            base64 = base64.replace("\n", "");
            Log.e("datavalue", base64);


            SplitEndApi(base64);
        } else {
            Toast.makeText(this,getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
            finish();

        }
    }

    /**
     * Only a non-zero error code in a successful response has an effect: a toast is shown and the
     * activity finishes. Code 0, HTTP errors and failures leave the screen as it is, apart from
     * hiding progress on failure or parse errors.
     */
    public void SplitEndApi(String BaseSE) {

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {

            BaseSE = "\"" + BaseSE + "\"";

            Call<String> call;

            call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), BaseSE);

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String responData = response.body();

                            byte[] data = Base64.decode(responData, Base64.DEFAULT);
                            String text = new String(data);
                            JSONObject jsonObject = new JSONObject(text);
                            JSONObject jsonObjectErrorInfo = jsonObject.getJSONObject("ErrorInfo");

                            int errorCode = jsonObjectErrorInfo.optInt("ErrorCode");
                            String errorText = jsonObjectErrorInfo.getString("ErrorText");
                            errorText = errorText.replace("\"","");

                            if (errorCode != 0) {
                                Toast.makeText(SplitActivity.this, errorText, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (final Exception e) {
                            //Hide the Progress dialog
                            SelvoNorApplication.getInstance().hideProgress(SplitActivity.this);

                            e.printStackTrace();

                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(SplitActivity.this);

                }

            });
        } catch (Exception ex) {
            ex.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(SplitActivity.this);

        }

    }

    /**
     * ListOne2 receives the source PID from SplitCheckBillApi and is passed on as FromPID. The
     * field is prefilled with the response amount; for example, 2.5 shows as "2.5".
     */
    public void showDialogServiceCharge(final int PID, final String PaymentMethod, int Theme, Context context, final String Date,int ListOne2,int ListOneSize) {
        SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = Theme;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_dialog_extra_content);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        final EditText etcalculatedQuantity = dialog.findViewById(R.id.etcalculatedQuantity);
        etcalculatedQuantity.requestFocus();
        // This second soft-input mode, set after the field takes focus, replaces the first one and
        // keeps the keyboard open.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


        etcalculatedQuantity.setText(String.valueOf(ServiceChargeAmount));

        Button ok_button = dialog.findViewById(R.id.ok_button);
        TextView title = dialog.findViewById(R.id.title);
        title.setText(getResources().getText(R.string.Servicegebühr));


        TextView priceCal = dialog.findViewById(R.id.priceCal);
        priceCal.setVisibility(View.GONE);

        TextView tvG = dialog.findViewById(R.id.tvG);
        tvG.setVisibility(View.GONE);

        String priceCalculation= SelvoNorApplication.getInstance().useString("PriceCalculationText");
        priceCalculation=priceCalculation.replace(".",",");
        priceCal.setText(priceCalculation);

        etcalculatedQuantity.addTextChangedListener(new DecimalInputTextWatcher(etcalculatedQuantity,2));

        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored and the dialog stays open. A comma is turned into a dot,
                // so "3,75" becomes 3.75 in ServiceChargeAmount, and ServiceChargeAccept becomes
                // true. If the response also flagged InvoiceNegativ, the negative invoice
                // confirmation comes before the bill.
                if(!etcalculatedQuantity.getText().toString().equalsIgnoreCase("")){
                    ServiceChargeAccept = true;
                    ServiceChargeAmount=Double.parseDouble(etcalculatedQuantity.getText().toString().replace(",", "."));
                    if(InvoiceNegativ){
                        showDialogNegativeInvoice(PID, R.style.DialogTheme, SplitActivity.this, PaymentMethod, Date,ListOne2,ListOneSize);

                    }else {
                        CreateBillBerRD(PID,PaymentMethod,Date,ServiceChargeAmount,ServiceChargeAccept,InvoiceNegativ,
                                InvoiceNegativ,ListOneSize,ListOne2,spinner_Item2,receiptForGuestExpenses,0,"");
                    }
                    dialog.dismiss();
                }
            }
        });



        // Cancelling builds no bill, and ServiceChargeAccept stays false as the last response left
        // it.
        Button cancel_button = dialog.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(SplitActivity.this.getApplicationContext());

                etcalculatedQuantity.setText("");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Asks to confirm a negative invoice. OK sets InvoiceNegativ and builds the bill, passing the
     * flag as both InvoiceNegativ and NegativeInvoice, with the source PID taken from the fromPID
     * field. Cancel clears the flag and builds nothing.
     */
    public void showDialogNegativeInvoice(final int PID, int Theme, Context context, final String PaymentMethod, final String Date,int ListOne2,int ListOneSize){
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = Theme;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.negative_invoice);
        Button ok_button = dialog.findViewById(R.id.ok_button);
        TextView title = dialog.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.InvoiceNegativ));

        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InvoiceNegativ = true;
                CreateBillBerRD(PID,PaymentMethod,Date,ServiceChargeAmount,ServiceChargeAccept,InvoiceNegativ,
                        InvoiceNegativ,ListOneSize,fromPID,spinner_Item2,receiptForGuestExpenses,0,"");

                dialog.dismiss();

            }
        });


        Button cancel_button = dialog.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InvoiceNegativ=false;
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Builds the CREATEBILL payload but does not send it; ShowBillActivity receives it as
     * "encodedString" together with the split context. ServiceChargeAmount, ServiceChargeAccept,
     * InvoiceNegativ, spinner_Item2 and receiptForGuestExpenses are parameters that shadow the
     * fields, and the request uses the parameter values. Callers pass DialogOption 0 from the
     * print and direct paths, 1 from the e-bon show button and 2 with an e-mail address.
     */
    public void CreateBillBerRD(int PID, String PaymentMethod, String Date, double ServiceChargeAmount, boolean ServiceChargeAccept,
                                boolean InvoiceNegativ,  boolean NegativeInvoice, int ListOneSize, int FromPID, String spinner_Item2, boolean receiptForGuestExpenses,
                                int DialogOption,String email) {

        if (NetworkUtils.isNetworkAvailable(SplitActivity.this)) {

            ArrayList< CreateBillDataRD> createBillDataListRDs = new ArrayList<>();
            // The stored SwitchKassenlade setting is added to the request as a string.
            createBillDataListRDs.add(new CreateBillDataRD(PID,PaymentMethod,ServiceChargeAmount,ServiceChargeAccept,
                    InvoiceNegativ,NegativeInvoice,spinner_Item2,receiptForGuestExpenses,email,DialogOption,SelvoNorApplication.getInstance().useString("SwitchKassenlade")));

            CreateBillRD Cfis = new CreateBillRD(SelvoNorApplication.getInstance().useString("mEtClientId"), Date, "CREATEBILL", createBillDataListRDs);



            String dataCfis = new com.google.gson.Gson().toJson(Cfis);
            Log.e("json B'fore base64", dataCfis);

            byte[] dataRD = dataCfis.getBytes();

            String base64 = Base64.encodeToString(dataRD, Base64.DEFAULT);
            base64 = base64.replace("\n", "");
            Log.e("datavalue", base64);


            Intent intent = new Intent(SplitActivity.this, ShowBillActivity.class);
            intent.putExtra("encodedString", base64);
            intent.putExtra("listOneSize", ListOneSize);
            // toPID comes from the PID parameter, while fromPID comes from the field set by the
            // earlier split steps.
            intent.putExtra("toPID", PID);
            intent.putExtra("OprPID", OprPID);
            intent.putExtra("TName",TName);
            intent.putExtra("fromPID", fromPID);
            intent.putExtra("splitBoolean", true);

            // InvoiceAmount and PaymentTypeReal hold the values from the latest CHECKBILL
            // response, or 0 if none carried them.
            intent.putExtra("InvoiceAmount",InvoiceAmount);
            intent.putExtra("paymentMethod",PaymentMethod);
            Log.e("muell",String.valueOf(PaymentMethod));
            Log.e("muell", String.valueOf(PaymentTypeReal));
            intent.putExtra("PaymentType", PaymentTypeReal);

            // This activity is not finished here and stays below ShowBillActivity.
            startActivity(intent);

        } else {
            SelvoNorApplication.showToast(SplitActivity.this,getResources().getString(R.string.noInternet));
            Toast.makeText(SplitActivity.this,getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Binds the payment method spinner in the print invoice dialog. The chosen item is stored in
     * spinner_item for billPrinter to use.
     */
    public void spin(){
        // Spinner element
        Spinner spinner = dialog.findViewById(R.id.spinner1);
        spinner.setAdapter(spinnerAdapterPrintInVoice);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // position indexes MainActivity.paymentMethodList, the same list the adapter was
                // built over in onCreate.
                spinner_item=MainActivity.paymentMethodList.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Binds the printer type spinner. The chosen item is stored in spinner_Item2, which goes into
     * every CREATEBILL request.
     */
    public void spin1(){
        // Spinner element
        Spinner spinner = dialog.findViewById(R.id.spinner2);
        spinner.setAdapter(spinnerAdapterPrinterType);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                spinner_Item2=MainActivity.printerTypesList.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    /**
     * DialogOption decides which controls stay visible: 1 hides the e-mail controls, 2 hides the
     * e-bon show controls, 3 hides neither, and 0 switches to QR mode. The e-mail field starts
     * hidden and is revealed by the first press of the e-mail button. Each action button builds
     * the bill with its own DialogOption and closes the dialog.
     */
    public void showdialogBonSelection(final int PID, int Theme, Context context, final double BonSum, final int DialogOption, final String QrCode, final String ReceiptNumber, final String email1, final String PaymentMethod, final String Date, final int ListOneSize) {


        final Dialog dialog = new Dialog(this);
        dialog.getWindow().getAttributes().windowAnimations = Theme;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_q_or_email);
        final ImageView imageViewQRCode = dialog.findViewById(R.id.QRCode);
        final Button btnaction = dialog.findViewById(R.id.send_email);
        final Button ebonPrint = dialog.findViewById(R.id.print_bill);
        final Button eBonAnzeigen = dialog.findViewById(R.id.show_eBon);
        TextView title = dialog.findViewById(R.id.title);
        Button cancel_button = dialog.findViewById(R.id.cancel_button);
        final Button btnPrintQR = dialog.findViewById(R.id.printQRCode);
        final TextView ReceiptNumberQR = dialog.findViewById(R.id.textRechnungNRQR);
        final LinearLayout EmailLayout = dialog.findViewById(R.id.EmailLL);
        final LinearLayout EbonLayout = dialog.findViewById(R.id.EbonLL);

        final EditText editText = dialog.findViewById(R.id.etText);
        final LinearLayout editwrapper = dialog.findViewById(R.id.editwrapper);
        final LinearLayout print_bill_wrapper = dialog.findViewById(R.id.print_bill_wrapper);

        editwrapper.setVisibility(View.GONE);
        editText.setVisibility(View.GONE);

        if (DialogOption == 1) {
            btnaction.setVisibility(View.GONE);
            EmailLayout.setVisibility(View.GONE);
        }


        if (DialogOption == 2) {
            eBonAnzeigen.setVisibility(View.GONE);
            EbonLayout.setVisibility(View.GONE);
        }

        // QR mode shows the receipt number and the decoded QrCode image and replaces the print,
        // e-mail and e-bon buttons with an OK button.
        if (DialogOption == 0) {
            title.setText(R.string.QRCode_show);
            imageViewQRCode.setVisibility(View.VISIBLE);
            ebonPrint.setVisibility(View.GONE);
            btnaction.setVisibility(View.GONE);
            eBonAnzeigen.setVisibility(View.GONE);
            cancel_button.setText(R.string.ok);

            ReceiptNumberQR.setVisibility(View.VISIBLE);
            ReceiptNumberQR.setText(ReceiptNumber);


            try {
                // If decoding throws, the print-QR button stays hidden, because it is made visible
                // only after the image has been set.
                imageViewQRCode.setImageBitmap(Base64DeEncode.decodeImageBitmap(new ByteArrayInputStream(QrCode.getBytes())));
                int width = imageViewQRCode.getWidth();
                int height = imageViewQRCode.getHeight();
                btnPrintQR.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        btnPrintQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OperationsActivity) getApplicationContext()).printqrcode(QrCode);
                dialog.dismiss();
            }
        });

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dialog.dismiss();
            }
        });


        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {


                // Done is consumed with true and handled like the e-mail button. Other actions
                // return false so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (editText.getVisibility() == View.GONE) {
                        print_bill_wrapper.setVisibility(View.GONE);
                        editwrapper.setVisibility(View.VISIBLE);
                        editText.setVisibility(View.VISIBLE);
                        editText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                        if (EbonLayout.getVisibility() == View.VISIBLE)
                            EbonLayout.setVisibility(View.GONE);
                    } else {
                        String email = String.valueOf(editText.getText()).toString().trim();
                        if (OperationsActivity.validateEmail(email)) {
                            CreateBillBerRD(PID,PaymentMethod,Date,ServiceChargeAmount,ServiceChargeAccept,InvoiceNegativ,
                                    InvoiceNegativ,ListOneSize,fromPID,spinner_Item2,receiptForGuestExpenses,2,email);
                            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                            dialog.dismiss();
                        } else {
                            SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noValidEmail));
                        }

                    }
                    return true;
                }
                else {

                    Log.e("Hallo","Else");

                }
                return false;
            }
        });


        // The first press reveals the e-mail field, hides the print area and the e-bon layout, and
        // forces the keyboard open. A second press validates the trimmed address with
        // OperationsActivity.validateEmail and builds the bill with DialogOption 2. An invalid
        // address shows a toast and keeps the dialog open.
        btnaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getVisibility() == View.GONE) {
                    print_bill_wrapper.setVisibility(View.GONE);
                    editwrapper.setVisibility(View.VISIBLE);
                    editText.setVisibility(View.VISIBLE);
                    editText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                    if (EbonLayout.getVisibility() == View.VISIBLE)
                        EbonLayout.setVisibility(View.GONE);
                } else {
                    String email = String.valueOf(editText.getText()).toString().trim();
                    if (OperationsActivity.validateEmail(email)) {
                        CreateBillBerRD(PID,PaymentMethod,Date,ServiceChargeAmount,ServiceChargeAccept,InvoiceNegativ,
                                InvoiceNegativ,ListOneSize,fromPID,spinner_Item2,receiptForGuestExpenses,2,email);
                        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        dialog.dismiss();
                    } else {
                        SelvoNorApplication.showToast(getApplicationContext(), getResources().getString(R.string.noValidEmail));
                    }

                }

            }
        });

        // Builds the bill with DialogOption 1 and no address.
        eBonAnzeigen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateBillBerRD(PID,PaymentMethod,Date,ServiceChargeAmount,ServiceChargeAccept,InvoiceNegativ,
                        InvoiceNegativ,ListOneSize,fromPID,spinner_Item2,receiptForGuestExpenses,1,"");
                dialog.dismiss();
            }
        });

        // Builds the bill with DialogOption 0, the same option used when no e-bon or e-mail dialog
        // is needed.
        ebonPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateBillBerRD(PID,PaymentMethod,Date,ServiceChargeAmount,ServiceChargeAccept,InvoiceNegativ,
                        InvoiceNegativ,ListOneSize,fromPID,spinner_Item2,receiptForGuestExpenses,0,"");
                dialog.dismiss();
            }
        });


        // This replaces the cancel listener set above; cancel hides the keyboard and dismisses.
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dialog.dismiss();


            }
        });


        dialog.show();

    }
}
