package com.selvonor.posbillmobile.app.fragment.BookingScreens;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.adapter.ExpandableListAdapter;
import com.selvonor.posbillmobile.app.fragment.BaseFragment;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Booking screen for the current operation. Every resume re-reads the operation state from the
 * values stored in SelvoNorApplication and rewires the OperationsActivity action bar buttons, so
 * those values must be saved before this fragment is shown.
 */
public class FragBookingScreen extends BaseFragment implements View.OnClickListener {

    static Animation animation;
    public static FrameLayout artikelSearchList, containerRunnerList;
    public static TextView coursenumber;
    public static LinearLayout viewpager_wrapper;
    public TextView tvBtext, qty, tvGprice;
    public String ItemNr, Info, TName;
    public TextView bookingNumber;
    public String bookingNumberCount;
    public String mAddText;
    public LinearLayout llMainViewBooking;
    public FrameLayout multiItemsFrameLayout;
    View mRootView;
    int Pid, groupPosition, childPosition;
    double Saldo;
    NumberFormat n = NumberFormat.getCurrencyInstance(Locale.GERMANY);
    boolean isRunnerlistActive = false, TakeAway;
    String date;

    @Override
    public void onResume() {
        super.onResume();

        // The same layout params object is changed and set back in both branches. Snack mode gives
        // the Bon cell weight 0.3 and swaps Splitten for Parken; otherwise the weight is 0.2.
        LinearLayout.LayoutParams relLayoutParam = (LinearLayout.LayoutParams) ((RelativeLayout) getActivity().findViewById(R.id.mRelBon)).getLayoutParams();

        if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
            ((TextView) getActivity().findViewById(R.id.Bon)).setText(getActivity().getResources().getString(R.string.Ausparken));
            ((RelativeLayout) getActivity().findViewById(R.id.relSplitten)).setVisibility(View.GONE);
            ((RelativeLayout) getActivity().findViewById(R.id.RelParken)).setVisibility(View.VISIBLE);
            relLayoutParam.weight = 0.3f;
            ((RelativeLayout) getActivity().findViewById(R.id.mRelBon)).setLayoutParams(relLayoutParam);
            ((TextView) getActivity().findViewById(R.id.Bon)).getResources().getColor(R.color.colorDarkGreen);
            ((TextView) getActivity().findViewById(R.id.Bon)).getResources().getColor(R.color.colorDarkGreen);
            ((TextView) getActivity().findViewById(R.id.Parken)).getResources().getColor(R.color.colorDarkGreen);
        } else {
            ((TextView) getActivity().findViewById(R.id.Bon)).setText(getActivity().getResources().getString(R.string.Bon));
            relLayoutParam.weight = 0.2f;
            ((RelativeLayout) getActivity().findViewById(R.id.mRelBon)).setLayoutParams(relLayoutParam);
            ((RelativeLayout) getActivity().findViewById(R.id.relSplitten)).setVisibility(View.VISIBLE);
            ((RelativeLayout) getActivity().findViewById(R.id.RelParken)).setVisibility(View.GONE);
            ((TextView) getActivity().findViewById(R.id.Bon)).getResources().getColor(R.color.colorTextGreen);
            ((TextView) getActivity().findViewById(R.id.Parken)).getResources().getColor(R.color.colorTextGreen);
        }

        // Throws NumberFormatException unless "OprPID" holds integer text. The back handler stores
        // "0" here after closing, so a later resume reads Pid 0.
        this.Pid = Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID"));
        SelvoNorApplication.getInstance().saveInt("BID", SelvoNorApplication.getInstance().useInt("BID"));
        this.ItemNr = SelvoNorApplication.getInstance().useString("ItemNr");
        SelvoNorApplication.getInstance().useString("Qty");
        this.Info = SelvoNorApplication.getInstance().useString("Info");
        // Saldo and GPrice are stored with a '.' decimal point and shown through the German
        // currency format, e.g. 12.5 becomes "12,50 €".
        this.Saldo = Double.parseDouble(SelvoNorApplication.getInstance().useString("Saldo"));
        this.TName = SelvoNorApplication.getInstance().useString("TName");
        this.TakeAway = SelvoNorApplication.getInstance().useBoolean("TakeAway");
        ((OperationsActivity) getActivity()).mAddText = SelvoNorApplication.getInstance().useString("AddText");
        // Kept as text because the back handler compares the shown booking number with "0" to
        // decide between checking the bill and closing.
        this.bookingNumberCount = String.valueOf(SelvoNorApplication.getInstance().useInt("BookingCount"));
        if (TakeAway == true) {
            ((OperationsActivity) getActivity()).mIvHome.setVisibility(View.VISIBLE);
        } else {
            ((OperationsActivity) getActivity()).mIvHome.setVisibility(View.GONE);
        }

