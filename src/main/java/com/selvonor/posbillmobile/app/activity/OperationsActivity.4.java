package com.selvonor.posbillmobile.app.activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.activity.QrcodeScanner.ScannerActivity;
import com.selvonor.posbillmobile.app.adapter.SpinnerAdapterPaymentType;
import com.selvonor.posbillmobile.app.adapter.SpinnerAdapterPrinterType;
import com.selvonor.posbillmobile.app.common.NetworkStateReceiver;
import com.selvonor.posbillmobile.app.model.BookingOperationsModel;
import com.selvonor.posbillmobile.app.request.CheckBill;
import com.selvonor.posbillmobile.app.request.CheckBillData;
import com.selvonor.posbillmobile.app.request.CreateBillRD;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Checkout screen for a bill. It hosts the operations fragments in a drawer layout and runs the
 * check-bill request, whose response decides which dialog, if any, comes next. InvoiceAmount,
 * PaymentInfo and PaymentType are static, so their values outlive this activity instance.
 */
public class OperationsActivity extends AppCompatActivity implements View.OnClickListener, NetworkStateReceiver.NetworkStateReceiverListener {
    public DrawerLayout mDrawerLayout;
    public ImageView mIvRefresh, mIvBack;
    public TextView Bar;
    public ImageView mIvArrow;
    public TextView mTitlePrice, mProcessNumber;
    public LinearLayout llMain, llFragOpertitle,llReSeAdd;
    LinearLayout rLayout;
    public RelativeLayout mRelParken, mRelRechnung, mRelBar, mRelBon, mRelSplitten,mRelTabBar,rlSearch,rlBookingTitle;
    final ArrayList<BookingOperationsModel> BookingOperationsModelList = new ArrayList<>();
    public EditText mEtSearch;
    public ImageView mIvSearch, mIvCross,mIvHome,mIvInfo,mIvInfoBorder;
    public ImageView mAdd,mIvRunnerStar,mIvRunnerStarBorder;
    public static float InvoiceAmount;
    public static String PaymentInfo;
    public static int PaymentType;
    public String spinner_item, spinner_Item2;
    boolean ServiceCharge, InvoiceNegativ, receiptForGuestExpenses, ServiceChargeEnter, ZeroPriceItems, ServiceChargeAccept = false;
    double ServiceChargeAmount;
    SpinnerAdapterPaymentType spinnerAdapterPrintInVoice;
    SpinnerAdapterPrinterType spinnerAdapterPrinterType;
    String date;
    FirebaseAnalytics mFirebaseAnalytics;
    public boolean mAlreadyLogin = false;

