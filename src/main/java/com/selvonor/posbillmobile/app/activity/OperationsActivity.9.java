package com.selvonor.posbillmobile.app.activity;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.common.NetworkStateReceiver;
import com.selvonor.posbillmobile.app.fragment.FragOperations;
import com.selvonor.posbillmobile.app.model.BookingOperationsModel;
import com.selvonor.posbillmobile.app.request.CheckBill;
import com.selvonor.posbillmobile.app.request.CheckBillData;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class OperationsActivity extends AppCompatActivity implements View.OnClickListener,
        NetworkStateReceiver.NetworkStateReceiverListener {

    /**
     * Both collections are replaced by prepareListData and filled with header texts and their
     * child entries keyed by header text.
     */
    public static List<String> listDataHeader;
    public static HashMap<String, List<String>> listDataChild;
    final ArrayList<BookingOperationsModel> BookingOperationsModelList = new ArrayList<>();
    public static List<String> tablelist = new ArrayList<>();

    /**
     * These static fields hold the last CHECKBILL response values and outlive the activity
     * instance.
     */
    public static int PaymentType;
    public static float InvoiceAmount;
    public static String PaymentInfo;

    FirebaseAnalytics mFirebaseAnalytics;

    double ServiceChargeAmount;
    boolean InvoiceNegativ, ZeroPriceItems, ServiceCharge, ServiceChargeEnter;
    boolean ServiceChargeAccept = false;
    String date;


    /**
     * This builds the expandable menu: header texts in listDataHeader and, for each header, its
     * entries in listDataChild. It may also reset and rebuild the stored table plans.
     */
    public void prepareListData() {
        Log.e("prepareListData", "Hier bin ich in der Methode");
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        listDataHeader.add(getResources().getString(R.string.Rechnung));
        listDataHeader.add(getResources().getString(R.string.Vorgang));
        listDataHeader.add(getResources().getString(R.string.Kunden));
        listDataHeader.add(getResources().getString(R.string.Extras));
        listDataHeader.add(getResources().getString(R.string.Artikel));



                // tablelist is replaced on every call, so entries from an earlier call never carry
                // over.
                tablelist = new ArrayList<>();

            // The table-plan header is added only here, between Artikel and Einstellungen. That is
            // why header 5 is the table plan only when this condition holds.
            if (SelvoNorApplication.getInstance().useInt("TablePlanCount") > 0 && !SelvoNorApplication.getInstance().useBoolean("SnackModus")) {

                FragOperations.lasttable = "";

                listDataHeader.add(getResources().getString(R.string.Tableplan));
                tablelist.add(getResources().getString(R.string.Vorgangsansicht));

                try {
                    Log.e("Test der Hashcheck", "VorHashcheck 1");
                    if (MainActivity.isStartedFirstTime) {
                        Log.e("Test der Hashcheck", "VorHashcheck 2");

                        getCurrentTP_Hash();
                        FragOperations.readInTablePlans();

                        Log.e("Test der Hashcheck", "NachHashCheck");

                        Log.e("isStartedFirstTime", "succes");
                        Log.e("isStartedFirstTime", "Hallo zweiter Test");
                    }

                    ArrayList<String> dataNames = FragOperations.getTablePlanNames();
                    Log.e("datanames size", String.valueOf(dataNames.size()));
                    // The stored plans are rebuilt when none exist or their count differs from
                    // TablePlanCount. The plan files are deleted and tablelist is refilled with
                    // numbered placeholders. For example, a count of 3 gives Vorgangsansicht,
                    // Table1, Table2, Table3.
                    if (dataNames.size() == 0 || dataNames.size() != SelvoNorApplication.getInstance().useInt("TablePlanCount")) {
                        boolean success;

                        try {

                            // mkdir creates only the last folder level, so the files directory
                            // must already exist. The result is only logged, and deletion runs
                            // regardless.
                            File folder = new File("/data/data/com.selvonor.posbillmobile.app/files/tableplans");

                            success = true;
                            if (!folder.exists()) {
                                success = folder.mkdir();
                            }

                            if (success) {
                                Log.e("Folder create", "success");
                            } else {
                                Log.e("Folder create", "fail");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        Log.e("Delete File ", " vor Methode");

                        try {

                            Log.e("Test, ob in Methode", " in der Methode");

                            Log.e("Delete File ", " in Methode 1");

                            ArrayList<String> directoryCountFiles = FragOperations.readIn();

                            // Every file name returned by readIn is removed from the tableplans
                            // folder before the placeholders are built.
                            for(int i=0;i<directoryCountFiles.size();i++)
                            { Log.e("Delete File ", " in Methode");
                                File file = new File("/data/data/com.selvonor.posbillmobile.app/files/tableplans/" + directoryCountFiles.get(i));

                                if (file.exists()) {
                                    Log.e("Delete File ", String.valueOf(file.getCanonicalFile().delete()));
                                    if (file.delete()) {
                                        Log.e("file Deleted", directoryCountFiles.get(i));
                                    } else {
                                        Log.e("file not Deleted", directoryCountFiles.get(i));
                                    }
                                }
                            }



                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("Delete File ", " in catch");
                        }



                        tablelist.clear();
                        tablelist.add(getResources().getString(R.string.Vorgangsansicht));
                        for (int i = 0; i < SelvoNorApplication.getInstance().useInt("TablePlanCount"); i++) {
                            tablelist.add(getResources().getString(R.string.Table) + (i + 1));
                        }
                    }
                    // Each stored name is expected as "display~rest", and only the part before "~"
                    // is listed. Names of length one or less are skipped. These entries are
                    // appended after any placeholders added above.
                    if (dataNames.size() > 0) {
                        for (int i = 0; i < dataNames.size(); i++) {
                            int spot = dataNames.get(i).indexOf("~");
                            if (dataNames.get(i).length() > 1)
                                tablelist.add(dataNames.get(i).substring(0, spot));

                            Log.e("Tablelistsize", tablelist.size() + "");
                        }
                        // The plan whose display name equals CurrentTablePlan is shown. The list
                        // view is used only when the last name is reached without any earlier
                        // match.
                        boolean tableFound = false;
                        try {
                            for (int i = 0; i < dataNames.size(); i++) {
                                int spot = dataNames.get(i).indexOf("~");
                                Log.e("For Schleifen Test", dataNames.get(i).substring(0, spot) + "   " + SelvoNorApplication.getInstance().useString("CurrentTablePlan"));
                                if (dataNames.get(i).substring(0, spot).equals(SelvoNorApplication.getInstance().useString("CurrentTablePlan"))) {
                                    FragOperations.setTableplanVisible();
                                    FragOperations.setBackground(dataNames.get(i));
                                    FragOperations.addTextViewsForPositions();
                                    tableFound = true;
                                } else {
                                    if (!tableFound) {
                                        if (i + 1 == dataNames.size())
                                            FragOperations.setListViewVisible();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The flag is cleared here, so the hash check and plan read-in above run only
                    // once per time the flag is set.
                    if (MainActivity.isStartedFirstTime) {
                        MainActivity.isStartedFirstTime = false;
                        Log.e("isStartedFirstTime", "succes");


                        for (int i = 0; i < tablelist.size(); i++) {
                            Log.e("isStartedFirstTime", "Schleife");
                            if (SelvoNorApplication.getInstance().useString("TablePlanName").equalsIgnoreCase(tablelist.get(i))) {
                                Log.e("isStartedFirstTime", "Schleife+if");
                                FragOperations.setFirstTimeTablePlan();
                            }
                        }
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                    for (int i = 0; i < SelvoNorApplication.getInstance().useInt("TablePlanCount"); i++) {
                        tablelist.add(getResources().getString(R.string.Table) + String.valueOf(i));
                    }
                }
            }
            listDataHeader.add(getResources().getString(R.string.Einstellungen));
            listDataHeader.add(getResources().getString(R.string.Abmelden));

        List<String> Rechnung;
        List<String> Vorgang;
        List<String> Extras;
        List<String> Kunden;
        List<String> Artikel;

        Rechnung = new ArrayList<>();

        // Adding child data; empty instant payment methods are marked "ignore"
        if (SelvoNorApplication.getInstance().useString("InstantPaymentMethod1").equalsIgnoreCase("")
                || SelvoNorApplication.getInstance().useString("InstantPaymentMethod1").equalsIgnoreCase(" ")) {
            Rechnung.add("ignore");
            Log.e("Menu Pay", SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"));
        }
        else {
            Rechnung.add(SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"));
            Log.e("Menu Pay", SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"));
        }
        if (SelvoNorApplication.getInstance().useString("InstantPaymentMethod2").equalsIgnoreCase("")
                || SelvoNorApplication.getInstance().useString("InstantPaymentMethod2").equalsIgnoreCase(" ")) {
            Rechnung.add("ignore");
        }
        else {
            Rechnung.add(SelvoNorApplication.getInstance().useString("InstantPaymentMethod2"));
        }
        if (SelvoNorApplication.getInstance().useString("InstantPaymentMethod3").equalsIgnoreCase("")
                || SelvoNorApplication.getInstance().useString("InstantPaymentMethod3").equalsIgnoreCase(" ")) {
            Rechnung.add("ignore");
        }
        else {
            Rechnung.add(SelvoNorApplication.getInstance().useString("InstantPaymentMethod3"));
        }
        Rechnung.add(getResources().getString(R.string.Rechnungskopiedrucken));
        Rechnung.add(getResources().getString(R.string.LetzteRechnungdrucken));


        Vorgang = new ArrayList<>();
        // Adding child data
        Vorgang.add(getResources().getString(R.string.RabattfürVorgangvergeben));
        Vorgang.add(getResources().getString(R.string.VorgangalsHausbonbuchen));
        Vorgang.add(getResources().getString(R.string.AktivePreislisteändern));
        Vorgang.add(getResources().getString(R.string.VorgangaufAußerHaussetzen));
        // Vorgangswechsel appears only outside SnackModus, so the positions of the entries after
        // it shift by one between modes.
        if(!SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
            Vorgang.add(getResources().getString(R.string.Vorgangswechsel));
        }
        Vorgang.add(getResources().getString(R.string.Gangakt));
        Vorgang.add(getResources().getString(R.string.GangAbruf));


        Kunden = new ArrayList<>();
        Kunden.add(getResources().getString(R.string.Kundenzuordnung));
        Kunden.add(getResources().getString(R.string.NeueAdresseerfassen));
        Kunden.add(getResources().getString(R.string.Kundenkartescannen));

        Extras = new ArrayList<>();
        Extras.add(getResources().getString(R.string.Tipbuchen));
        Extras.add(getResources().getString(R.string.Gutscheineinlösen));
        Extras.add(getResources().getString(R.string.Pfandbuchen));

        Artikel = new ArrayList<>();
        Artikel.add(getResources().getString(R.string.Artikelsuche));
        Artikel.add(getResources().getString(R.string.Artikelscannen));


        // Header, Child data
        listDataChild.put(listDataHeader.get(0), Rechnung);
        listDataChild.put(listDataHeader.get(1), Vorgang);
        listDataChild.put(listDataHeader.get(2), Kunden);
        listDataChild.put(listDataHeader.get(3), Extras);
        listDataChild.put(listDataHeader.get(4), Artikel);
        // Header positions depend on the same condition as the table-plan block above. With table
        // plans the order is 0-4 fixed menus, 5 table plan, 6 Einstellungen, 7 Abmelden; without
        // them 5 is Einstellungen and 6 is Abmelden. Changing either condition alone maps children
        // to the wrong headers.
        if (SelvoNorApplication.getInstance().useInt("TablePlanCount") > 0 && !SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
            listDataChild.put(listDataHeader.get(7), new ArrayList<String>());
            listDataChild.put(listDataHeader.get(5), tablelist);
            listDataChild.put(listDataHeader.get(6), new ArrayList<String>());
        } else {
            listDataChild.put(listDataHeader.get(5), new ArrayList<String>());
            listDataChild.put(listDataHeader.get(6), new ArrayList<String>());
        }

    }



    private void checkHash() {
        FragOperations fragOperation = new FragOperations();
        fragOperation.ceckhash();
    }

    /**
     * This sends a CHECKBILL request for the given PID and payment method, extended with the
     * workstation name and current PaymentType.
     */
    public void GetCheckBillPayment(final int PID, final String PaymentMethod, String Checkbill, final View view, final double saldo) {

        ArrayList<CheckBillData> data = new ArrayList<>();

        // When no network is available, no request is made; the keyboard is hidden and a toast is
        // shown.
        if (NetworkUtils.isNetworkAvailable(OperationsActivity.this)) {
            // The progress dialog opened here is closed in the callback paths of
            // SplitCheckBillApiPayment.
            SelvoNorApplication.getInstance().showProgress(OperationsActivity.this, "", getResources().getString(R.string.loading));

            data.add(new CheckBillData(PID, PaymentMethod));

            CheckBill CloseData = new CheckBill(SelvoNorApplication.getInstance().useString("mEtClientId"), Checkbill,
                    "CHECKBILL", data);

            Gson getson = new Gson();
            String gsonCloseBill = getson.toJson(CloseData);

            Log.e("json B'fore base64", gsonCloseBill);

            // Base64.DEFAULT inserts line breaks, which are stripped so the value is a single
            // line.
            String gsonValue = Base64.encodeToString(gsonCloseBill.getBytes(), Base64.DEFAULT);
            String finalValue = gsonValue.replace("\n", "");

            // Add workstation and payment type to the first data entry
            Log.e("datavalue", finalValue);
            // The encoded request is decoded again so that Workstation and PaymentType can be
            // added to the first Data entry, then re-encoded without line breaks. If the JSON
            // cannot be parsed, the value without these two fields is sent.
            JSONObject jsonFile = null;
            try {
                jsonFile = new JSONObject(new String(Base64.decode(finalValue, Base64.DEFAULT)));
                JSONArray portions = jsonFile.getJSONArray("Data");
                JSONObject test = portions.getJSONObject(0);

                test.put("Workstation", MainActivity.workStationName);
                test.put("PaymentType", PaymentType);
                finalValue = Base64.encodeToString(jsonFile.toString().getBytes(), Base64.DEFAULT);
                finalValue = finalValue.replace("\n", "");

            } catch (JSONException e) {
                Log.e("devuser", "i'm to stupid to add new things to an existing json therefore i need to throm some error...");
            }

            SplitCheckBillApiPayment(PID, finalValue, view, PaymentMethod, saldo);

        } else {
            SelvoNorApplication.hideKeyBoard(view, getApplicationContext());
            SelvoNorApplication.showToast(OperationsActivity.this,
                    getResources().getString(R.string.noInternet));
        }

    }

    /**
     * This submits the encoded request and, on success, decides from the response flags which
     * dialog or action follows.
     */
    public void SplitCheckBillApiPayment(final int PID, final String StringToBase64, final View view, final String PaymentMethod, final double saldo){

        // Single-element arrays let the anonymous callback below write these values. Captured
        // locals must be effectively final.
        final boolean[] checklast = {false};
        final boolean[] eBon = {false};
        final boolean[] emailabfrage = {false};
        final boolean[] auswahlEbon = {false};
        final String[] emailknown = {""};



        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        try {
            // The Base64 text is wrapped in quotes, so the body is sent as a JSON string literal.
            String payload = "\"" + StringToBase64 + "\"";

            Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"),
                    payload);
            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String decode = response.body();
                            // The response body is Base64-encoded JSON containing an ErrorInfo
                            // object. ErrorCode 0 means success, and any other code shows
                            // ErrorText as a toast.
                            decode = new String(Base64.decode(decode, Base64.DEFAULT));

                            JSONObject jObjInner = new JSONObject(decode);

                            JSONObject jObjInnerInner = jObjInner
                                    .getJSONObject("ErrorInfo");

                            int errorCode = jObjInnerInner.optInt("ErrorCode");
                            String errorText = jObjInnerInner.getString("ErrorText");
                            errorText = errorText.replace("\"","");

                            // Only on success is Data read. A missing required key throws and ends
                            // in the catch below.
                            if (errorCode == 0) {



                                JSONObject jsonObject = jObjInner.getJSONObject("Data");
                                ZeroPriceItems = jsonObject.getBoolean(("ZeroPriceItems".replace("\"", "")));
                                ServiceCharge = jsonObject.getBoolean("ServiceCharge".replace("\"", ""));
                                ServiceChargeEnter = jsonObject.getBoolean("ServiceChargeEnter".replace("\"", ""));
                                ServiceChargeAmount = jsonObject.getDouble("ServiceChargeAmount".replace("\"", ""));
                                InvoiceNegativ = jsonObject.getBoolean("InvoiceNegativ".replace("\"", ""));
                                // These fields are optional in the response. They are read in this
                                // order, so if InvoiceAmount is missing the following two are not
                                // read either. The static fields then keep the values from an
                                // earlier response.
                                try {
                                    InvoiceAmount = (float) jsonObject.getDouble("InvoiceAmount".replace("\"", ""));
                                    PaymentType = jsonObject.getInt("PaymentType".replace("\"", ""));
                                    PaymentInfo = jsonObject.getString("PaymentInfo".replace("\"", ""));
                                }catch (JSONException e){
                                    Log.e("versionerror", "old version, value missing");
                                }
                                Log.i("PaymentInfo",String.valueOf(PaymentInfo));
                                Log.i("InvoiceAmount",String.valueOf(InvoiceAmount));


                                // e-bon and e-mail fields are optional; missing ones keep their defaults
                                try {
                                    eBon[0] = jsonObject.getBoolean("EBonDefault".replace("\"", ""));
                                    auswahlEbon[0] = jsonObject.getBoolean("Auswahl".replace("\"", ""));
                                    emailabfrage[0] = jsonObject.getBoolean("EMailAbfrage".replace("\"", ""));
                                    try{
                                        emailknown[0] = jsonObject.getString("EMailadresse".replace("\"", ""));
                                    }catch (Exception e){
                                    }

                                }catch (JSONException e){
                                }



                                // An empty BookingsNull lets the payment continue. Otherwise only
                                // its first entry is read per response and handed to addPrice, and
                                // checklast stays false.
                                JSONArray jsobookings = jsonObject.getJSONArray("BookingsNull");

                                if(jsobookings.length()==0){
                                    checklast[0] =true;
                                }else {

                                    JSONObject jsonTable = jsobookings.getJSONObject(0);


                                    BookingOperationsModel BookingOperations = new BookingOperationsModel();

                                    BookingOperations.setBType(jsonTable.getInt("BType".replace("", "")));
                                    BookingOperations.setBID(jsonTable.getInt("BID".replace("", "")));
                                    BookingOperations.setDiscount(jsonTable.getInt("Discount".replace("", "")));
                                    BookingOperations.setInHouseVoucher(jsonTable.getInt("InHouseVoucher".replace("", "")));
                                    BookingOperations.setBonNr(jsonTable.getInt("BonNr".replace("", "")));
                                    BookingOperations.setItemNr(jsonTable.getString("ItemNr".replace("", "")));
                                    double mQty = jsonTable.getDouble("Qty".replace("", ""));
                                    BookingOperations.setQty(mQty);
                                    double mEprice = jsonTable.getDouble("EPrice".replace("", ""));
                                    BookingOperations.setEPrice(mEprice);
                                    double mGprice= jsonTable.getDouble("GPrice".replace("", ""));
                                    BookingOperations.setGPrice(mGprice);
                                    String mBText=jsonTable.getString("BText".replace("", ""));
                                    BookingOperations.setBText(mBText);
                                    BookingOperations.setAddText(jsonTable.getString("AddText".replace("", "")));
                                    BookingOperations.setTakeAway(jsonTable.getBoolean("TakeAway".replace("", "")));
                                    BookingOperations.setDiscountable(jsonTable.getBoolean("Discountable".replace("", "")));
                                    BookingOperations.setCancel(jsonTable.getBoolean("Cancel".replace("", "")));
                                    BookingOperations.setAdditionalItem(jsonTable.getBoolean("AdditionalItem".replace("", "")));
                                    BookingOperations.setCourse(jsonTable.getString("Course".replace("", "")));
                                    BookingOperations.setCourseCall(jsonTable.getBoolean("CourseCall".replace("", "")));

                                    BookingOperationsModelList.add(BookingOperations);
                                    addPrice(BookingOperations.getQty(), BookingOperationsModelList.indexOf(BookingOperations), R.style.DialogTheme, OperationsActivity.this, 0, StringToBase64, BookingOperations.getBText(), PID, view, saldo, false, PaymentMethod);

                                }
                                // The outcomes are checked in priority order: zero-price items
                                // block payment, then service charge, then negative invoice, then
                                // bon selection. Bon selection and bill creation happen only when
                                // BookingsNull was empty.
                                if(ZeroPriceItems){
                                    SelvoNorApplication.showToast(OperationsActivity.this, "Nullpreisartikel vorhanden");
                                }else   {
                                    if(ServiceCharge){
                                        showDialogServiceChargePayment(PID,R.style.DialogTheme, OperationsActivity.this, PaymentMethod, saldo);
                                    }else{
                                        if(InvoiceNegativ){
                                            showDialogNegativeInvoicePayment(PID,R.style.DialogTheme, OperationsActivity.this, PaymentMethod, saldo);
                                        }else {
                                            if (checklast[0]) {
                                                // The mode passed to the dialog is 3 when both e-bon
                                                // and e-mail query apply, 1 for e-bon only and 2 for
                                                // e-mail only. With neither, the bill is created
                                                // directly without a dialog.
                                                if (eBon[0] && emailabfrage[0]) {
                                                    showdialogBonSelection(PID, R.style.DialogTheme, OperationsActivity.this, saldo,3,"","",emailknown[0], PaymentMethod);
                                                }else {
                                                    if (eBon[0]) {
                                                        showdialogBonSelection(PID, R.style.DialogTheme, OperationsActivity.this, saldo, 1,"","",emailknown[0], PaymentMethod);
                                                    }
                                                    if (emailabfrage[0]) {
                                                        showdialogBonSelection(PID, R.style.DialogTheme, OperationsActivity.this, saldo,2,"","",emailknown[0], PaymentMethod);
                                                    }
                                                    if (!eBon[0] && !emailabfrage[0]) {
                                                        CreateBill(PID, PaymentMethod, ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, saldo, "", 0);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);

                            }else {
                                Toast.makeText(OperationsActivity.this, errorText, Toast.LENGTH_SHORT).show();
                                SelvoNorApplication.hideKeyBoard(view, getApplicationContext());
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            }
                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                            e.printStackTrace();
                            Bundle params = new Bundle();
                            params.putString("FAIL", "" +e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                }

            });


        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
            Bundle params = new Bundle();
            params.putString("FAIL", "" +e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
        }
    }

}
