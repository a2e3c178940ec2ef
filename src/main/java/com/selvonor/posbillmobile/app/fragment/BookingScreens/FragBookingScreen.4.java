package com.selvonor.posbillmobile.app.fragment.BookingScreens;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.adapter.CourseListAdapter;
import com.selvonor.posbillmobile.app.adapter.PriceListAdapter;
import com.selvonor.posbillmobile.app.fragment.BaseFragment;
import com.selvonor.posbillmobile.app.fragment.BookingScreens.ChildBookingFrags.FragSubGroupsArticles;
import com.selvonor.posbillmobile.app.model.Artikel;
import com.selvonor.posbillmobile.app.model.BookingOperationsModel;
import com.selvonor.posbillmobile.app.model.GetCourseCallListModel;
import com.selvonor.posbillmobile.app.model.GetPriceListModel;
import com.selvonor.posbillmobile.app.model.ViewGetHgugartPageMainHeading;
import com.selvonor.posbillmobile.app.model.ViewGetHgugartPageSubHeading;
import com.selvonor.posbillmobile.app.request.GetRunner;
import com.selvonor.posbillmobile.app.request.GetRunnerData;
import com.selvonor.posbillmobile.app.request.SetCourseCall;
import com.selvonor.posbillmobile.app.request.SetCourseCallData;
import com.selvonor.posbillmobile.app.request.SetPriceList;
import com.selvonor.posbillmobile.app.request.SetPriceListData;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Booking screen fragment. It runs the article-number search, price-list and course-call dialogs,
 * and loads runner and multi-item article lists from the server into child fragments.
 */
public class FragBookingScreen extends BaseFragment implements View.OnClickListener {

    public LinearLayout llMainViewBooking, LastOprLayout;
    public FrameLayout multiItemsFrameLayout;
    public static LinearLayout viewpager_wrapper;
    FirebaseAnalytics mFirebaseAnalytics;

    public static FrameLayout
            artikelSearchList,containerRunnerList;

    /**
     * These static lists are shared by every instance of this fragment. mainHeadLsit feeds the
     * article-number search, and artikelLists holds the latest runner or multi-item result.
     */
    public static ArrayList<ViewGetHgugartPageMainHeading> mainHeadLsit = new ArrayList<>();
    public static List<Artikel> artikelLists = new ArrayList<>();
    public static ArrayList<Artikel> artikelToalLists = new ArrayList<>();

    Artikel artikel;
    int Pid;

    public ArrayList<BookingOperationsModel> BookingOperationsModelList = new ArrayList<>();

    String date;

    static Bundle bundle = new Bundle();
    private static ArrayList<GetCourseCallListModel> courseCall_class;


    public void showDialogNum(final int PID) {
        // Both shared lists are emptied when the dialog opens. Each tick press then adds the full
        // article set to artikelToalLists again.
        artikelToalLists.clear();
        artikelLists.clear();
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_article_number_booking);
        dialog.setCancelable(false);
        final EditText etText = (EditText) dialog.findViewById(R.id.etText);
        final ListView listView = (ListView) dialog.findViewById(R.id.listView);
        ImageView tick = (ImageView) dialog.findViewById(R.id.tick);
        ImageView btCancel = (ImageView) dialog.findViewById(R.id.ivClear);
        ImageView ivGetDataCross = (ImageView) dialog.findViewById(R.id.ivGetDataCross);


        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ivGetDataCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flattens the articles of every subheading of every main heading into
                // artikelToalLists before searching.
                for (int x = 0; x < mainHeadLsit.size(); x++) {

                    List<ViewGetHgugartPageSubHeading> artikel_subheadlist = mainHeadLsit.get(x).getViewGetHgugartPageSubHeadings();

                    for (int i = 0; i < artikel_subheadlist.size(); i++) {

                        artikelLists = artikel_subheadlist.get(i).getArtikel();

                        artikelToalLists.addAll(artikelLists);

                    }
                }

