package com.selvonor.posbillmobile.app.fragment.BookingScreens;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentTransaction;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.fragment.BaseFragment;
import com.selvonor.posbillmobile.app.model.BookingOperationsModel;
import com.selvonor.posbillmobile.app.model.GetCourseCallListModel;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragBookingScreen extends BaseFragment implements View.OnClickListener {

    static Bundle bundle = new Bundle();
    static FloatingActionMenu fabMenu;

    public ArrayList<BookingOperationsModel> BookingOperationsModelList = new ArrayList<>();
    private static ArrayList<GetCourseCallListModel> courseCall_class;

    // Number of fab buttons added to the menu
    static int arrayListSize = SelvoNorApplication.getInstance().useInt("arrayListSize");


    public TextView bookingNumber;

    FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Sends the price list request and, on ErrorCode 0, stores the returned Info text, refreshes
     * the info icons and sets ChangePrice. Every exit path hides the progress indicator.
     */
    public void SetPriceListApi(String requestData) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            //SBO PRICE LIST AUFRUF
            String strnew = "\"" + requestData + "\"";
            Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), strnew);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {

                        try {

                            Log.e("response", response.body());
                            String response1 = response.body();
                            // The reply body is Base64 text holding JSON. Bad Base64 or bad JSON
                            // throws and ends in the catch, which logs the error to analytics.
                            byte[] data = Base64.decode(response1, Base64.DEFAULT);
                            String text = new String(data);

                            JSONObject jObj = new JSONObject(text);
                            // ErrorInfo must be present and must hold ErrorText, or parsing
                            // throws. A missing ErrorCode reads as 0 and is treated as success.
                            JSONObject jObject = jObj.getJSONObject("ErrorInfo");

                            int ErrorCode = jObject.optInt("ErrorCode");
                            String ErrorText = jObject.getString("ErrorText");
                            // Quotes are stripped so the server text shows cleanly in the toast.
                            ErrorText = ErrorText.replace("\"", "");

                            if (ErrorCode == 0) {

                                JSONObject DataObject = jObj.getJSONObject("Data");

                                SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.Success));

                                // Info is stored before the visibility check below, which reads it
                                // back. An empty Info hides both info icons.
                                SelvoNorApplication.getInstance().saveString("Info", DataObject.getString("Info"));


                                //to initiallize icon info
                                if (SelvoNorApplication.getInstance().useString("Info").isEmpty()) {
                                    ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);
                                    ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.GONE);
                                } else {
                                    // The bordered info icon is used while the runner star border
                                    // is showing. Otherwise the plain icon is used.
                                    if (((OperationsActivity) getActivity()).mIvRunnerStarBorder.getVisibility() == View.VISIBLE) {
                                        ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.VISIBLE);
                                    } else {
                                        ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.VISIBLE);
                                    }
                                }

                                ((OperationsActivity) getActivity()).mIvInfo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SelvoNorApplication.showToast(getActivity(), SelvoNorApplication.getInstance().useString("Info"));
                                    }
                                });

                                // Set only by the price list call, not by the course call path.
                                SelvoNorApplication.getInstance().saveBoolean("ChangePrice", true);
                                getGetHgugart();

                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            } else {

                                SelvoNorApplication.showToast(getActivity(), ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getContext());
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }

    /**
     * Fetches the course list, stores it in courseCall_class on success, then opens the courses
     * dialog for PID with the given animation and booking list.
     */
    public void SetCourseCallApi(String requestData, final int windowAnimation, ArrayList<BookingOperationsModel> bOprM, final int PID) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            //SBO COURSE CALL AUFRUF
            final String strnew = "\"" + requestData + "\"";
            Call<String> call = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), strnew);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        ArrayList<GetCourseCallListModel> arrayList = new ArrayList<>();
                        try {

                            Log.e("response", response.body());
                            String response1 = response.body();
                            byte[] data = Base64.decode(response1, Base64.DEFAULT);
                            String text = new String(data);

                            JSONObject jObj = new JSONObject(text);
                            JSONObject jObject = jObj.getJSONObject("ErrorInfo");

                            int ErrorCode = jObject.optInt("ErrorCode");
                            String ErrorText = jObject.getString("ErrorText");
                            ErrorText = ErrorText.replace("\"", "");

                            JSONArray dataArray = null;
                            if (ErrorCode == 0) {

                                JSONObject DataObject = jObj.getJSONObject("Data");
                                dataArray = DataObject.getJSONArray("listCourse");
                                // Every listCourse entry needs the string fields Course,
                                // CourseTime and CourseCall. One missing field throws, drops the
                                // whole new list and keeps the previous courseCall_class.
                                for (int j = 0; j < dataArray.length(); j++) {
                                    JSONObject arrayContent = dataArray.getJSONObject(j);
                                    Log.e("Test JSON Structure", arrayContent.toString());
                                    String Course = arrayContent.getString("Course");
                                    String CourseTime = arrayContent.getString("CourseTime");
                                    String CourseCall = arrayContent.getString("CourseCall");
                                    arrayList.add(new GetCourseCallListModel(Course, CourseTime, CourseCall));
                                }

                                SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.Success));

                                // Replaced only when ErrorCode is 0. Because the field is static,
                                // the list outlives this fragment and is reused by later instances
                                // until the next successful call.
                                courseCall_class = arrayList;

                                // Unlike the price list path, mIvInfo is set visible before the
                                // border check, so when the runner star border is visible, both
                                // the icon and its border show.
                                if (SelvoNorApplication.getInstance().useString("Info").isEmpty()) {
                                    ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);
                                    ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.GONE);
                                } else {
                                    ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.VISIBLE);
                                    if (((OperationsActivity) getActivity()).mIvRunnerStarBorder.getVisibility() == View.VISIBLE) {
                                        ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.VISIBLE);
                                    } else {
                                        ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.VISIBLE);
                                    }
                                }

                                ((OperationsActivity) getActivity()).mIvInfo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SelvoNorApplication.showToast(getActivity(), SelvoNorApplication.getInstance().useString("Info"));
                                    }
                                });

                                getGetHgugart();

                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            } else {
                                SelvoNorApplication.showToast(getActivity(), ErrorText);
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        Log.i("ErrorBody", response.message());
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                    }
                    // Runs whenever the server answered, even with a non-zero ErrorCode or a parse
                    // error, so the dialog can open with the course list from an earlier call. It
                    // does not run when onFailure fires.
                    showCoursesDialog(PID, windowAnimation, bOprM);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getContext());
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }

    /**
     * Not cancelable, so only OK, abort or the close icon dismiss it. OK parses the stored OprPID
     * as an int and reads BID before starting the cancel.
     */
    public void showDialogForCancel(int windowAnimation, Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = windowAnimation;
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_cancle);
        Button btnOk = dialog.findViewById(R.id.ok_button);
        Button btnCancel = dialog.findViewById(R.id.abort);

        btnOk.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {

                CheckCancelBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), SelvoNorApplication.getInstance().useInt("BID"));
                dialog.dismiss();
            }
        });
        ImageView dialogclose = (ImageView) dialog.findViewById(R.id.dialog_close);
        dialogclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void initArcMenu(FloatingActionMenu menu, String[] strManu, int[] strGrpPos, int[] strChildPos, int[] strPos, int btnColorNormal, int btnColorPressed, int btnColorRipple) {
        Log.e("StringValue", "***************************************************");
        // Always walks exactly six slots, so strManu must hold at least six non-null entries. A
        // slot holding "" gets no button, e.g. {"A","","B","","",""} yields two buttons.
        for (int strLength = 0; strLength < 6; strLength++) {
            // Captured per iteration so each button's handlers read the arrays at its own slot.
            final int position = strLength;
            // Empty menu slots get no button
            if (!strManu[strLength].equalsIgnoreCase("")) {
                //Floating action buttons are dynamically added and handeled here
                Log.e("StringValue", strManu[strLength]);

                FloatingActionButton item = new FloatingActionButton(getContext());
                // Layout params start at 0
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);
                item.setLayoutParams(params);
                item.setButtonSize(FloatingActionButton.SIZE_MINI);
                item.setLabelText(strManu[strLength]);
                item.setColorPressed(getResources().getColor(R.color.colorDarkGreen));
                item.setColorDisabled(0);
                item.setImageDrawable(getResources().getDrawable(R.mipmap.fabiconbtn));
                item.setColorNormal(0);
                // Buttons go into the static fabMenu, while the click handler closes the menu
                // passed in.
                fabMenu.addMenuButton(item);
                fabMenu.setIconAnimated(false);
                item.setRight(5);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menu.close(true);
                        // The child call runs 500 ms after the menu starts closing. OprPID is
                        // stored as text and parsed here, so an empty or non-numeric value throws
                        // NumberFormatException.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((OperationsActivity) getActivity()).checkApiCallForChild(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), strGrpPos[position], strChildPos[position], strManu[position], strManu[position], bookingNumber.getText().toString());
                            }
                        }, 500);
                    }
                });
                item.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showDialogRemoveFabButtonDialog(R.style.DialogTheme, getActivity(), strManu[position]);
                        // Returning true consumes the long press, so the normal click action does
                        // not also fire.
                        return true;
                    }
                });

            }
        }
    }

    /**
     * Every slot whose label matches, ignoring case, is cleared and lowers the count by one, so
     * two slots with the same label both go. The fragment is then replaced by a fresh instance so
     * the menu is rebuilt from the stored slots.
     */
    public void removeFabButton(String getTextOnLongClick) {
        FragBookingScreen frag = new FragBookingScreen();
        // Clears the menu slot holding the given label
        if (SelvoNorApplication.getInstance().useString("subMenuItem1").equalsIgnoreCase(getTextOnLongClick)) {
            SelvoNorApplication.getInstance().saveString("subMenuItem1", "");
            arrayListSize = arrayListSize - 1;
        }

        if (SelvoNorApplication.getInstance().useString("subMenuItem2").equalsIgnoreCase(getTextOnLongClick)) {
            SelvoNorApplication.getInstance().saveString("subMenuItem2", "");
            arrayListSize = arrayListSize - 1;
        }

        if (SelvoNorApplication.getInstance().useString("subMenuItem3").equalsIgnoreCase(getTextOnLongClick)) {
            SelvoNorApplication.getInstance().saveString("subMenuItem3", "");
            arrayListSize = arrayListSize - 1;
        }

        if (SelvoNorApplication.getInstance().useString("subMenuItem4").equalsIgnoreCase(getTextOnLongClick)) {
            SelvoNorApplication.getInstance().saveString("subMenuItem4", "");
            arrayListSize = arrayListSize - 1;
        }

        if (SelvoNorApplication.getInstance().useString("subMenuItem5").equalsIgnoreCase(getTextOnLongClick)) {
            SelvoNorApplication.getInstance().saveString("subMenuItem5", "");
            arrayListSize = arrayListSize - 1;
        }

        if (SelvoNorApplication.getInstance().useString("subMenuItem6").equalsIgnoreCase(getTextOnLongClick)) {
            SelvoNorApplication.getInstance().saveString("subMenuItem6", "");
            arrayListSize = arrayListSize - 1;
        }

        SelvoNorApplication.getInstance().saveInt("arrayListSize", arrayListSize);

        FragmentTransaction ft;
        ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.oprFrameLayout, frag);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Refuses a label already in any of the six slots, ignoring case. Otherwise it fills the first
     * empty slot. When all six are taken, the count stays the same but the fragment is still
     * reloaded.
     */
    public void addMenu(int strGrpPos, int strChildPos, String getTextOnLongClick) {

        if (SelvoNorApplication.getInstance().useString("subMenuItem1").equalsIgnoreCase(getTextOnLongClick) || SelvoNorApplication.getInstance().useString("subMenuItem2").equalsIgnoreCase(getTextOnLongClick) || SelvoNorApplication.getInstance().useString("subMenuItem3").equalsIgnoreCase(getTextOnLongClick) || SelvoNorApplication.getInstance().useString("subMenuItem4").equalsIgnoreCase(getTextOnLongClick) || SelvoNorApplication.getInstance().useString("subMenuItem5").equalsIgnoreCase(getTextOnLongClick) || SelvoNorApplication.getInstance().useString("subMenuItem6").equalsIgnoreCase(getTextOnLongClick)) {
            SelvoNorApplication.showToast(getContext(), "Already Added");
        } else {


            // first button
            if (SelvoNorApplication.getInstance().useString("subMenuItem1").equalsIgnoreCase("")) {
                // Only slot 1 takes its label from the header/child lists by position. Slots 2 to
                // 6 store getTextOnLongClick as given.
                SelvoNorApplication.getInstance().saveString("subMenuItem1", OperationsActivity.listDataChild.get(OperationsActivity.listDataHeader.get(strGrpPos)).get(strChildPos));
                SelvoNorApplication.getInstance().saveInt("subMenuItemGroupPos1", strGrpPos);
                SelvoNorApplication.getInstance().saveInt("subMenuItemchildPos1", strChildPos);
                arrayListSize = arrayListSize + 1;
            } else if (SelvoNorApplication.getInstance().useString("subMenuItem2").equalsIgnoreCase("")) {
                SelvoNorApplication.getInstance().saveString("subMenuItem2", getTextOnLongClick);
                SelvoNorApplication.getInstance().saveInt("subMenuItemGroupPos2", strGrpPos);
                SelvoNorApplication.getInstance().saveInt("subMenuItemchildPos2", strChildPos);
                arrayListSize = arrayListSize + 1;
            } else if (SelvoNorApplication.getInstance().useString("subMenuItem3").equalsIgnoreCase("")) {
                SelvoNorApplication.getInstance().saveString("subMenuItem3", getTextOnLongClick);
                SelvoNorApplication.getInstance().saveInt("subMenuItemGroupPos3", strGrpPos);
                SelvoNorApplication.getInstance().saveInt("subMenuItemchildPos3", strChildPos);
                arrayListSize = arrayListSize + 1;
            } else if (SelvoNorApplication.getInstance().useString("subMenuItem4").equalsIgnoreCase("")) {
                SelvoNorApplication.getInstance().saveString("subMenuItem4", getTextOnLongClick);
                SelvoNorApplication.getInstance().saveInt("subMenuItemGroupPos4", strGrpPos);
                SelvoNorApplication.getInstance().saveInt("subMenuItemchildPos4", strChildPos);
                arrayListSize = arrayListSize + 1;
            } else if (SelvoNorApplication.getInstance().useString("subMenuItem5").equalsIgnoreCase("")) {
                SelvoNorApplication.getInstance().saveString("subMenuItem5", getTextOnLongClick);
                SelvoNorApplication.getInstance().saveInt("subMenuItemGroupPos5", strGrpPos);
                SelvoNorApplication.getInstance().saveInt("subMenuItemchildPos5", strChildPos);
                arrayListSize = arrayListSize + 1;
            } else if (SelvoNorApplication.getInstance().useString("subMenuItem6").equalsIgnoreCase("")) {
                SelvoNorApplication.getInstance().saveString("subMenuItem6", getTextOnLongClick);
                SelvoNorApplication.getInstance().saveInt("subMenuItemGroupPos6", strGrpPos);
                SelvoNorApplication.getInstance().saveInt("subMenuItemchildPos6", strChildPos);
                arrayListSize = arrayListSize + 1;
            } else {
                Toast.makeText(getContext(), "No more space", Toast.LENGTH_SHORT).show();
            }
            // Saved even when nothing was added, which leaves the stored count unchanged.
            SelvoNorApplication.getInstance().saveInt("arrayListSize", arrayListSize);
            FragmentTransaction ft;
            FragBookingScreen frag = new FragBookingScreen();
            ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.oprFrameLayout, frag);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Reuses the cancel confirmation layout and swaps in the delete-button text. OK removes the
     * slot or slots with this label.
     */
    public void showDialogRemoveFabButtonDialog(int windowAnimation, Context context, final String getTextOnLongClick) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = windowAnimation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_cancle);
        Button btnOk = dialog.findViewById(R.id.ok_button);
        Button btnCancel = dialog.findViewById(R.id.abort);
        TextView textView = dialog.findViewById(R.id.subHeading);
        textView.setText(getResources().getText(R.string.deleteButton));

        btnOk.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                removeFabButton(getTextOnLongClick);
                dialog.dismiss();
            }
        });
        ImageView dialogclose = (ImageView) dialog.findViewById(R.id.dialog_close);
        dialogclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
