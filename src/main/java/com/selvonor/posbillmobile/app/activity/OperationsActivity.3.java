package com.selvonor.posbillmobile.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.common.NetworkStateReceiver;
import com.selvonor.posbillmobile.app.fragment.BookingScreens.FragBookingScreen;
import com.selvonor.posbillmobile.app.model.GetCourseCallListModel;
import com.selvonor.posbillmobile.app.model.GetPriceListModel;
import com.selvonor.posbillmobile.app.request.GetCourseCall;
import com.selvonor.posbillmobile.app.request.GetCourseCallData;
import com.selvonor.posbillmobile.app.request.GetHgugArt;
import com.selvonor.posbillmobile.app.request.GetHgugArtData;
import com.selvonor.posbillmobile.app.request.GetPriceLists;
import com.selvonor.posbillmobile.app.request.GetPriceListsData;
import com.selvonor.posbillmobile.app.request.PrintLastBill;
import com.selvonor.posbillmobile.app.request.PrintLastBillData;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OperationsActivity extends AppCompatActivity implements View.OnClickListener,
        NetworkStateReceiver.NetworkStateReceiverListener {

    String date;
    FirebaseAnalytics mFirebaseAnalytics;

    public ImageView mIvHome;
    public boolean mAlreadyLogin = false;

    // Sends the take away request and toggles the home button on success
    private void SetTakeAwayApi(String encoded) {
        // A new ApiInterface proxy is created per request from the shared client.
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            // The endpoint takes the payload as a JSON string literal, so the Base64 text is
            // wrapped in double quotes. The Base64 alphabet has no quote or backslash, so no
            // escaping is needed.
            encoded = "\""+ encoded + "\"";
            // The client id is sent both as a call argument and inside the encoded payload.
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), encoded);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String getEncyclopedia = response.body();
                            byte[] data = Base64.decode(getEncyclopedia, Base64.DEFAULT);
                            String text = new String(data);
                            JSONObject getSetTakeAwayValue = new JSONObject(text);
                            Log.e("getSetTakeAwayValue", String.valueOf(getSetTakeAwayValue));
                            JSONObject ErrorInfo = getSetTakeAwayValue.getJSONObject("ErrorInfo");
                            // optInt yields 0 when ErrorCode is missing or not numeric, so a reply
                            // without a code counts as success here and in the other handlers.
                            int ErrorCode = ErrorInfo.optInt("ErrorCode");
                            // getString throws when ErrorText is absent, so even a reply with
                            // ErrorCode 0 then lands in the catch block and the home button is not
                            // toggled.
                            String ErrorText = ErrorInfo.getString("ErrorText").replace("\"", "");

                            if (ErrorCode == 0) {
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                                // Each successful reply flips the home button, so two successful
                                // calls in a row leave it as it was.
                                if (mIvHome.getVisibility() == View.GONE) {
                                    mIvHome.setVisibility(View.VISIBLE);
                                } else {
                                    mIvHome.setVisibility(View.GONE);
                                }
                            } else {
                                SelvoNorApplication.showToast(getApplicationContext(), ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            Bundle bundle = new Bundle();
                            // Concatenating with an empty string stores the exception's toString,
                            // class name and message, in the analytics event.
                            bundle.putString("FAIL", e + "");
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);

                        }
                    } else {
                        // For HTTP errors only the status message is logged, and the body is not
                        // read.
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
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", e + "");
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);

        }
    }

    // Call GETCOURSE list api
    public void getCourses(int mPlanId) {

        if (NetworkUtils.isNetworkAvailable(OperationsActivity.this)) {
            // Progress is shown before the request, and every callback path, success, server
            // error, HTTP error or failure, hides it again.
            SelvoNorApplication.getInstance().showProgress(OperationsActivity.this, "", getResources().getString(R.string.loading));
            ArrayList<GetCourseCallData> courseCallData = new ArrayList<>();
            courseCallData.add(new GetCourseCallData(mPlanId));

            // The request carries a single data element with the plan id. The server id is read
            // from stored prefs, and date is sent unchanged.
            GetCourseCall model = new GetCourseCall(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETCOURSECALL", courseCallData);
            Gson gson = new Gson();
            String jsonString = gson.toJson(model);
            Log.e("json B'fore base64", jsonString);
            // getBytes() and the matching new String(data) on replies use the platform default
            // charset, which is UTF-8 on Android.
            byte[] data = jsonString.getBytes();
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
            // Base64.DEFAULT breaks lines every 76 characters and ends with a newline. A 100-byte
            // JSON gives 136 characters, sent as 76 + 60 with breaks, so the newlines are stripped
            // to send one unbroken token.
            base64 = base64.replace("\n", "");
            Log.e("COURSES SELECTION", "Hier ist die Course Selection");
            Log.e("datavalue", base64);
            getCoursesApi(mPlanId, base64);
        } else {
            SelvoNorApplication.showToast(OperationsActivity.this, getResources().getString(R.string.noInternet));
        }
    }

    // GET COURSE List api call here
    private void getCoursesApi(int mPId, String encoded) {

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            encoded = "\"" + encoded + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), encoded);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {

                        ArrayList<GetCourseCallListModel> mCoursesList = new ArrayList<>();

                        try {
                            Log.e("response", response.body());
                            String getEncyclopedia = response.body();
                            byte[] data = Base64.decode(getEncyclopedia, Base64.DEFAULT);
                            String text = new String(data);
                            JSONObject getDatavalue = new JSONObject(text);
                            Log.e("getDatavalue", String.valueOf(getDatavalue));
                            JSONObject ErrorInfo = getDatavalue.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfo.optInt("ErrorCode");
                            String ErrorText = ErrorInfo.getString("ErrorText").replace("\"", "");
                            if (ErrorCode == 0) {
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                                // Here Data is an object holding listCourse. In the price list
                                // reply, Data is an array, so the two parsers are not
                                // interchangeable.
                                JSONObject Data = getDatavalue.getJSONObject("Data");
                                JSONArray listCourse = Data.getJSONArray("listCourse");

                                // An empty listCourse still reaches setcolorCoursesini, as an
                                // empty list.
                                for (int i = 0; i < listCourse.length(); i++) {
                                    JSONObject mCObj = listCourse.getJSONObject(i);
                                    Log.e("Courses_List", mCObj.toString());
                                    String CourseName = mCObj.getString("Course");
                                    String CourseTime = mCObj.getString("CourseTime");
                                    String CourseCall = mCObj.getString("CourseCall");

                                    mCoursesList.add(new GetCourseCallListModel(CourseName, CourseTime, CourseCall));

                                }
                                // Logging only, with one line per course showing its CourseCall
                                // value.
                                for (int i = 0; i < mCoursesList.size(); i++) {
                                    Log.e("Gang " + i + " wurde abgerufen: ",
                                            mCoursesList.get(i).getCourseCall()
                                    );
                                }
                                // Static entry point into the booking fragment. The parsed list is
                                // handed over whole, after all entries parsed, so a malformed
                                // entry means nothing is passed.
                                FragBookingScreen.setcolorCoursesini(mCoursesList);

                            } else {
                                SelvoNorApplication.showToast(getApplicationContext(), ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", e + "");
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);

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
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", e + "");
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);

        }
    }

    // PRICE Select Api Call
    private void GetPriceLists(int PID) {
        if (NetworkUtils.isNetworkAvailable(OperationsActivity.this)) {
            SelvoNorApplication.getInstance().showProgress(OperationsActivity.this, "", getResources().getString(R.string.loading));
            ArrayList<GetPriceListsData> getPriceListsData = new ArrayList<>();
            // The request carries one empty data element. The price lists are not filtered by PID
            // on the request side.
            getPriceListsData.add(new GetPriceListsData());

            GetPriceLists model = new GetPriceLists(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETPRICELISTS", getPriceListsData);
            Gson gson = new Gson();
            String jsonString = gson.toJson(model);
            Log.e("json B'fore base64", jsonString);
            byte[] data = jsonString.getBytes();
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
            base64 = base64.replace("\n", "");
            Log.e("datavalue", base64);
            GetPriceListsApi(PID, base64);
        } else {
            SelvoNorApplication.showToast(OperationsActivity.this, getResources().getString(R.string.noInternet));
        }
    }

    // Get Price List Api call api
    private void GetPriceListsApi(int PID, String encoded) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        try {
            encoded = "\"" + encoded + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), encoded);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        ArrayList<GetPriceListModel> getPriceListModel = new ArrayList<>();
                        try {
                            Log.e("response", response.body());
                            String getEncyclopedia = response.body();
                            byte[] data = Base64.decode(getEncyclopedia, Base64.DEFAULT);
                            String text = new String(data);
                            JSONObject getDatavalue = new JSONObject(text);
                            Log.e("getDatavalue", String.valueOf(getDatavalue));
                            JSONObject ErrorInfo = getDatavalue.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfo.optInt("ErrorCode");
                            String ErrorText = ErrorInfo.getString("ErrorText").replace("\"", "");
                            if (ErrorCode == 0) {
                                // Progress is hidden before parsing. If parsing then fails, the
                                // catch hides it again, which callers must tolerate.
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                                // Each element must carry PricelistID and Pricelist, or the whole
                                // list is dropped via the catch.
                                JSONArray Data = getDatavalue.getJSONArray("Data");

                                for (int i = 0; i < Data.length(); i++) {
                                    JSONObject mCObj = Data.getJSONObject(i);
                                    String PricelistID = mCObj.getString("PricelistID");
                                    String Pricelist = mCObj.getString("Pricelist");

                                    getPriceListModel.add(new GetPriceListModel(PricelistID, Pricelist
                                    ));

                                }
                                // The fragment in oprFrameLayout must be a FragBookingScreen. A
                                // different fragment or none throws inside the try and only gets
                                // logged to analytics.
                                FragBookingScreen fragment = (FragBookingScreen) getSupportFragmentManager()
                                        .findFragmentById(R.id.oprFrameLayout);

                                // PID is not sent to the server. It is only passed through so the
                                // dialog knows which entry it serves.
                                fragment.showPriceListDialog(PID, R.style.DialogTheme, getPriceListModel);
                            } else {
                                SelvoNorApplication.showToast(getApplicationContext(), ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", e + "");
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);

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
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", e + "");
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);

        }
    }

    /**
     * Can be called from any thread, since the work is reposted to the UI thread first.
     */
    public void runBackThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Handler is created inside runOnUiThread, so it binds to the main looper and
                // the request starts 100 ms later on the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getGetHgugart();
                    }
                }, 100);
            }
        });
    }

    //Get Get HGU GArt
    public void getGetHgugart() {
        // Unlike the other requests, this one shows no progress dialog, and a missing network
        // gives a plain Toast.
        if (NetworkUtils.isNetworkAvailable(OperationsActivity.this)) {

            ArrayList<GetHgugArtData> getHgugArtData = new ArrayList<>();
            getHgugArtData.add(new GetHgugArtData());

            GetHgugArt model = new GetHgugArt(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETHGUGART", getHgugArtData);
            Gson gson = new Gson();
            String jsonString = gson.toJson(model);
            Log.e("json B'fore base64", jsonString);
            byte[] data = jsonString.getBytes();
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
            base64 = base64.replace("\n", "");
            Log.e("datavalue", base64);
            getHgugartApi(base64);
        } else {
            // Uses getText rather than getString, so any styling in the resource is kept in the
            // toast.
            Toast.makeText(this, getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }
    }

    // Get Get HGU GART
    private void getHgugartApi(String encoded) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        try {
            encoded = "\"" + encoded + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), encoded);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A non-successful HTTP reply is ignored here, leaving the previously stored
                    // data in place.
                    if (response.isSuccessful()) {

                        try {
                            Log.e("response", response.body());
                            String getEncyclopedia = response.body();
                            byte[] data = Base64.decode(getEncyclopedia, Base64.DEFAULT);
                            String text = new String(data);

                            // The decoded text is stored as is, without checking ErrorInfo.
                            // Readers of GetHgugartApi must handle an error reply. ChangePrice
                            // flags that fresh data arrived.
                            SelvoNorApplication.getInstance().saveBoolean("ChangePrice", true);
                            SelvoNorApplication.getInstance().saveString("GetHgugartApi", text);


                        } catch (Exception e) {
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", e + "");
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);

                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    // Uses the activity as context, unlike the other handlers, which use the
                    // application context.
                    SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this);
                }
            });

        } catch (Exception e) {
            SelvoNorApplication.getInstance().hideProgress(this);
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", e + "");
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);

        }
    }

    private void PrintLastBill() {
        if (NetworkUtils.isNetworkAvailable(OperationsActivity.this)) {
            SelvoNorApplication.getInstance().showProgress(OperationsActivity.this, "", getResources().getString(R.string.loading));

            ArrayList<PrintLastBillData> getPrintLastBillData = new ArrayList<>();
            // The print request carries a single empty data element. Only the command name and
            // client id select the action.
            getPrintLastBillData.add(new PrintLastBillData());

            PrintLastBill model = new PrintLastBill(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "PRINTLASTBILL", getPrintLastBillData);
            Gson gson = new Gson();
            String jsonString = gson.toJson(model);
            Log.e("json B'fore base64", jsonString);
            byte[] data = jsonString.getBytes();
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
            base64 = base64.replace("\n", "");
            Log.e("datavalue", base64);
            PrintLastBillApi(base64);
        } else {
            SelvoNorApplication.showToast(OperationsActivity.this, getResources().getString(R.string.noInternet));
        }
    }

    // Print Last Bill Api Call
    private void PrintLastBillApi(String encoded) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            encoded = "\"" + encoded + "\"";
            Call<String> call = apiInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), encoded);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {

                        try {
                            Log.e("response", response.body());
                            String getEncyclopedia = response.body();
                            byte[] data = Base64.decode(getEncyclopedia, Base64.DEFAULT);
                            String text = new String(data);

                            JSONObject getDatavalue = new JSONObject(text);
                            // Only ErrorInfo is read. Any data in the print reply is ignored and
                            // success is shown as a fixed toast.
                            JSONObject ErrorInfo = getDatavalue.getJSONObject("ErrorInfo");
                            int ErrorCode = ErrorInfo.optInt("ErrorCode");
                            String ErrorText = ErrorInfo.getString("ErrorText").replace("\"", "");
                            if (ErrorCode == 0) {
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                                SelvoNorApplication.showToast(getApplicationContext(), "Success");

                            } else {
                                SelvoNorApplication.showToast(getApplicationContext(), ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", e + "");
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);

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
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", e + "");
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);

        }
    }

    // Opens the settings or logs out / closes the operation, depending on the menu position
    public void checkApiCallForGroup(int position, String mId, int mFromPrice) {
        // The menu layout differs by caller. With mFromPrice 0 and table plans in use outside
        // SnackModus, settings sits at 6 and logout at 7. Otherwise they sit at 5 and 6. These
        // indices must track the menu order.
        if (mFromPrice == 0) {
            if (SelvoNorApplication.getInstance().useInt("TablePlanCount") > 0 && !SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                if (position == 6) {

                    Intent intent = new Intent(OperationsActivity.this, SettingsActivity.class);
                    // SettingsActivity receives a marker extra whose key and value are both
                    // loginAlready.
                    intent.putExtra("loginAlready", "loginAlready");
                    // Set before leaving for settings so the flag already holds when this activity
                    // is paused.
                    mAlreadyLogin = true;
                    startActivity(intent);
                } else if (position == 7) {
                    if (mFromPrice == 0) {
                        logout();
                        // Reset after logout so the next MainActivity start is not treated as the
                        // first.
                        MainActivity.isStartedFirstTime = false;
                    } else {
                        getCloseOperation(mFromPrice);
                        SelvoNorApplication.getInstance().saveBoolean("FromOprScreen", true);
                    }
                }
            } else {
                if (position == 5) {
                    Intent intent = new Intent(OperationsActivity.this, SettingsActivity.class);
                    intent.putExtra("loginAlready", "loginAlready");
                    mAlreadyLogin = true;
                    startActivity(intent);
                } else if (position == 6) {
                    if (mFromPrice == 0) {
                        logout();
                        MainActivity.isStartedFirstTime = false;
                    } else {
                        getCloseOperation(mFromPrice);
                        SelvoNorApplication.getInstance().saveBoolean("FromOprScreen", true);
                    }
                }
            }
        } else {
            if (position == 5) {
                Intent intent = new Intent(OperationsActivity.this, SettingsActivity.class);
                intent.putExtra("loginAlready", "loginAlready");
                mAlreadyLogin = true;
                startActivity(intent);
            } else if (position == 6) {
                if (mFromPrice == 0) {
                    logout();
                    MainActivity.isStartedFirstTime = false;
                } else {
                    getCloseOperation(mFromPrice);
                    SelvoNorApplication.getInstance().saveBoolean("FromOprScreen", true);
                }
            }
        }
    }

}