    public void initViews()
    {
        // The adapters take MainActivity's lists as they are at this moment, so those lists must
        // be filled before initViews runs.
        spinnerAdapterPrintInVoice = new SpinnerAdapterPaymentType(this, MainActivity.paymentMethodList);
        spinnerAdapterPrinterType = new SpinnerAdapterPrinterType(this, MainActivity.printerTypesList);
        llMain=findViewById(R.id.llMain);
        Bar=findViewById(R.id.Bar);
        mRelParken = findViewById(R.id.RelParken);
        mRelRechnung = findViewById(R.id.relRechnung);
        mRelBar = findViewById(R.id.mRelBar);
        mRelBon = findViewById(R.id.mRelBon);
        mRelSplitten = findViewById(R.id.relSplitten);
        mRelTabBar = findViewById(R.id.rlTabBar);
        mRelTabBar.setVisibility(View.GONE);
        mIvArrow = findViewById(R.id.ivArrow);
        mIvSearch = findViewById(R.id.search);
        mIvCross = findViewById(R.id.ivCross);
        rlSearch = findViewById(R.id.rlSearch);
        mEtSearch = findViewById(R.id.etSearchText);
        mIvRunnerStarBorder = findViewById(R.id.ivRunnerStarborder);
        mIvRunnerStar = findViewById(R.id.ivRunnerStar);
        mIvHome=findViewById(R.id.ivHome);
        mIvInfo=findViewById(R.id.ivInfo);
        mIvInfoBorder=findViewById(R.id.ivInfoBorderStar);
        llReSeAdd=findViewById(R.id.llReSeAdd);
        rLayout=findViewById(R.id.rLayout);
        rlBookingTitle=findViewById(R.id.rlBookingTitle);
        llFragOpertitle=findViewById(R.id.llFragOpertitle);
        mIvBack=findViewById(R.id.ivBack);
        mAdd=findViewById(R.id.add);
        mIvRefresh=findViewById(R.id.ivRefresh);
        mDrawerLayout=findViewById(R.id.drawer_layout);
        mTitlePrice=findViewById(R.id.titlePrice);
        mProcessNumber=findViewById(R.id.processNumber);


    }
    public void initListners()
    {
        mIvRefresh.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mIvArrow.setOnClickListener(this);
        mAdd.setOnClickListener(this);
        mIvSearch.setOnClickListener(this);
        mIvCross.setOnClickListener(this);
        rLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.ivArrow:

                Log.e("Sidemenu","Sidemenu is active not an Arrow");
                // isDrawerVisible is also true while the drawer is partly open or sliding, so a
                // tap mid-slide closes it rather than reopening it. Both branches log a "SETTINGS"
                // event; the key tells a close from an open.
                if(mDrawerLayout.isDrawerVisible(Gravity.START)){
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    Bundle params = new Bundle();
                    params.putString("COSE", "TRUE");
                    mFirebaseAnalytics.logEvent("SETTINGS", params);
                }
                else {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                    Bundle params = new Bundle();
                    params.putString("OPEN", "TRUE");
                    mFirebaseAnalytics.logEvent("SETTINGS", params);
                }
                break;
            case R.id.llLogout:
               // The login flag is cleared, and finish() removes this screen so Back from
               // MainActivity does not return to the open bill.
               mAlreadyLogin = false;
                mDrawerLayout.closeDrawer(GravityCompat.START);
                startActivity(new Intent(OperationsActivity.this,MainActivity.class));
                finish();
                break;
            case R.id.llScanner:
                startActivity(new Intent(OperationsActivity.this, ScannerActivity.class));
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.ivCloseMenu:
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id. ivCross:
                mEtSearch.setText("");
                break;
            case R.id.llSettings:
                Intent intent = new Intent(OperationsActivity.this, SettingsActivity.class);
                // The extra and mAlreadyLogin both mark that settings were opened from a logged-in
                // session, the reverse of the logout branch.
                intent.putExtra("loginAlready", "loginAlready");
                mAlreadyLogin = true;
                startActivity(intent);
                break;
                case R.id.rLayout:
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    break;

        }

    }

    public void OpenFragment(Fragment fragment) {
        // Clearing first keeps the back stack at most one entry deep, so Back leaves the fragment
        // area in one step.
        clearFromStack();
        getSupportFragmentManager().beginTransaction().replace(R.id.oprFrameLayout, fragment).addToBackStack(null).commit();

    }

    public void OpenFragment(Fragment fragment, Bundle data) {
        clearFromStack();
        getSupportFragmentManager().beginTransaction().replace(R.id.oprFrameLayout, fragment).addToBackStack(null).commit();

    }
    private void clearFromStack() {
        // popBackStack() only queues the pop, so the count does not fall during the loop and
        // exactly one pop is queued per existing entry. The pops run before the next committed
        // transaction.
        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); ++i) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Sends "CHECKBILLWITHLOCK" for one booking (pid, itemNr). The payload is sent as built,
     * without the Workstation and PaymentType that GetCheckBill adds. Offline, no request is made
     * and no progress dialog is shown.
     */
    public void GetCheckBillFromBookings(int pid,String itemNr,String urserid,View view,double saldo) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(OperationsActivity.this, "", getResources().getString(R.string.loading));
            ArrayList<CheckBillData> CheckBillDataList=new ArrayList<>();
            CheckBillDataList.add(new CheckBillData(pid,itemNr));
            CheckBill mCheckBill = new CheckBill(SelvoNorApplication.getInstance().useString("mEtClientId"), urserid, "CHECKBILLWITHLOCK",CheckBillDataList);
            String json_data1 = new Gson().toJson(mCheckBill);
            Log.e("json B'fore base64", json_data1);
            // Base64.DEFAULT breaks lines every 76 output characters; stripping "\n" keeps the
            // payload on one line. A 100-byte JSON gives 4 * ceil(100 / 3) = 136 characters, which
            // DEFAULT would split after the 76th.
            String stringToBase64 = Base64.encodeToString(json_data1.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", stringToBase64);
            SplitCheckBillApi(pid, stringToBase64,view,saldo);
        } else {
            SelvoNorApplication.hideKeyBoard(view, getApplicationContext());
            SelvoNorApplication.showToast(OperationsActivity.this, getResources().getString(R.string.noInternet));

        }
    }

    /**
     * Sends "CHECKBILL". The payload is encoded, decoded and re-encoded so Workstation and
     * PaymentType can be added to the first Data entry.
     */
    public void GetCheckBill(int pid, String itemNr, String urserid, View view, double saldo) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            SelvoNorApplication.getInstance().showProgress(OperationsActivity.this, "", getResources().getString(R.string.loading));
            ArrayList<CheckBillData> CheckBillDataList=new ArrayList<>();
            CheckBillDataList.add(new CheckBillData(pid,itemNr));
            CheckBill mCheckBill = new CheckBill(SelvoNorApplication.getInstance().useString("mEtClientId"), urserid, "CHECKBILL",CheckBillDataList);
            String json_data1 = new Gson().toJson(mCheckBill);
            Log.e("json B'fore base64", json_data1);
            String stringToBase64 = Base64.encodeToString(json_data1.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", stringToBase64);
            try {
                JSONObject mInputJson = new JSONObject(new String(Base64.decode(stringToBase64, Base64.DEFAULT)));
                JSONArray arr = mInputJson.getJSONArray("Data");
                JSONObject jObj = arr.getJSONObject(0);
                jObj.put("Workstation",MainActivity.workStationName);
                // This is the static field, so it sends whatever value was last stored there.
                jObj.put("PaymentType",PaymentType);
                stringToBase64 = Base64.encodeToString(mInputJson.toString().getBytes(), Base64.DEFAULT).replace("\n", "");
            } catch (JSONException e) {
                Log.e("sptrans","i'm to stupid to add new things to an existing json therefore i need to throm some error...");
            }
            SplitCheckBillApi(pid, stringToBase64,view,saldo);
        } else {
            SelvoNorApplication.hideKeyBoard(view, getApplicationContext());
            SelvoNorApplication.showToast(OperationsActivity.this, getResources().getString(R.string.noInternet));

        }
    }

    /**
     * The caller shows the progress dialog. Every exit below hides it: success, error code, parse
     * failure, HTTP error and network failure. One-element arrays let the anonymous callback
     * assign to these captured locals, which Java requires to be effectively final.
     */
    public void SplitCheckBillApi(final int PID, final String StringToBase64,View view,double saldo) {
        final boolean[] eBon = {false};
        final boolean[] emailabfrage = {false};
        final boolean[] auswahlEbon={false};
        final String[] emailknown ={""};
        Log.e("CheckBillAOI", "inside");
        boolean ckecklast[]={false};
        ApiInterface mFoodApi = ApiClient.getClient().create(ApiInterface.class);
        try {
            // The quotes send the payload as a JSON string literal. Base64 text has no quote or
            // backslash, so nothing needs escaping.
            String finalDate = '"' + StringToBase64 + '"';
            Call<String> call2 = mFoodApi.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"),finalDate);
            call2.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                        if(response.isSuccessful()){
                            try {
                                Log.e("response", response.body());
                                String finalResponse = response.body();
                                // The body is Base64 too. It decodes to a JSON object with
                                // ErrorInfo and, on success, Data. A missing ErrorInfo or
                                // ErrorText throws into the catch below.
                                String data1 = new String(Base64.decode(finalResponse, Base64.DEFAULT));
                                JSONObject mmainObj = new JSONObject(data1);
                                JSONObject mCheckError = mmainObj.getJSONObject("ErrorInfo");
                                // optInt gives 0 when ErrorCode is absent, so a response without
                                // it is handled as success.
                                int mMainErrorRespCode = mCheckError.optInt("ErrorCode");
                                String ErrorText = "";
                                ErrorText = mCheckError.getString("ErrorText").replace("\"", "");
                                if (mMainErrorRespCode == 0) {
                                    JSONObject jobj_HomeList = mmainObj.getJSONObject("Data");
                                    ZeroPriceItems = jobj_HomeList.getBoolean("ZeroPriceItems");
                                    ServiceCharge = jobj_HomeList.getBoolean("ServiceCharge");
                                    ServiceChargeEnter = jobj_HomeList.getBoolean("ServiceChargeEnter");
                                    ServiceChargeAmount = jobj_HomeList.getDouble("ServiceChargeAmount");
                                    InvoiceNegativ = jobj_HomeList.getBoolean("InvoiceNegativ");
                                    // The three fields are read in order. A missing one leaves
                                    // itself and those after it at their previous static values.
                                    try{
                                        InvoiceAmount = (float)jobj_HomeList.getDouble("InvoiceAmount");
                                        PaymentType = jobj_HomeList.getInt("PaymentType");
                                        PaymentInfo = jobj_HomeList.getString("PaymentInfo");
                                    }catch (JSONException ex) {
                                        Log.e("versionerror", "old version, value missing");
                                    }
                                         // e-bon fields are optional; missing ones keep their defaults
                                         try {
                                            eBon[0] = jobj_HomeList.getBoolean("EBonDefault");
                                            // Keys are read in order, so if EBonDefault is absent,
                                            // Auswahl and EMailAbfrage stay false as well.
                                            auswahlEbon[0] = jobj_HomeList.getBoolean("Auswahl");
                                            emailabfrage[0] = jobj_HomeList.getBoolean("EMailAbfrage");
                                             // The address has its own catch, so a missing one
                                             // leaves "" without losing the flags read above.
                                             try {
                                                 emailknown[0] =jobj_HomeList.getString("EMailadresse");
                                             } catch (Exception emailex) {
                                             }
                                        } catch (JSONException ex) {
                                     }
                                            // A missing BookingsNull throws into the outer catch.
                                            // An empty one sets ckecklast, the only path to the
                                            // e-bon dialogs or CreateBillRD below. Otherwise only
                                            // the first entry becomes a model; a missing key in it
                                            // also throws into the outer catch.
                                            JSONArray jarray = jobj_HomeList.getJSONArray("BookingsNull");
                                            if (jarray.length() == 0) {
                                                ckecklast[0]=true;
                                            }else {
                                                JSONObject object = jarray.getJSONObject(0);
                                                BookingOperationsModel model = new BookingOperationsModel();
                                                model.setBType(object.getInt("BType".replace("", "")));
                                                model.setBID(object.getInt("BID".replace("", "")));
                                                model.setDiscount(object.getInt("Discount".replace("", "")));
                                                model.setInHouseVoucher(object.getInt("InHouseVoucher".replace("", "")));
                                                model.setBonNr(object.getInt("BonNr".replace("", "")));
                                                model.setItemNr(object.getString("ItemNr".replace("", "")));
                                                model.setQty(object.getDouble("Qty".replace("", "")));
                                                model.setEPrice(object.getDouble("EPrice".replace("", "")));
                                                model.setGPrice(object.getDouble("GPrice".replace("", "")));
                                                model.setBText(object.getString("BText".replace("", "")));
                                                model.setAddText(object.getString("AddText".replace("", "")));
                                                model.setTakeAway(object.getBoolean("TakeAway".replace("", "")));
                                                model.setDiscountable(object.getBoolean("Discountable".replace("", "")));
                                                model.setCancel(object.getBoolean("Cancel".replace("", "")));
                                                model.setAdditionalItem(object.getBoolean("AdditionalItem".replace("", "")));
                                                model.setCourse(object.getString("Course").replace("", ""));
                                                model.setCourseCall(object.getBoolean("CourseCall".replace("", "")));
                                                BookingOperationsModelList.add(model);
                                                // indexOf gives the model's position in the list,
                                                // which still holds entries added by earlier
                                                // responses.
                                                addPrice(model.getQty(), BookingOperationsModelList.indexOf(model), R.style.DialogTheme, OperationsActivity.this,0,StringToBase64,model.getBText(), PID,view,saldo,true,"");
                                            }
                                    // Only one follow-up runs per response, in this priority:
                                    // zero-price items stop with a toast, then the service-charge
                                    // dialog, then the negative-invoice dialog, then the e-bon
                                    // branch. So the e-bon branch is reached only when none of the
                                    // first three flags is set.
                                    if (ZeroPriceItems) {
                                        SelvoNorApplication.showToast(OperationsActivity.this, "Nullpreisartikel vorhanden");
                                    } else if (ServiceCharge) {
                                        showDialogServiceCharge(PID, R.style.DialogTheme, OperationsActivity.this,saldo);
                                    }else if (InvoiceNegativ) {
                                        showDialogNegativeInvoice(PID,R.style.DialogTheme,OperationsActivity.this,saldo);
                                    } else if (ckecklast[0]) {
                                         // The mode argument is 3 when both e-bon and e-mail query
                                         // are set, 1 for e-bon only and 2 for e-mail query only.
                                         // With neither, the bill is created directly with no
                                         // dialog.
                                         if (eBon[0] && emailabfrage[0]) {
                                             showdialogBonSelection(PID, R.style.DialogTheme, OperationsActivity.this,saldo,3,"","",emailknown[0],"");
                                         }else if (eBon[0]) {
                                             showdialogBonSelection(PID,R.style.DialogTheme,OperationsActivity.this,saldo,1,"","",emailknown[0],"");
                                         } else if (emailabfrage[0]) {
                                             showdialogBonSelection(PID,R.style.DialogTheme,OperationsActivity.this,saldo,2,"","",emailknown[0],"");
                                         } else if (!eBon[0] && !emailabfrage[0]) {
                                             CreateBillRD(PID, spinner_item, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, spinner_Item2, receiptForGuestExpenses,saldo,0,"");
                                         }
                                    }
                                    SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                                } else {
                                    // A non-zero ErrorCode shows the server's ErrorText, and no
                                    // dialog follows.
                                    Toast.makeText(OperationsActivity.this, ErrorText, Toast.LENGTH_SHORT).show();
                                    SelvoNorApplication.hideKeyBoard(view, getApplicationContext());
                                    SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                                }
                            } catch (Exception e) {
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                                e.printStackTrace();
                                Bundle params = new Bundle();
                                // Any parse or missing-field error is reported to analytics under
                                // "API_CONNECTION" with the exception text.
                                params.putString("FAIL", "" + e);
                                mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                            }
                        } else {
                            // A non-2xx HTTP status only hides the progress; the user gets no
                            // message.
                            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                        }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Network and conversion failures end here: they are logged and the progress
                    // is hidden, with no message to the user.
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                }
            });

        } catch (Exception e) {
            // This catches only errors thrown while building or enqueuing the call. Errors inside
            // the callbacks never reach it, because the callbacks run later.
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
            Bundle params = new Bundle();
            params.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
        }

    }

}