                String SearchText = etText.getText().toString();
                Log.e("Hier SearchText", SearchText);
                Log.e("Laenge der Liste", String.valueOf(artikelToalLists.size()));
                boolean done = false;

                // Matching on the article number ignores case, and every entry is checked. A match
                // clears the input field; only a miss is reported, by toast.
                for (int i = 0; i < artikelToalLists.size(); i++) {
                    if (artikelToalLists.get(i).getArtikelNr().equalsIgnoreCase(SearchText)) {
                        Log.e(" Nummer", "Nummer gefunden");
                        etText.setText("");
                        done = true;
                    }
                }
                if (!done) {
                    SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noArticleNumberFound));
                }
            }
        });

        dialog.show();
    }

    public void runBackThread2() {
        // In runner mode, articles load after a 100 ms delay while the runner list is requested at
        // once, and the star icon switches to its outlined form. The filled info icon is hidden
        // either way; the outlined one appears only when the "Info" setting is non-empty.
        if (SelvoNorApplication.getInstance().useString("ShowRunnerListOnTaskopen").equalsIgnoreCase("true")) {
            runBackThreadForGethugart();
            getGetRunner();
            ((OperationsActivity) getActivity()).mIvRunnerStar.setVisibility(View.GONE);

            ((OperationsActivity) getActivity()).mIvRunnerStarBorder.setVisibility(View.VISIBLE);
            if (!SelvoNorApplication.getInstance().useString("Info").isEmpty()) {
                ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.VISIBLE);
                ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);
            } else {
                ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.GONE);
                ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);
            }

        } else {
            // Outside runner mode, only the articles load, with no delay.
            getGetHgugart();

        }


    }

    public void runBackThreadForGethugart() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Handler() binds to the current thread's Looper. Creating it inside runOnUiThread
                // makes the delayed article load run on the main thread, 100 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        getGetHgugart();
                    }
                }, 100);
            }
        });
    }


    /**
     * Lets the user pick a price list for PID or switch it off. animatate is a style resource used
     * as the window animation.
     */
    public void showPriceListDialog(final int PID, int animatate, final ArrayList<GetPriceListModel> priceList) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = animatate;

        dialog.setCancelable(false);
        dialog.setContentView(R.layout.price_list_dialog);
        final ListView listView = (ListView) dialog.findViewById(R.id.priceListView);
        ImageView closeDialog = (ImageView) dialog.findViewById(R.id.ivCrossPriceListDialog);
        TextView textPriceDeactive = (TextView) dialog.findViewById(R.id.textPriceDeactive);
        RelativeLayout deactivatePrice = (RelativeLayout) dialog.findViewById(R.id.relDeactivePrice);

        deactivatePrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty price list ID is sent to switch the price list off for this ID.
                SetPriceList(PID, "");
                dialog.dismiss();

            }
        });

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        PriceListAdapter adapter = new PriceListAdapter(getActivity(), priceList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SetPriceList(PID, priceList.get(position).getPricelistID());
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Lists only the courses used by the given booking lines. Picking one that is not yet called
     * asks for confirmation before sending.
     */
    public void showCoursesDialog(final int id, final int animatate, final ArrayList<BookingOperationsModel> bookingOperationsModels) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = animatate;
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.course_dialog);
        ImageView closeDialog = (ImageView) dialog.findViewById(R.id.ivCrossCourseListDialog);

        final ListView listView = (ListView) dialog.findViewById(R.id.courseListView);

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing without a choice passes -1 to activateCourseID and re-runs initCourses
                // before dismissing.
                activateCourseID(-1);
                initCourses();
                dialog.dismiss();
            }
        });

        boolean isCheckChecked[] = getCheckList(bookingOperationsModels);
        final ArrayList<GetCourseCallListModel> visualizedList = new ArrayList();

        // Course i is kept only if some booking line carries course i+1, so courseCall_class must
        // hold at most nine entries, in course order. With lines on courses 1 and 3, only entries
        // 0 and 2 are listed.
        for (int i = 0; i < courseCall_class.size(); i++) {
            if (isCheckChecked[i]) {
                visualizedList.add(courseCall_class.get(i));
            }
        }

        CourseListAdapter adapter = new CourseListAdapter(getActivity(), visualizedList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // An already-called course only turns its row red and leaves the dialog open. It
                // cannot be sent again from here.
                if (visualizedList.get(position).getCourseCall().equalsIgnoreCase("true")) {
                    listView.getChildAt(position).setBackgroundResource(R.color.red_cousecall);
                } else {
                    checkCoursesConfirmation(R.style.DialogTheme, getActivity(), visualizedList, id, position, animatate, bookingOperationsModels);

                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Confirms the course at position. OK sends it; cancel returns to the course list.
     */
    public void checkCoursesConfirmation(int animateDailog, Activity activity, final ArrayList<GetCourseCallListModel> visualizedList, final int id, final int position, final int animatate, final ArrayList<BookingOperationsModel> bookingOperationsModels) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = animateDailog;
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.ask_course_confirm);
        TextView newCustomer_text = (TextView) dialog.findViewById(R.id.gangnumber);
        newCustomer_text.setText(visualizedList.get(position).getCourse());
        Button okButton = (Button) dialog.findViewById(R.id.ok_button);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SendCourse(id, visualizedList.get(position).getCourse(), animatate, bookingOperationsModels);
                // visualizedList holds the same objects as courseCall_class, so this mark shows
                // the course as called the next time the dialog is built. It is set as soon as the
                // send starts, not when the server answers.
                visualizedList.get(position).setCourseCall("true");

                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                dialog.dismiss();
                // Cancel rebuilds the course dialog so the user lands back on the list.
                showCoursesDialog(id, animatate, bookingOperationsModels);


            }
        });
        dialog.show();
    }


    /**
     * Marks which of the nine courses appear in at least one booking line.
     */
    private boolean[] getCheckList(ArrayList<BookingOperationsModel> bookingOperationsModels) {
        // There are nine fixed slots, one per course. Index i stands for course i+1 and matches
        // position i in courseCall_class.
        boolean isCheckChecked[] = new boolean[9];
        for (int i = 0; i < bookingOperationsModels.size(); i++) {
            if (!bookingOperationsModels.get(i).getCourse().equalsIgnoreCase("") && !bookingOperationsModels.get(i).getCourse().equalsIgnoreCase("0")) {

                Log.e("Coursenummer: ", bookingOperationsModels.get(i).getCourse());
                // Course numbers are 1-based, so course "3" sets index 2. Only "1" to "9" fit the
                // nine slots. "" and "0" mean no course and are skipped. A non-numeric course
                // throws NumberFormatException.
                isCheckChecked[Integer.parseInt(bookingOperationsModels.get(i).getCourse()) - 1] = true;
            }
        }

        for (int i = 0; i < 9; i++) {
            Log.e("Arrayausgabe", String.valueOf(isCheckChecked[i]));
        }

        return isCheckChecked;
    }

    /**
     * Builds a one-entry COURSECALL request, serialises it to JSON and Base64-encodes it. When
     * offline, nothing is sent and only a toast is shown.
     */
    private void SendCourse(int ID, String course, int animatate, ArrayList<BookingOperationsModel> bookingOperationsModels) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {

            SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));
            ArrayList<SetCourseCallData> SetCourseCallDatalist = new ArrayList<>();
            SetCourseCallDatalist.add(new SetCourseCallData(ID, course));
            SetCourseCall setCourseCall = new SetCourseCall(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "COURSECALL", SetCourseCallDatalist);

            Gson gson = new Gson();
            String json = gson.toJson(setCourseCall);
            Log.e("json B'fore base64", json);


            // Base64.DEFAULT breaks lines every 76 characters. Removing "\n" sends the payload as
            // one line.
            String SendCourseToApi = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("SetCourseCall: ", SendCourseToApi);

            SetCourseCallApi(SendCourseToApi, animatate, bookingOperationsModels, ID);


        } else {
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
        }
    }

    /**
     * Same request shape as SendCourse, with the SETPRICELISTS action and the chosen price list
     * ID.
     */
    private void SetPriceList(int ID, String pricelistId) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));
            ArrayList<SetPriceListData> setPriceLsitDataList = new ArrayList<>();
            setPriceLsitDataList.add(new SetPriceListData(ID, pricelistId));

            SetPriceList setPriceList = new SetPriceList(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "SETPRICELISTS", setPriceLsitDataList);

            Gson gson = new Gson();
            String json = gson.toJson(setPriceList);
            Log.e("json B'fore base64", json);
            String SendPriceToApi = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", SendPriceToApi);

            SetPriceListApi(SendPriceToApi);

        } else {
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
        }
    }

    /**
     * Requests the runner list. The GETRUNNER request carries one empty GetRunnerData entry.
     */
    public void getGetRunner() {
        Log.e("Runnerlist","Methode");

        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // Any open progress dialog is hidden first, then shown again with the loading text.
            if (SelvoNorApplication.mProgressDialog.isShowing()) {
                SelvoNorApplication.getInstance().hideProgress(getContext());
            }
            SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));
            ArrayList<GetRunnerData> GetRunnerDataList = new ArrayList<>();
            GetRunnerDataList.add(new GetRunnerData());
            GetRunner getRunner = new GetRunner(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETRUNNER", GetRunnerDataList);

            Gson gson = new Gson();
            String json = gson.toJson(getRunner);
            Log.e("json B'fore base64", json);

            String Runners = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", Runners);

            getRunnerListApi(Runners);

        } else {
            SelvoNorApplication.getInstance().hideProgress(getContext());
            Toast.makeText(getActivity(), getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The response body is Base64 of a JSON object whose "Data" array holds articles with Text,
     * ANr, Price, FColor, BColor and Multi. A missing key throws, and the list is then not shown.
     */
    private void getRunnerListApi(String Data) {
        Log.e("RunnerlistAPI","opening");
        // Cleared before the request, so the list stays empty until the answer arrives.
        artikelLists.clear();

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        try {
            // Base64 uses only letters, digits, '+', '/' and '=', so wrapping it in quotes gives a
            // valid JSON string literal with no escaping.
            Data = "\"" + Data + "\"";

            retrofit2.Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), Data);
            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(retrofit2.Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        String article = null;
                        try {
                            Log.e("response", response.body());

                            String encodedData = (response.body());
                            // new String(bytes) uses the platform charset, which is UTF-8 on
                            // Android, matching json.getBytes() on the sending side.
                            byte[] data1 = Base64.decode(encodedData, Base64.DEFAULT);
                            String text2 = new String(data1);
                            JSONObject mainObject = new JSONObject(text2);
                            JSONArray resultsArray = mainObject.getJSONArray("Data");

                            for (int j = 0; j < resultsArray.length(); j++) {
                                JSONObject object = resultsArray.getJSONObject(j);
                                article = object.getString("Text".replace("\"", ""));
                                String ArticleNr = object.getString("ANr".replace("\"", ""));
                                double Price = object.getDouble("Price".replace("\"", ""));
                                // The 0xFFFFFF mask keeps the low 24 bits and drops alpha. A
                                // signed ARGB value like -16777216 (0xFF000000) becomes "#000000",
                                // and 16711680 becomes "#FF0000". %06X pads the result to six
                                // upper-case hex digits.
                                String foregroungColor = String.format("#%06X", (0xFFFFFF & object.getLong("FColor")));
                                String BackgroundColor = String.format("#%06X", (0xFFFFFF & object.getLong("BColor")));
                                boolean multi = object.getBoolean("Multi".replace("\"", ""));

                                // Every entry gets the same Pid; the two numeric fields are 0 and
                                // the string after the name is empty.
                                artikel = new Artikel(Pid, ArticleNr, article, 0, 0, "", Price, BackgroundColor, foregroungColor, multi);
                                artikel.setPrice(Price);

                                artikelLists.add(artikel);
                                Log.e("Runnerlist","addedto artiellists");

                            }


                            // Replacing the fragment in containerRunnerList is added to the back
                            // stack, so Back returns to the earlier view.
                            FragSubGroupsArticles FragSubGroupsArticles = new FragSubGroupsArticles();
                            Bundle args = new Bundle();
                            args.putSerializable("keyItems", (Serializable) artikelLists);

                            FragSubGroupsArticles.setArguments(args);

                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .addToBackStack(null)
                                    .replace(R.id.containerRunnerList, FragSubGroupsArticles)
                                    .commit();

                            // The runner list and pager become visible, while search results and
                            // multi-item views are hidden.
                            containerRunnerList.setVisibility(View.VISIBLE);
                            viewpager_wrapper.setVisibility(View.VISIBLE);
                            artikelSearchList.setVisibility(View.GONE);
                            multiItemsFrameLayout.setVisibility(View.GONE);
                            LastOprLayout.setVisibility(View.VISIBLE);

                            SelvoNorApplication.getInstance().hideProgress(getContext());

                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        SelvoNorApplication.getInstance().hideProgress(getContext());

                        Log.i("ErrorBody", response.message());
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());

                }
            });

        } catch (Exception eq) {
            eq.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + eq);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }
    /**
     * Parses the same response format as getRunnerListApi, but shows the articles in
     * multiItemsFrameLayout.
     */
    public void MultiItemsApi(String Data) {
        artikelLists.clear();

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        try {
            Data = "\"" + Data + "\"";

            retrofit2.Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), Data);
            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(retrofit2.Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        String article = null;
                        try {
                            Log.e("response", response.body());

                            String encodedData = (response.body());
                            byte[] data1 = Base64.decode(encodedData, Base64.DEFAULT);
                            String text2 = new String(data1);
                            JSONObject mainObject = new JSONObject(text2);
                            JSONArray resultsArray = mainObject.getJSONArray("Data");

                            for (int j = 0; j < resultsArray.length(); j++) {
                                JSONObject object = resultsArray.getJSONObject(j);
                                article = object.getString("Text".replace("\"", ""));
                                String ArticleNr = object.getString("ANr".replace("\"", ""));
                                double Price = object.getDouble("Price".replace("\"", ""));
                                String foregroungColor = String.format("#%06X", (0xFFFFFF & object.getLong("FColor")));
                                String BackgroundColor = String.format("#%06X", (0xFFFFFF & object.getLong("BColor")));
                                boolean multi = object.getBoolean("Multi".replace("\"", ""));

                                artikel = new Artikel(Pid, ArticleNr, article, 0, 0, "", Price, BackgroundColor, foregroungColor, multi);
                                artikel.setPrice(Price);

                                artikelLists.add(artikel);

                            }


                            FragSubGroupsArticles FragSubGroupsArticles = new FragSubGroupsArticles();
                            Bundle args = new Bundle();
                            args.putSerializable("keyItems", (Serializable) artikelLists);

                            FragSubGroupsArticles.setArguments(args);

                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .addToBackStack(null)
                                    .replace(R.id.multiItemsFrameLayout, FragSubGroupsArticles)
                                    .commit();

                            // The main booking view and runner list are hidden while the
                            // multi-item list is shown.
                            llMainViewBooking.setVisibility(View.GONE);
                            containerRunnerList.setVisibility(View.GONE);
                            artikelSearchList.setVisibility(View.GONE);
                            multiItemsFrameLayout.setVisibility(View.VISIBLE);
                            LastOprLayout.setVisibility(View.VISIBLE);

                            SelvoNorApplication.getInstance().hideProgress(getContext());

                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        SelvoNorApplication.getInstance().hideProgress(getContext());

                        Log.i("ErrorBody", response.message());
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());

                }
            });

        } catch (Exception eq) {
            eq.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + eq);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }
}
