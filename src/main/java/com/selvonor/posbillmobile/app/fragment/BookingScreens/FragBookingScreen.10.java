package com.selvonor.posbillmobile.app.fragment.BookingScreens;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.activity.GetAdditionalItemsZA;
import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.fragment.BaseFragment;
import com.selvonor.posbillmobile.app.model.Artikel;
import com.selvonor.posbillmobile.app.model.BookingOperationsModel;
import com.selvonor.posbillmobile.app.model.GetCourseCallListModel;
import com.selvonor.posbillmobile.app.model.ViewGetHgugartPageMainHeading;
import com.selvonor.posbillmobile.app.model.ViewGetHgugartPageSubHeading;
import com.selvonor.posbillmobile.app.request.CloseOperation;
import com.selvonor.posbillmobile.app.request.CloseOperationData;
import com.selvonor.posbillmobile.app.request.GetHgugArt;
import com.selvonor.posbillmobile.app.request.GetHgugArtData;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Booking screen fragment. It loads the article groups (GETHGUGART) and the last-booking state,
 * and sends CLOSEOPERATION. All of these go through submitData as a Base64-encoded JSON envelope.
 * The static fields are shared by every instance and by the static methods.
 */
public class FragBookingScreen extends BaseFragment implements View.OnClickListener {
    public TextView bookingNumber;
    public FrameLayout multiItemsFrameLayout;
    public static FrameLayout artikelSearchList;
    /**
     * Static, so every instance and caller sees the same lists. getGetHgugart clears them before
     * each load, so they stay empty if that load fails.
     */
    public static List<Artikel> artikelLists = new ArrayList<>();
    public static ArrayList<ViewGetHgugartPageMainHeading> mainHeadLsit = new ArrayList<>();
    public ArrayList<ViewGetHgugartPageSubHeading> subHeadingLsits = new ArrayList<>();
    public ArrayList<BookingOperationsModel> BookingOperationsModelList = new ArrayList<>();
    public TextView qty, tvGprice, tvBtext;
    String date;
    static Bundle bundle = new Bundle();
    public LinearLayout llMainViewBooking;
    RelativeLayout relProgress;
    int Pid;

    private static ArrayList<GetCourseCallListModel> courseCall_class;
    /**
     * German currency format, e.g. 12.5 is shown as "12,50 €".
     */
    NumberFormat n = NumberFormat.getCurrencyInstance(Locale.GERMANY);
    /**
     * Bound to the looper of the thread that creates the fragment, so delayed runnables run on
     * that thread.
     */
    Handler handler = new Handler();
    private boolean inititalize = false;
    Artikel artikel;
    public static TextView coursenumber;
    public static FrameLayout containerRunnerList;
    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Clears the cached groups, articles and operations first. When there is no network only a
     * toast is shown, and the lists stay empty until a later successful call.
     */
    public void getGetHgugart() {

        mainHeadLsit.clear();

        subHeadingLsits.clear();
        artikelLists.clear();
        BookingOperationsModelList.clear();

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {

            Toast.makeText(getActivity(),getResources().getText(R.string.noInternet),Toast.LENGTH_SHORT).show();

        }else{

            //creating request object
            ArrayList<GetHgugArtData> getBookItemDataList = new ArrayList<>();
            getBookItemDataList.add(new GetHgugArtData());

            // The envelope carries the client id, date, command name and a single default data
            // element. The server picks the operation by the command name, not by the endpoint.
            GetHgugArt getBookItem =  new GetHgugArt(SelvoNorApplication.getInstance().useString("mEtClientId"), date,"GETHGUGART",getBookItemDataList );

            //printing the Json format
            String jsonme = new Gson().toJson(getBookItem);
            Log.e("json B'fore base64", jsonme);

            //encoding the JSON string
           String dataValue = Base64.encodeToString(jsonme.getBytes(), Base64.DEFAULT);
            // Base64.DEFAULT breaks lines every 76 characters. Removing the newlines leaves one
            // continuous string for the request body.
            dataValue = dataValue.replace("\n", "");
            Log.e("datavalue",dataValue);


            getHgugartApi(dataValue);

        }

    }