        // When the runner list is active (bordered star visible), the bordered info icon is used
        // instead of the plain one.
        if (!Info.isEmpty()) {
            if (((OperationsActivity) getActivity()).mIvRunnerStarBorder.getVisibility() == View.VISIBLE) {
                ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.VISIBLE);
                ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);
            } else {
                ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.VISIBLE);
                ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.GONE);
            }
        } else {
            ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);
            ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.GONE);
        }
        bookingNumber.setText(bookingNumberCount);
        // "0" and empty both mean no course. INVISIBLE keeps the view's space in the layout.
        if (SelvoNorApplication.getInstance().useString("LastCourse").equalsIgnoreCase("0") || SelvoNorApplication.getInstance().useString("LastCourse").equalsIgnoreCase("")) {
            coursenumber.setVisibility(View.INVISIBLE);
        } else {
            coursenumber.setText(SelvoNorApplication.getInstance().useString("LastCourse"));
            coursenumber.setVisibility(View.VISIBLE);
        }

        // With zero bookings the course is cleared whatever was shown above, and the stored value
        // is reset so the next booking starts without a course.
        if (SelvoNorApplication.getInstance().useInt("BookingCount") == 0) {
            coursenumber.setVisibility(View.INVISIBLE);
            SelvoNorApplication.getInstance().saveString("LastCourse", "");
        }
        ((OperationsActivity) getActivity()).mProcessNumber.setText(getResources().getText(R.string.Vorgang) + " " + TName);
        tvBtext.setText(SelvoNorApplication.getInstance().useString("BText"));

        // Shows the quantity with a German decimal comma and drops a trailing ",0": "2.0" becomes
        // "2", "10.0" becomes "10", "1.5" becomes "1,5".
        String QtyDecimal = SelvoNorApplication.getInstance().useString("Qty").replace(".", ",");
        if (QtyDecimal.endsWith(",0"))
            qty.setText(QtyDecimal.replace(",0", ""));
        else
            qty.setText(SelvoNorApplication.getInstance().useString("Qty").replace(".", ","));
        tvGprice.setText(String.valueOf(n.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("GPrice")))));
        ((OperationsActivity) getActivity()).mTitlePrice.setText(n.format(Saldo));
        // A cancelled line is drawn in red. Every other line is reset to white, because the views
        // are reused across resumes.
        if (SelvoNorApplication.getInstance().useBoolean("Cancel") == true) {
            qty.setTextColor(Color.RED);
            tvBtext.setTextColor(Color.RED);
            tvGprice.setTextColor(Color.RED);
        } else {
            qty.setTextColor(Color.WHITE);
            tvBtext.setTextColor(Color.WHITE);
            tvGprice.setTextColor(Color.WHITE);
        }

        // The click listeners below read "Info" when tapped, not when set, so the toast always
        // shows the currently stored text.
        if (!SelvoNorApplication.getInstance().useString("Info").equalsIgnoreCase("")) {

            if (((OperationsActivity) getActivity()).mIvRunnerStarBorder.getVisibility() == View.VISIBLE) {
                ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.VISIBLE);
                ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);
            } else {
                ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.VISIBLE);
                ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.GONE);
            }


            ((OperationsActivity) getActivity()).mIvInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelvoNorApplication.showToastLong(getContext(), SelvoNorApplication.getInstance().useString("Info"));
                }
            });
            ((OperationsActivity) getActivity()).mIvInfoBorder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelvoNorApplication.showToastLong(getContext(), SelvoNorApplication.getInstance().useString("Info"));
                }
            });
        } else {
            if (!Info.isEmpty()) {
                if (((OperationsActivity) getContext()).mIvRunnerStarBorder.getVisibility() != View.VISIBLE) {
                    ((OperationsActivity) getContext()).mIvInfo.setVisibility(View.VISIBLE);
                }
                ((OperationsActivity) getContext()).mIvInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SelvoNorApplication.showToastLong(getActivity(), SelvoNorApplication.getInstance().useString("Info"));
                    }
                });
                ((OperationsActivity) getContext()).mIvInfoBorder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SelvoNorApplication.showToastLong(getActivity(), SelvoNorApplication.getInstance().useString("Info"));
                    }
                });
            } else {
                ((OperationsActivity) getContext()).mIvInfo.setVisibility(View.GONE);
                ((OperationsActivity) getContext()).mIvInfoBorder.setVisibility(View.GONE);
            }
        }
        // Each resume starts with the article search list marked inactive.
        SelvoNorApplication.getInstance().saveBoolean("ActiveSearchList", false);

        // Actionbar
        if (getActivity() != null) {

            ((OperationsActivity) getActivity()).rlBookingTitle.setVisibility(View.VISIBLE);
            ((OperationsActivity) getActivity()).llFragOpertitle.setVisibility(View.GONE);

            if (SelvoNorApplication.getInstance().useString("StatusTabbar").equalsIgnoreCase("showTabbar")) {
                ((OperationsActivity) getActivity()).mRelTabBar.setVisibility(View.VISIBLE);
            } else {
                ((OperationsActivity) getActivity()).mRelTabBar.setVisibility(View.VISIBLE);
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                ((OperationsActivity) getActivity()).mRelTabBar.setAnimation(animation);
            }

            ((OperationsActivity) getActivity()).mIvBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SelvoNorApplication.hideKeyBoard(mRootView, getContext());

                    // Back acts on the topmost view. With only the main booking view showing it
                    // leaves the operation; otherwise it closes the multi-item, runner or search
                    // overlay, checked in that order.
                    if (llMainViewBooking.getVisibility() == View.VISIBLE && containerRunnerList.getVisibility() == View.GONE && artikelSearchList.getVisibility() == View.GONE) {

                        // In snack mode, an operation with no bookings goes to the bill check with
                        // the first instant payment method; any other operation is closed.
                        if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                            if (bookingNumber.getText().toString().equalsIgnoreCase("0")) {
                                // These flags are stored before the bill check is started, so that
                                // call already sees them.
                                SelvoNorApplication.getInstance().saveBoolean("fromOperationOverview", true);
                                SelvoNorApplication.getInstance().saveString("showOperationsOverView", "true");
                                GetCheckBill(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"), date);
                            } else {
                                // The PID is read as an argument here, before line 219 overwrites
                                // it with "0". Moving the reset above this call would pass 0.
                                getCloseOperation(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")));
                            }
                        } else {
                            getCloseOperation(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")));

                        }

                        // Marks that no operation is open. onResume parses this same key.
                        SelvoNorApplication.getInstance().saveString("OprPID", "0");
                        ((OperationsActivity) getActivity()).mIvRunnerStar.setVisibility(View.VISIBLE);
                        ((OperationsActivity) getActivity()).mIvRunnerStarBorder.setVisibility(View.GONE);
                        final int param = -1;
                        activateCourseID(param);
                    } else if (multiItemsFrameLayout.getVisibility() == View.VISIBLE) {
                        multiItemsFrameLayout.setVisibility(View.GONE);
                        artikelSearchList.setVisibility(View.GONE);
                        llMainViewBooking.setVisibility(View.VISIBLE);
                        containerRunnerList.setVisibility(View.GONE);

                    } else if (containerRunnerList.getVisibility() == View.VISIBLE) {
                        artikelSearchList.setVisibility(View.GONE);
                        llMainViewBooking.setVisibility(View.VISIBLE);
                        containerRunnerList.setVisibility(View.GONE);
                        multiItemsFrameLayout.setVisibility(View.GONE);
                        ((OperationsActivity) getActivity()).mIvRunnerStar.setVisibility(View.VISIBLE);
                        ((OperationsActivity) getActivity()).mIvRunnerStarBorder.setVisibility(View.GONE);

                        // Leaving the runner list turns the bordered info icon back into the plain
                        // one, mirroring the star swap above.
                        if (((OperationsActivity) getActivity()).mIvInfoBorder.getVisibility() == View.VISIBLE) {
                            ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.GONE);
                            ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.VISIBLE);
                        }

                        isRunnerlistActive = false;
                    } else if (artikelSearchList.getVisibility() == View.VISIBLE) {
                        artikelSearchList.setVisibility(View.GONE);
                        llMainViewBooking.setVisibility(View.VISIBLE);
                        viewpager_wrapper.setVisibility(View.VISIBLE);
                        containerRunnerList.setVisibility(View.GONE);
                        multiItemsFrameLayout.setVisibility(View.GONE);
                        ((OperationsActivity) getActivity()).mIvRunnerStar.setVisibility(View.VISIBLE);
                        ((OperationsActivity) getActivity()).mIvRunnerStarBorder.setVisibility(View.GONE);
                    }
                    // Logs which info icon variant is visible after back handling.
                    Log.e("RunnerInfoStar", "nicht runner " + String.valueOf(((OperationsActivity) getActivity()).mIvInfo.getVisibility() == View.VISIBLE) + " mit runner: " + String.valueOf(((OperationsActivity) getActivity()).mIvInfoBorder.getVisibility() == View.VISIBLE));
                }
            });


            ((OperationsActivity) getActivity()).listAdapter = new ExpandableListAdapter(getActivity(), ((OperationsActivity) getActivity()).listDataHeader, ((OperationsActivity) getActivity()).listDataChild);
            ((OperationsActivity) getActivity()).expListView.setAdapter(((OperationsActivity) getActivity()).listAdapter);

            // Long click on a child item offers to add it as a button
            ((OperationsActivity) getActivity()).expListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    ((OperationsActivity) getActivity()).mDrawerLayout.closeDrawer(Gravity.START);
                    //Get group and child position from the list view
                    long packedPosition = ((OperationsActivity) getActivity()).expListView.getExpandableListPosition(position);
                    // Only child rows are handled. Long clicks on group rows return false, so the
                    // list's default handling still applies.
                    if (ExpandableListView.getPackedPositionType(packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                        groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
                        childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
                        // Children are keyed by the header text at groupPosition, so the header
                        // list and the child map must stay in step.
                        String listChildName = ((OperationsActivity) getActivity()).listDataChild.get(((OperationsActivity) getActivity()).listDataHeader.get(groupPosition)).get(childPosition);
                        // Children named "ignore" (any case) get no dialog, but the event is still
                        // consumed.
                        if (!listChildName.equalsIgnoreCase("ignore")) {
                            showDialogForAddButton(R.style.DialogTheme, getActivity(), groupPosition, childPosition, listChildName);
                        }
                        return true;
                    }
                    return false;
                }
            });

            // Restores the star and info icons to match whether the runner list is still visible
            // after the fragment was paused.
            if (containerRunnerList.getVisibility() == View.VISIBLE) {
                ((OperationsActivity) getActivity()).mIvRunnerStar.setVisibility(View.GONE);
                ((OperationsActivity) getActivity()).mIvRunnerStarBorder.setVisibility(View.VISIBLE);
                if (!SelvoNorApplication.getInstance().useString("Info").isEmpty()) {
                    ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.VISIBLE);
                    ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);
                } else {
                    ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);
                    ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.GONE);
                }
            } else {
                ((OperationsActivity) getActivity()).mIvRunnerStar.setVisibility(View.VISIBLE);
                ((OperationsActivity) getActivity()).mIvRunnerStarBorder.setVisibility(View.GONE);
            }

            ((OperationsActivity) getActivity()).mIvRunnerStar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The runner list opens only from the main view or the search list. The star
                    // then switches to its bordered state, and a visible info icon does too.
                    if (llMainViewBooking.getVisibility() == View.VISIBLE || artikelSearchList.getVisibility() == View.VISIBLE) {
                        getGetRunner();
                        ((OperationsActivity) getActivity()).mIvRunnerStar.setVisibility(View.GONE);
                        ((OperationsActivity) getActivity()).mIvRunnerStarBorder.setVisibility(View.VISIBLE);
                        if (((OperationsActivity) getActivity()).mIvInfo.getVisibility() == View.VISIBLE) {
                            ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.VISIBLE);
                            ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.GONE);

                        }
                    }
                }
            });
            ((OperationsActivity) getActivity()).mIvRunnerStarBorder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bordered star closes the runner list and every other overlay, returning
                    // to the main booking view.
                    isRunnerlistActive = false;
                    artikelSearchList.setVisibility(View.GONE);
                    llMainViewBooking.setVisibility(View.VISIBLE);
                    containerRunnerList.setVisibility(View.GONE);
                    multiItemsFrameLayout.setVisibility(View.GONE);
                    ((OperationsActivity) getActivity()).mIvRunnerStar.setVisibility(View.VISIBLE);
                    ((OperationsActivity) getActivity()).mIvRunnerStarBorder.setVisibility(View.GONE);
                    if (((OperationsActivity) getActivity()).mIvInfoBorder.getVisibility() == View.VISIBLE) {
                        ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(View.GONE);
                        ((OperationsActivity) getActivity()).mIvInfo.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Asks whether a drawer menu entry should become a button. `id` is a style applied as the
     * window animation. The dialog cannot be cancelled, so it only closes through OK, abort or the
     * close icon.
     */
    public void showDialogForAddButton(int id, Context context, final int groupPosition, final int childPosition, final String listChildName) {

        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = id;
        // Android requires window features to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_confirm_cancle);
        final Button btnOKCancel = (Button) dialog.findViewById(R.id.ok_button);
        final Button btnAbortCancel = (Button) dialog.findViewById(R.id.abort);
        final TextView mTvSubHeading = dialog.findViewById(R.id.subHeading);
        mTvSubHeading.setText(getResources().getText(R.string.addButton));
        btnOKCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addMenu runs before dismiss, so it executes while the dialog is still shown.
                addMenu(groupPosition, childPosition, listChildName);
                dialog.dismiss();
            }
        });

        ImageView mDialogClose = dialog.findViewById(R.id.dialog_close);
        mDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnAbortCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With this setting stored as "true" (any case), the runner list loads as soon as the view
        // exists.
        if (SelvoNorApplication.getInstance().useString("ShowRunnerListOnTaskopen").equalsIgnoreCase("true")) {
            getGetRunner();
        }
    }

}
