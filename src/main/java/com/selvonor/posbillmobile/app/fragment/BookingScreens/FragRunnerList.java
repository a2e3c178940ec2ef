/*
 * Booking screen that shows a runner list, an arc menu of floating buttons, and talks to the
 * server through the single submitData endpoint. Each request is a Gson-serialized object (client
 * id from app storage, timestamp, command name, one data item), Base64-encoded onto one line,
 * wrapped in double quotes and enqueued; each response body is Base64-decoded and parsed as JSON.
 * onResume and onPause cast the host to OperationsActivity and swap its header views, so the
 * fragment must live in that activity. getGetRunner starts from onCreateView, while
 * getCloseOperation is public and pops this screen when the server reports ErrorCode 0.
 */
package com.selvonor.posbillmobile.app.fragment.BookingScreens;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bvapp.arcmenulibrary.ArcMenu;
import com.bvapp.arcmenulibrary.widget.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.adapter.RunnerListAdapter;
import com.selvonor.posbillmobile.app.request.CloseOperation;
import com.selvonor.posbillmobile.app.request.CloseOperationData;
import com.selvonor.posbillmobile.app.request.GetRunner;
import com.selvonor.posbillmobile.app.request.GetRunnerData;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragRunnerList extends Fragment {

    View v;
    /**
     * Paired by index with ITEM_DRAWABLES in initArcMenu; the loop runs over the drawables, so
     * this array must have at least as many entries (both have 7).
     */
    private String str[] = {"Label1", "Label2", "Label3", "Label1", "Label1", "Label1", "Label2"};
    private static final int ITEM_DRAWABLES[] = {
            R.drawable.edittext_background,
            R.drawable.client_id,
            R.drawable.client_id,
            R.drawable.client_id,
            R.drawable.client_id,
            R.drawable.client_id,
            R.drawable.client_id
    };

    /**
     * Captured at construction, so date formatted in onCreateView is the creation time;
     * getCloseOperation takes a fresh Calendar instead.
     */
    Calendar cal = Calendar.getInstance();
    String date;

    private static final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");


    RunnerListAdapter mRunnerListAdapter;
    ListView mListViewRunnerList;
    RelativeLayout wrap_Runner;

    ArcMenu arcMenu;

    FirebaseAnalytics mFirebaseAnalytics;

    public FragRunnerList() {
    }

    /**
     * Reverses onResume: shows the operations title again and makes both star icons clickable.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((OperationsActivity) getActivity()).rlBookingTitle.setVisibility(View.GONE);
        ((OperationsActivity) getActivity()).llFragOpertitle.setVisibility(View.VISIBLE);
        ((OperationsActivity) getActivity()).mIvRunnerStar.setClickable(true);
        ((OperationsActivity) getActivity()).mIvRunnerStarBorder.setClickable(true);

    }

    /**
     * Hides the operations title, shows the booking title and blocks the star icons while this
     * list is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((OperationsActivity) getActivity()).mIvRunnerStar.setClickable(false);
        ((OperationsActivity) getActivity()).mIvRunnerStarBorder.setClickable(false);
        ((OperationsActivity) getActivity()).rlBookingTitle.setVisibility(View.VISIBLE);
        ((OperationsActivity) getActivity()).llFragOpertitle.setVisibility(View.GONE);

        ((OperationsActivity) getActivity()).mIvBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the field because initViews finds its views through v, so initViews must run
        // after inflation.
        v = inflater.inflate(R.layout.fragment_frag_runner_list, container, false);

        initViews();

        // Must be set before getGetRunner, which puts date into the GETRUNNER request.
        date = sdf.format(cal.getTime());

        mRunnerListAdapter = new RunnerListAdapter(getActivity(), "123");
        mListViewRunnerList.setAdapter(mRunnerListAdapter);
        runLayoutAnimation(mListViewRunnerList);

        getGetRunner();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        return v;
    }

    private void runLayoutAnimation(final ListView listView) {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_slide_right);

        listView.setLayoutAnimation(controller);
        // Makes the slide-right animation play on the list's next layout pass.
        listView.scheduleLayoutAnimation();
    }

    public void initViews() {
        mListViewRunnerList = v.findViewById(R.id.listViewRunnerList);

        wrap_Runner = v.findViewById(R.id.wrap_runner);

        //ARC Menu
        arcMenu = v.findViewById(R.id.arcMenu);
        arcMenu.showTooltip(true);
        // Colors are Android ARGB ints: opaque green tooltip background, opaque white text.
        arcMenu.setToolTipBackColor(0xFF00FF00);
        arcMenu.setToolTipCorner(6);
        arcMenu.setToolTipPadding(4);
        arcMenu.setToolTipTextSize(14);
        arcMenu.setToolTipTextColor(0xFFFFFFFF);

        initArcMenu(arcMenu, str, ITEM_DRAWABLES);
    }

    private void initArcMenu(ArcMenu menu, String[] itemTexts, int[] itemImages) {
        // Builds one mini floating button per drawable, labelled with the text at the same index.
        for (int i = 0; i < itemImages.length; i++) {
            FloatingActionButton item = new FloatingActionButton(getActivity());
            item.setSize(FloatingActionButton.SIZE_MINI);
            item.computeScroll();
            item.setShadow(true);
            item.setIcon(itemImages[i]);
            item.setBackgroundColor(getResources().getColor(R.color.transparent));
            // Reset on every pass, so the menu keeps the last item's intrinsic height as its child
            // size.
            menu.setChildSize(item.getIntrinsicHeight());

            menu.addItem(item, itemTexts[i], new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    //GetRunner
    public void getGetRunner() {
        // When offline no request is sent; the progress dialog is hidden and a no-internet toast
        // shown.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            SelvoNorApplication.getInstance().showProgress(getContext(), "", getResources().getString(R.string.loading));

            // The request carries a list holding one GetRunnerData built with its no-argument
            // constructor.
            ArrayList<GetRunnerData> mAlGetRunnerData = new ArrayList<>();

            GetRunnerData mGetRunnerData = new GetRunnerData();
            mAlGetRunnerData.add(mGetRunnerData);

            // Client id is read from app storage under the key mEtClientId; the command name tells
            // the shared endpoint which operation this is.
            GetRunner mGetRunner = new GetRunner(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETRUNNER", mAlGetRunnerData);

            Gson gson = new Gson();
            String str = gson.toJson(mGetRunner);
            Log.e("json B'fore base64", str);
            // Base64.DEFAULT inserts line breaks, so they are stripped to get one line; e.g. 100
            // JSON bytes give 136 Base64 characters, which DEFAULT splits after 76.
            String datavalue = Base64.encodeToString(str.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", datavalue);
            getRunnerListApi(datavalue);
        } else {
            SelvoNorApplication.getInstance().hideProgress(getContext());
            Toast.makeText(getActivity(), getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }
    }

    //RunnerListAPI
    private void getRunnerListApi(String str) {
        Log.e("RunnerlistAPI", "runner");
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        try {
            // The char plus String concatenation yields a String, so the payload abc is sent as
            // "abc" including the quotes.
            String q_str = '"' + str + '"';
            Call<String> call2 = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), q_str);

            call2.enqueue(new Callback<String>() {

                @Override
                public void onResponse(Call<String> call, final Response<String> response) {
                    // A 2xx body only needs to decode and parse as JSON here; any failure drops
                    // into the catch, which hides the progress and logs an API_CONNECTION event
                    // holding the exception text.
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String val = (response.body());

                            // The server reply is itself Base64; decoding uses the platform
                            // default charset to build the string.
                            String str = new String(Base64.decode(val, Base64.DEFAULT));
                            JSONObject result = new JSONObject(str);

                            SelvoNorApplication.getInstance().hideProgress(getContext());

                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            e.printStackTrace();
                            //Logs an app event.
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle1);
                        }

                    } else {
                        // Non-2xx replies still hide the progress dialog and only log the HTTP
                        // message.
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                        Log.i("ErrorBody", response.message());
                    }
                }


                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Network or conversion failure: progress is hidden and the throwable is
                    // logged.
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                    Log.e("fail", t.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            //Logs an app event.
            Bundle bundle1 = new Bundle();
            bundle1.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle1);
        }
    }

    //CloseOperation
    public void getCloseOperation(int TABLENUMBER) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {

            ArrayList<CloseOperationData> mCloseOperationData = new ArrayList<>();

            CloseOperationData mcloseOperationData = new CloseOperationData(TABLENUMBER);
            mCloseOperationData.add(mcloseOperationData);

            CloseOperation mOperation = new CloseOperation(SelvoNorApplication.getInstance().useString("mEtClientId"), sdf.format(Calendar.getInstance().getTime()), "CLOSEOPERATION", mCloseOperationData);

            Gson gson = new Gson();
            String str = gson.toJson(mOperation);
            Log.e("json B'fore base64", str);
            String datavalue = Base64.encodeToString(str.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", datavalue);
            getCloseOperationApi(datavalue);

        } else {
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
        }
    }

    //CloseOperationAPI
    private void getCloseOperationApi(String str) {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        try {

            String q_str = '"' + str + '"';
            Call<String> call2 = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), q_str);
            call2.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, final Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String val = (response.body());
                            String str = new String(Base64.decode(val, Base64.DEFAULT));

                            // Expects a body shaped like
                            // {"ErrorInfo":{"ErrorCode":n,"ErrorText":"..."}}; a missing ErrorInfo
                            // or ErrorText throws into the catch.
                            JSONObject resultObjMain = new JSONObject(str.toString());
                            JSONObject errorInfoObj = resultObjMain.getJSONObject("ErrorInfo");
                            // optInt returns 0 when ErrorCode is absent or not numeric, which this
                            // code treats the same as success.
                            int ERRORCODE = errorInfoObj.optInt("ErrorCode");
                            // Double quotes are stripped from the server text before it is shown
                            // in the toast.
                            String ERRORTEXT = errorInfoObj.getString("ErrorText").replace("\"", "");

                            if (ERRORCODE == 0) {

                                // Pops synchronously, so the screen is gone before this callback
                                // returns.
                                getActivity().getSupportFragmentManager().popBackStackImmediate();

                            } else {
                                Toast.makeText(getActivity(), ERRORTEXT, Toast.LENGTH_SHORT).show();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();

                            //Logs an app event.
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle1);
                        }

                    } else {
                        // No progress dialog is open in this path, so only the HTTP message is
                        // logged.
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

            //Logs an app event.
            Bundle bundle1 = new Bundle();
            bundle1.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle1);
        }
    }
}