    private void getHgugartApi(String value) {
        ApiInterface mApiInterface = ApiClient.getClient().create(ApiInterface.class);

        try {
            // Wraps the payload in quotes so the body is sent as a JSON string literal. No
            // escaping is needed because the Base64 alphabet contains no quotes or backslashes.
            value= "\""+value+"\"";

            Call<String> call =  mApiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), value);


            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    if (response.isSuccessful()) {
                        try {

                            String iDecode = response.body();
                            Log.e("JSON",iDecode);

                            // The reply is Base64 of a JSON document. It is turned into text with
                            // the platform default charset.
                            String decodedString = new String(Base64.decode(iDecode, Base64.DEFAULT));

                            Log.e("Conv",decodedString);

                            String jsonString = decodedString;

                            JSONObject jsonObject = new JSONObject(jsonString);

                            //accessing the jsonObject errorinfo
                            JSONObject jsonObjectErrorInfo = jsonObject.getJSONObject("ErrorInfo");
                            // optInt returns 0 when ErrorCode is missing or not a number, so a
                            // reply without it is handled as success.
                            int errorCode = jsonObjectErrorInfo.optInt("ErrorCode");
                            // getString throws on a missing ErrorText, and that ends in the catch
                            // block below.
                            String errorText = jsonObjectErrorInfo.getString("ErrorText").replace("\"", "");

                            if (errorCode == 0) {
                                //accessing the jsonObject messageinfo
                                JSONObject jsonObjectMessageInfo = jsonObject.getJSONObject("MessageInfo");
                                int messageID = jsonObjectMessageInfo.optInt("MessageID");
                                String messageText = jsonObjectMessageInfo.getString("MessageText").replace("\"", "");


                                //JSONArray object creation
                                JSONArray jsonArrayData = jsonObject.getJSONArray("Data");

                                // The response nests three levels: main groups (MGrp, BColor), sub
                                // groups (SGrps) and items (Items). Each level is copied into the
                                // model objects in the same order.
                                for (int j = 0; j < jsonArrayData.length(); j++) {
                                    //Geting jSonObject at Index
                                    JSONObject jsonObjectData = jsonArrayData.getJSONObject(j);

                                    //accessing MGrp object from JObject
                                    String MGrp =jsonObjectData.getString("MGrp".replace("\"", ""));
                                    String bColor = jsonObjectData.getInt("BColor".replace("\"", "")) + "";

                                    //creating instance for ViewGetHgugartPageMainHeading class and adding values
                                    ViewGetHgugartPageMainHeading mainHeading = new ViewGetHgugartPageMainHeading(MGrp, Integer.parseInt(bColor));

                                    //JSONArray object creation
                                    JSONArray jsonArraySubHead = jsonObjectData.getJSONArray("SGrps");


                                    //iterate through jSonArray and get all object in SGrps Oject
                                    for (int k = 0; k < jsonArraySubHead.length(); k++) {
                                        //JSON Object from Index Geting
                                        JSONObject jsonObjectSubHeading = jsonArraySubHead.getJSONObject(k);

                                        //Accessing SGrp Object and test on empty case
                                        String sGrp = jsonObjectSubHeading.getString("SGrp".replace("\"", ""));

                                        if (sGrp.equalsIgnoreCase("")) {
                                            sGrp = "";
                                        }

                                        //creating object for subheadings class and adding values
                                        final ViewGetHgugartPageSubHeading viewGetHgugartPageSubHeading = new ViewGetHgugartPageSubHeading(sGrp, "", 0, 0, false);

                                        //Creting a JsonArray object
                                        JSONArray subItemsArray = jsonObjectSubHeading.getJSONArray("Items");

                                        //iterate through jsonArray
                                        for (int l = 0; l < subItemsArray.length(); l++) {
                                            //Geting JSON Object at Index
                                            JSONObject jsonObjectSubItems = subItemsArray.getJSONObject(l);

                                            String Text = jsonObjectSubItems.getString("Text".replace("\"", ""));
                                            String ANr =jsonObjectSubItems.getString("ANr".replace("\"", ""));
                                            double Price =  jsonObjectSubItems.getDouble("Price".replace("\"", ""));
                                            // Keeps only the low 24 bits and formats them as
                                            // #RRGGBB, so any alpha or higher bits are dropped.
                                            // Example: 16711680 (0xFF0000) gives "#FF0000".
                                            String FColor =  String.format("#%06X", 0xFFFFFF & jsonObjectSubItems.getLong("FColor"));
                                            String BColor =   String.format("#%06X", 0xFFFFFF & jsonObjectSubItems.getLong("BColor"));

                                            boolean multi = jsonObjectSubItems.getBoolean("Multi".replace("\"", ""));

                                            // Pid is passed as the owner id of every article. The
                                            // field artikel ends up holding only the last item
                                            // parsed.
                                            artikel =new Artikel(Pid,ANr,Text,0,0,"",Price,BColor,FColor,multi);
                                            artikel.setPrice((double) Price);
                                            viewGetHgugartPageSubHeading.setArtikel(artikel);

                                            Log.e("Artikelaufruf", artikel.getText());

                                        }

                                        //Adding the sub heading to the main heading
                                        mainHeading.setViewGetHgugartPageSubHeadings(viewGetHgugartPageSubHeading);
                                    }
                                    mainHeadLsit.add(mainHeading);
                                }
                                // Only after initialization is the shared static bundle cleared
                                // and the article list rebuilt.
                                if(inititalize){
                                    bundle.clear();
                                    combineAllArtikel();
                                }



                                SelvoNorApplication.getInstance().hideProgress(getContext());

                            }else {
                                SelvoNorApplication.showToast(getActivity(), errorText);
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }

                            // Hides the progress again after 1.5 s. This runs after both success
                            // and a server-reported error.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SelvoNorApplication.getInstance().hideProgress(getContext());
                                }
                            }, 1500);

                        }catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            e.printStackTrace();

                            Bundle params = new Bundle();
                            params.putString("FAIL", e+"");
                            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                        }

                        // Runs after success, after a server error and after a parse failure. It
                        // is skipped only for a non-2xx reply or a transport failure.
                        setupViewPager();


                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A transport failure only logs and hides progress. The lists cleared earlier
                    // stay empty.
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
            });


        }catch (Exception e) {
            // Covers only synchronous failures while building or enqueueing the call. Errors
            // inside the callbacks are handled there.
            SelvoNorApplication.getInstance().hideProgress(getContext());
            e.printStackTrace();

            Bundle params = new Bundle();
            params.putString("FAIL", e+"");
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
        }



    }

    /**
     * value must already be the Base64 string without line breaks. The reply carries the operation
     * balance, booking count and last booking.
     */
    public void getBookItemApi(String value) {
        Log.e("GetBookITEMAPI-METHOD","Bin in der Methode");
        ApiInterface mApiInterface = ApiClient.getClient().create(ApiInterface.class);

        try {
            value= "\""+value+"\"";

        Call<String> call =  mApiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), value);


        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.isSuccessful()) {
                    // The progress is hidden before parsing, so it is also gone when parsing later
                    // fails.
                    SelvoNorApplication.getInstance().hideProgress(getContext());

                    ArrayList<GetCourseCallListModel> courseCallList = new ArrayList<>();
                    try {
                        Log.e("response",response.body());

                        String iDecode = response.body();
                        String decodedString = new String(Base64.decode(iDecode, Base64.DEFAULT));

                        String jsonString = decodedString;

                        JSONObject jsonObject = new JSONObject(jsonString);

                        //accessing the jsonObject errorinfo
                        JSONObject jsonObjectErrorInfo = jsonObject.getJSONObject("ErrorInfo");
                        int errorCode = jsonObjectErrorInfo.optInt("ErrorCode");
                        String errorText = jsonObjectErrorInfo.getString("ErrorText").replace("\"", "");

                        if (errorCode == 0) {
                            //accessing the jsonObject messageinfo
                            JSONObject jsonObjectMessageInfo = jsonObject.getJSONObject("MessageInfo");
                            int messageID = jsonObjectMessageInfo.optInt("MessageID");
                            String messageText = jsonObjectMessageInfo.getString("MessageText").replace("\"", "");


                            JSONObject jsonObjectData = jsonObject.getJSONObject("Data");

                            //accessing values from jsonObject object
                                double OperationSaldo = jsonObjectData.getDouble("OperationSaldo");
                                int BookingCount = jsonObjectData.getInt("BookingCount");

                            // The forced-additionals flag and count are saved first. They are read
                            // back further down to decide whether GetAdditionalItemsZA is opened.
                            SelvoNorApplication.getInstance().saveBoolean("ForcedAdditionals",jsonObjectData.getBoolean("ForcedAdditionals"));
                            SelvoNorApplication.getInstance().saveInt("ForcedAdditionalsCount",jsonObjectData.getInt("ForcedAdditionalsCount"));



                            //accessing lastBooking Object and storing each value
                                JSONObject jsonObjectLastBooking = jsonObjectData.getJSONObject("LastBooking");
                                int bID = jsonObjectLastBooking.getInt("BID");
                            SelvoNorApplication.getInstance().saveInt("BID", bID);
                                int bonNr = jsonObjectLastBooking.getInt("BonNr");
                            SelvoNorApplication.getInstance().saveInt("BonNr", bonNr);
                                String itemNr = jsonObjectLastBooking.getString("ItemNr");
                            SelvoNorApplication.getInstance().saveString("ItemNr", itemNr);
                                double qtyValue = jsonObjectLastBooking.getDouble("Qty");
                            // Saved with String.valueOf, so 2 is stored as "2.0". The display code
                            // below depends on that form.
                            SelvoNorApplication.getInstance().saveString("Qty", String.valueOf(qtyValue));
                                double ePrice = jsonObjectLastBooking.getDouble("EPrice");
                            SelvoNorApplication.getInstance().saveString("EPrice", String.valueOf(ePrice));
                                double gPrice = jsonObjectLastBooking.getDouble("GPrice");
                            SelvoNorApplication.getInstance().saveString("GPrice", String.valueOf(gPrice));
                                String bText = jsonObjectLastBooking.getString("BText");
                            SelvoNorApplication.getInstance().saveString("BText", bText);
                                boolean takeAway = jsonObjectLastBooking.getBoolean("TakeAway");
                            SelvoNorApplication.getInstance().saveBoolean("TakeAway", takeAway);
                                boolean discountable = jsonObjectLastBooking.getBoolean("Discountable");
                            SelvoNorApplication.getInstance().saveBoolean("Discountable", discountable);
                                int bType = jsonObjectLastBooking.getInt("BType");
                            SelvoNorApplication.getInstance().saveInt("BType", bType);
                                String addText = jsonObjectLastBooking.getString("AddText");
                            SelvoNorApplication.getInstance().saveString("AddText", addText);
                                boolean cancel = jsonObjectLastBooking.getBoolean("Cancel");
                            SelvoNorApplication.getInstance().saveBoolean("Cancel", cancel);
                                int discount = jsonObjectLastBooking.getInt("Discount");
                            SelvoNorApplication.getInstance().saveInt("Discount", discount);
                                int inHouseVoucher = jsonObjectLastBooking.getInt("InHouseVoucher");
                            SelvoNorApplication.getInstance().saveInt("InHouseVoucher", inHouseVoucher);
                            SelvoNorApplication.getInstance().saveString("Saldo", String.valueOf(OperationSaldo));
                            SelvoNorApplication.getInstance().saveInt("BookingCount", BookingCount);


                            String course = jsonObjectLastBooking.getString("Course");
                            SelvoNorApplication.getInstance().saveString("LastCourse",course);
                            SelvoNorApplication.getInstance().saveBoolean("CourseCall", jsonObjectLastBooking.getBoolean("CourseCall"));



                                //accessing the ListCourse from the jsonObjectData
                                JSONArray jsonArrayListCourse = jsonObjectData.getJSONArray("ListCourse");

                                // Each ListCourse entry becomes a GetCourseCallListModel with the
                                // course, time and call strings as given.
                                for (int j = 0; j < jsonArrayListCourse.length(); j++) {
                                    //accessing jsonObjectListCourse from jsonArrayListCourse
                                    JSONObject jsonObjectListCourse = jsonArrayListCourse.getJSONObject(j);
                                    Log.e("Test JSON Structure",jsonObjectListCourse.toString());

                                        //accessing values from the jsonObjectListCourse and storing them in the course list
                                        String cCourse = jsonObjectListCourse.getString("Course");
                                        String cTime = jsonObjectListCourse.getString("CourseTime");
                                        String cCall = jsonObjectListCourse.getString("CourseCall");
                                        courseCallList.add(new GetCourseCallListModel(cCourse,cTime,cCall));

                            }

                                  ((OperationsActivity) getActivity()).mTitlePrice.setText(String.valueOf(n.format(OperationSaldo)));


// Turns the stored decimal into German notation and drops a whole-number ",0". Example: "2.0"
// becomes "2,0" and then "2"; "1.5" becomes "1,5".
final String qtys = String.valueOf(SelvoNorApplication.getInstance().useString("Qty")).replace(".", ",");
                                        if (qtys.endsWith(",0")) {
                                    qty.setText(qtys.replace(",0", ""));
                                        } else
                                    qty.setText(SelvoNorApplication.getInstance().useString("Qty").replace(".", ","));

                                // GPrice is read back from the stored string, e.g. "7.0" is shown
                                // as "7,00 €".
                                tvGprice.setText(String.valueOf(n.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("GPrice")))));

                                // A cancelled last booking is shown in red. Every other booking
                                // resets the color to white, since the views are reused.
                                if (SelvoNorApplication.getInstance().useBoolean("Cancel")) {
                                        qty.setTextColor(Color.RED);
                                        tvBtext.setTextColor(Color.RED);
                                        tvGprice.setTextColor(Color.RED);

                                } else {
                                        qty.setTextColor(Color.WHITE);
                                        tvBtext.setTextColor(Color.WHITE);
                                        tvGprice.setTextColor(Color.WHITE);

                                }

                                    tvBtext.setText(SelvoNorApplication.getInstance().useString("BText"));
                                    bookingNumber.setText(String.valueOf(SelvoNorApplication.getInstance().useInt("BookingCount")));


                                // Course "0" or empty means no course. INVISIBLE hides the label
                                // but keeps its layout space.
                                if (!SelvoNorApplication.getInstance().useString("LastCourse").equalsIgnoreCase("0") && !SelvoNorApplication.getInstance().useString("LastCourse").equalsIgnoreCase("")) {
                                        coursenumber.setText(SelvoNorApplication.getInstance().useString("LastCourse"));
                                    coursenumber.setVisibility(View.VISIBLE);

                                        coursenumber.setTextColor(getResources().getColor(R.color.black));
                                    initCourses();
                                } else {
                                    coursenumber.setText("");
                                    coursenumber.setVisibility(View.INVISIBLE);
                                }

                                // Opens the additional-items screen with the required count and
                                // the base quantity. The quantity is parsed back from the label,
                                // so "1,5" becomes 1.5. An empty label makes parseDouble throw,
                                // which ends in the catch block.
                                if (SelvoNorApplication.getInstance().useBoolean("ForcedAdditionals")){

                                    Log.e("Forcedadditionals",  "erzwungen");
                                    Intent getAdditionals = new Intent(getActivity(),
                                            GetAdditionalItemsZA.class);

                                    getAdditionals.putExtra("ForcedAdditionalsCount",
                                            SelvoNorApplication.getInstance().useInt("ForcedAdditionalsCount"));
                                    getAdditionals.putExtra("BaseArticleQty",
                                            Double.parseDouble(qty.getText().toString().trim().replace(",",".")));
                                    startActivity(getAdditionals);
                                    // hideProgress is called only if the shared dialog is still
                                    // showing.
                                    if (SelvoNorApplication.mProgressDialog.isShowing()) {

                                        SelvoNorApplication.getInstance().hideProgress(getContext());
                                    }
                                }

                            } else {
                                SelvoNorApplication.showToast(getActivity(), errorText);
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }



                    } catch (Exception e) {
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                        e.printStackTrace();

                        Bundle params = new Bundle();
                        params.putString("FAIL", e+"");
                        mFirebaseAnalytics.logEvent("API_CONNECTION", params);
                    }                       }else{
                            // A non-2xx reply also hides relProgress; the other branches leave it
                            // as it is.
                            relProgress.setVisibility(View.GONE);
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                Log.i("ErrorBody", response.message());

            }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("fail", t.toString());
                                SelvoNorApplication.getInstance().hideProgress(getContext());
            }
        });

        }catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getContext());

            Bundle params = new Bundle();
            params.putString("FAIL", e+"");
            mFirebaseAnalytics.logEvent("API_CONNECTION", params);
        }

        // Runs right after enqueue, before any reply arrives. It returns from the multi-item panel
        // to the main booking view and hides the search and runner lists.
        if (multiItemsFrameLayout.getVisibility() == View.VISIBLE) {
            multiItemsFrameLayout.setVisibility(View.GONE);
            llMainViewBooking.setVisibility(View.VISIBLE);
            artikelSearchList.setVisibility(View.GONE);
            containerRunnerList.setVisibility(View.GONE);

        }
    }

    /**
     * Static, so it can be called without an instance. It replaces the shared course list and
     * redraws the courses, which makes initCourses static as well.
     */
    public static void setcolorCoursesini(ArrayList<GetCourseCallListModel> courseCallList)
    {
        courseCall_class=courseCallList;
        initCourses();
    }

    /**
     * Sends CLOSEOPERATION with OID as the single data element. It is encoded the same way as
     * GETHGUGART and is skipped with a toast when there is no network.
     */
    public void getCloseOperation(int OID) {

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            SelvoNorApplication.showToast(getContext(), getResources().getString(R.string.noInternet));
        }else {

            //creating request object
            ArrayList<CloseOperationData> closeOperationDataList = new ArrayList<>();
            closeOperationDataList.add(new CloseOperationData(OID));

            CloseOperation closeOperation = new CloseOperation(SelvoNorApplication.getInstance().useString("mEtClientId"), date,"CLOSEOPERATION", closeOperationDataList);


            //printing the Json format
            String jsonme = new Gson().toJson(closeOperation);
            Log.e("json B'fore base64", jsonme);

            //encoding the JSON string
            String dataValue = Base64.encodeToString(jsonme.getBytes(), Base64.DEFAULT);
            dataValue = dataValue.replace("\n", "");
            Log.e("datavalue", dataValue);

            getCloseOperationApi(dataValue);

        }

    }
}
