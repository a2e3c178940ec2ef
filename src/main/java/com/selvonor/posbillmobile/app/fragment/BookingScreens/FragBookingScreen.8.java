package com.selvonor.posbillmobile.app.fragment.BookingScreens;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.tabs.TabLayout;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.activity.CustomerAllBookingsActivity;
import com.selvonor.posbillmobile.app.activity.GetAdditionalItemsZA;
import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.adapter.MyAdapter;
import com.selvonor.posbillmobile.app.common.DecimalInputTextWatcher;
import com.selvonor.posbillmobile.app.fragment.BaseFragment;
import com.selvonor.posbillmobile.app.fragment.BookingScreens.ChildBookingFrags.FragMainGroups;
import com.selvonor.posbillmobile.app.model.Artikel;
import com.selvonor.posbillmobile.app.model.GetCourseCallListModel;
import com.selvonor.posbillmobile.app.model.ViewGetHgugartPageMainHeading;
import com.selvonor.posbillmobile.app.model.ViewGetHgugartPageSubHeading;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;
import java.util.ArrayList;
import java.util.List;

/**
 * Booking screen: main groups as tabs in a pager, course buttons Gang1 to Gang8, and the
 * service-charge and negative-invoice dialogs. The static view fields point at the most recently
 * inflated view.
 */
public class FragBookingScreen extends BaseFragment implements View.OnClickListener {

    public static ViewPager mViewPager;
    public static ArrayList<ViewGetHgugartPageMainHeading> mainHeadLsit = new ArrayList<>();
    /**
     * Static and shared, so it is cleared before each reuse as fragment arguments.
     */
    static Bundle bundle = new Bundle();
    static Animation animation;
    public static List<Artikel> artikelLists = new ArrayList<>();
    public static ArrayList<Artikel> artikelToalLists = new ArrayList<>();
    public static FrameLayout containerRunnerList;
    public static FrameLayout artikelSearchList;
    public static RelativeLayout rlFabLayout;
    public static LinearLayout viewpager_wrapper;
    public static LinearLayout courseList;

    public static TextView coursenumber;
    public static TextView fertig;
    public static TextView gang1;
    public static TextView gang2;
    public static TextView gang3;
    public static TextView gang4;
    public static TextView gang5;
    public static TextView gang6;
    public static TextView gang7;
    public static TextView gang8;
    /**
     * Selected course, 1-based; 0 means no course is active.
     */
    public static int activate = 0;
    static FloatingActionMenu fabMenu;
    /**
     * Read once when the class loads, so later changes to the stored "arrayListSize" are not seen
     * here.
     */
    static int arrayListSize = SelvoNorApplication.getInstance().useInt("arrayListSize");
    private static final int[] ITEM_DRAWABLES = {R.drawable.info, R.drawable.info, R.drawable.info, R.drawable.info, R.drawable.info, R.drawable.info};
    /**
     * Indexed 0 to 7 alongside gang1 to gang8. getCourseCall() "false" marks a course that can
     * still be selected.
     */
    private static ArrayList<GetCourseCallListModel> courseCall_class;
    View mRootView;
    TabLayout tabLayout;
    ImageView arrow;
    boolean flag = true;
    RelativeLayout rlHideShow, relProgress;
    ProgressBar progressBar;
    boolean flag1 = true;
    private HorizontalScrollView horizontalScollView, horizontalScollView1;
    ImageView ivCross;
    public LinearLayout llMainViewBooking;
    public LinearLayout llStorno;
    public LinearLayout llZA;
    public LinearLayout llZT;
    public FrameLayout multiItemsFrameLayout;
    public TextView za;
    public TextView qty;
    public TextView bookingNumber;
    public TextView tvBtext;
    public TextView tvGprice;
    public LinearLayout LastOprLayout;
    ArrayList<String> title = new ArrayList<>();
    int groupPosition;
    int childPosition;
    boolean ServiceChargeAccept = false;
    double ServiceChargeAmount;
    boolean InvoiceNegativ;
    String date;
    int Pid;

    public void showDialogServiceCharge(final int windowAnimations, Context mContext) {
        final Dialog dialog = new Dialog(mContext);
        dialog.getWindow().getAttributes().windowAnimations = windowAnimations;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        SelvoNorApplication.getInstance().hideProgress(getContext());
        dialog.dismiss();
        dialog.setContentView(R.layout.show_dialog_extra_content);
        final EditText etcalculatedQuantity = dialog.findViewById(R.id.etcalculatedQuantity);
        etcalculatedQuantity.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        etcalculatedQuantity.addTextChangedListener(new DecimalInputTextWatcher(etcalculatedQuantity, 2));
        // String.valueOf writes a dot, e.g. 2.5 becomes "2.5" and 0 becomes "0.0".
        etcalculatedQuantity.setText(String.valueOf(ServiceChargeAmount));

        Button ok_btn = dialog.findViewById(R.id.ok_button);

        final TextView title = dialog.findViewById(R.id.title);
        title.setText(getResources().getText(R.string.Servicegebühr));
        final TextView priceCal = dialog.findViewById(R.id.priceCal);
        priceCal.setVisibility(View.GONE);
        dialog.findViewById(R.id.tvG).setVisibility(View.GONE);
        priceCal.setText(SelvoNorApplication.getInstance().useString("PriceCalculationText"));

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input, or input ending in a comma, is ignored and the dialog stays open.
                if (!etcalculatedQuantity.getText().toString().equalsIgnoreCase("") && !(etcalculatedQuantity.getText().toString().endsWith(","))) {
                    ServiceChargeAccept = true;
                    // The comma decimal separator becomes a dot for parseDouble, e.g. "3,50" gives
                    // 3.5.
                    ServiceChargeAmount = Double.parseDouble(etcalculatedQuantity.getText().toString().replace(",", "."));
                    // With InvoiceNegativ set, the bill is created by the negative-invoice dialog
                    // instead, so each OK leads to exactly one CreateBill call.
                    if (InvoiceNegativ) {
                        showDialogNegativeInvoice(R.style.DialogTheme, getActivity());
                    } else {
                        ((OperationsActivity) getActivity()).CreateBill(Pid, SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"),
                                ServiceChargeAmount, ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, Double.parseDouble(bookingNumber.getText().toString()), "", 0);
                    }
                    // Only this dialog closes; the negative-invoice dialog is a separate Dialog
                    // and stays open.
                    dialog.dismiss();
                }
            }
        });

        Button cancel_bt = dialog.findViewById(R.id.cancel_button);
        cancel_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel creates no bill and leaves ServiceChargeAccept and ServiceChargeAmount
                // unchanged.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(getContext());
                etcalculatedQuantity.setText("");
                dialog.dismiss();
            }
        });

        dialog.show();


    }

    public void showDialogNegativeInvoice(final int windowAnimations, Context mContext) {
        final Dialog dialog = new Dialog(mContext);
        dialog.getWindow().getAttributes().windowAnimations = windowAnimations;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.negative_invoice);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        Button ok_btn = dialog.findViewById(R.id.ok_button);

        final TextView title = dialog.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.InvoiceNegativ));


        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons create the bill. They differ only in the InvoiceNegativ value
                // passed.
                InvoiceNegativ = true;
                (((OperationsActivity) getActivity())).CreateBill(Pid, SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"),
                        ServiceChargeAmount,
                        ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, Double.parseDouble(bookingNumber.getText().toString()), "", 0);
                dialog.dismiss();
            }
        });

        Button cancel_bt = dialog.findViewById(R.id.cancel_button);
        cancel_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InvoiceNegativ = false;
                ((OperationsActivity) getActivity()).CreateBill(Pid, SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"),
                        ServiceChargeAmount,
                        ServiceChargeAccept, InvoiceNegativ, InvoiceNegativ, date, Double.parseDouble(bookingNumber.getText().toString()), "", 0);
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    public void combineAllArtikel() {
        SelvoNorApplication.getInstance().saveString("PID", String.valueOf(Pid));
        // Rebuilt from scratch on each call so articles are not added twice.
        artikelToalLists.clear();
        // Left as is; artikelLists is rebound at 212 to a sub-heading's own list, so this clear
        // empties that list.
        artikelLists.clear();

        Log.e("combinaAllArtikel", "Methode combine");
        Log.e("LISTSIZE", String.valueOf(mainHeadLsit.size()));
        for (int i = 0; i < mainHeadLsit.size(); i++) {
            List<ViewGetHgugartPageSubHeading> viewGetHgugartPageSubHeadings =
                    mainHeadLsit.get(i).getViewGetHgugartPageSubHeadings();
            for (int j = 0; j < viewGetHgugartPageSubHeadings.size(); j++) {
                // This rebinds artikelLists to the sub-heading's own list rather than filling it;
                // only artikelToalLists gathers every article.
                artikelLists = viewGetHgugartPageSubHeadings.get(j).getArtikel();
                artikelToalLists.addAll(artikelLists);
            }
        }
        artikelSearchList.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the pager's layout space while the search list covers it. The runner
        // list is removed from layout with GONE.
        viewpager_wrapper.setVisibility(View.INVISIBLE);
        containerRunnerList.setVisibility(View.GONE);
        ((OperationsActivity) getActivity()).mIvRunnerStar.setVisibility(View.VISIBLE);
        ((OperationsActivity) getActivity()).mIvRunnerStarBorder.setVisibility(View.GONE);
        CombineListFragment fragment = new CombineListFragment();
        bundle.clear();
        bundle.putSerializable("combineItems", artikelToalLists);
        fragment.setArguments(bundle);
        // On the back stack, so Back pops the combined list. The visibility changes above are not
        // undone by that.
        getActivity().getSupportFragmentManager().beginTransaction()
                .addToBackStack("")
                .replace(R.id.artikelSearchList, fragment).commit();
        Log.e("Artikels", String.valueOf(artikelToalLists.size()));

    }

    private void setupViewPager() {
        // getChildFragmentManager throws IllegalStateException on a fragment that is not attached,
        // so return early.
        if (!isAdded()) {
            return;
        }
        List<Artikel> artkleList = new ArrayList<>();
        MyAdapter adapter = new MyAdapter(getChildFragmentManager());
        for (int i = 0; i < mainHeadLsit.size(); i++) {
            List<ViewGetHgugartPageSubHeading> viewGetHgugartPageSubHeadings =
                    mainHeadLsit.get(i).getViewGetHgugartPageSubHeadings();
            for (int j = 0; j < viewGetHgugartPageSubHeadings.size(); j++) {
                // After the inner loop this holds only the articles of the group's last
                // sub-heading, and that list is what the page receives.
                artkleList = viewGetHgugartPageSubHeadings.get(j).getArtikel();
                Log.e("artkleList.....", String.valueOf(viewGetHgugartPageSubHeadings.get(j).getArtikel()));
            }
            adapter.addFragment(FragMainGroups.newInstance(viewGetHgugartPageSubHeadings, artkleList), mainHeadLsit.get(i).getHauptgruppe());
            adapter.notifyDataSetChanged();
        }
        // Keeps 3 pages on each side of the current one alive, so nearby groups are not rebuilt
        // while swiping.
        mViewPager.setOffscreenPageLimit(3);

        // setupWithViewPager listens for adapter changes, so the tabs fill in once setAdapter runs
        // on the next line.
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.setAdapter(adapter);
        mViewPager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow:
                // flag true means the panel is hidden. The arrow turns 0 to 90 degrees and the
                // panel slides in.
                if (flag) {
                    flag = false;
                    final RotateAnimation rotateAnimation = new RotateAnimation(0, 90,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);

                    rotateAnimation.setInterpolator(new DecelerateInterpolator());
                    rotateAnimation.setRepeatCount(0);
                    rotateAnimation.setDuration(200);
                    // fillAfter keeps the arrow at its end angle once the 200 ms animation
                    // finishes.
                    rotateAnimation.setFillAfter(true);
                    arrow.startAnimation(rotateAnimation);
                    rlHideShow.setVisibility(View.VISIBLE);
                    animation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_slide_in);
                    rlHideShow.setAnimation(animation);

                } else {
                    flag = true;
                    final RotateAnimation rotateAnimation = new RotateAnimation(90, 0,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);

                    rotateAnimation.setInterpolator(new DecelerateInterpolator());
                    rotateAnimation.setRepeatCount(0);
                    rotateAnimation.setDuration(200);
                    rotateAnimation.setFillAfter(true);
                    arrow.startAnimation(rotateAnimation);
                    rlHideShow.setVisibility(View.GONE);
                    animation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_slide_out);
                    rlHideShow.setAnimation(animation);

                }
                break;
            case R.id.llZT:

                ((OperationsActivity) getActivity()).getAdditionalText(SelvoNorApplication.getInstance().useInt("BID"),Pid,date);
                break;
            case R.id.llZA:

                Intent mIntent = new Intent(getActivity(), GetAdditionalItemsZA.class);
                // The quantity text uses a comma decimal, e.g. "2,5" gives 2.5. Empty or
                // non-numeric text throws NumberFormatException.
                mIntent.putExtra("BaseArticleQty", Double.parseDouble(qty.getText().toString().replace(",",".")));
                startActivity(mIntent);
                break;
            case R.id.lastOprLayout:

                callBookingOperationScreen();
                break;

            case R.id.llStorno:
                boolean boolStorno = true;
                // When BonNr is 0 the booking is cancelled at once with the stored OprPID, BID and
                // Qty. Otherwise a confirmation dialog comes first. OprPID must parse as an int,
                // and Qty may use a comma, e.g. "1,5" gives 1.5.
                if (SelvoNorApplication.getInstance().useInt("BonNr") == 0) {
                    CancelBooking(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")),
                            SelvoNorApplication.getInstance().useInt("BID"), Double.parseDouble(SelvoNorApplication.getInstance().useString("Qty").replace(",", ".")), "", boolStorno);

                } else {
                    showDialogForCancel(R.style.DialogTheme, getActivity());
                }

                break;
            // Each Gang button passes its 0-based index, so Gang1 gives 0 and Gang8 gives 7.
            case R.id.Gang1:
                int i = 0;
                activateCourseID(i);
                break;
            case R.id.Gang2:
                int j = 1;
                activateCourseID(j);
                break;
            case R.id.Gang3:
                int k = 2;
                activateCourseID(k);
                break;
            case R.id.Gang4:
                int q = 3;
                activateCourseID(q);
                break;
            case R.id.Gang5:
                int w = 4;
                activateCourseID(w);
                break;
            case R.id.Gang6:
                int e = 5;
                activateCourseID(e);
                break;
            case R.id.Gang7:
                int r = 6;
                activateCourseID(r);
                break;
            case R.id.Gang8:
                int t = 7;
                activateCourseID(t);
                break;
            case R.id.Fertig:
                Log.e("clicktest", "OnClick funktioniert");
                deactivateCourseView();
                // A negative index makes activateCourseID reset every uncalled course.
                int none = -1;
                activateCourseID(none);
            default:
        }
    }

    public static int getCourseNumber() {
        return activate;
    }

    // Toggles the selected course (1-based in "activate"); a negative index resets all uncalled courses.
    public void activateCourseID(int i) {
        // "activate" is 1-based with 0 meaning none, so index 0 (Gang1) becomes course 1.
        int courseNumber = i + 1;
        TextView[] courseCall = {gang1, gang2, gang3, gang4, gang5, gang6, gang7, gang8};
        // Tapping the course that is already active turns it off: activate goes to 0 and "Course"
        // is saved as "".
        if ((activate == courseNumber) && (i >= 0)) {
            activate = 0;
            courseCall[i].setBackgroundResource(R.color.colorLightGreen);
            SelvoNorApplication.getInstance().saveString("Course", "");
        } else {
            if (i < 0) {
                activate = 0;
                SelvoNorApplication.getInstance().saveString("Course", "");
                for (int o = 0; o < 8; o++) {
                    // Needs at least 8 entries in courseCall_class; fewer throws
                    // IndexOutOfBoundsException. Only courses whose getCourseCall() is "false" go
                    // back to light green; called courses keep their colour.
                    if (courseCall_class.get(o).getCourseCall().equalsIgnoreCase("false")){
                        courseCall[o].setBackgroundResource(R.color.colorLightGreen);}
                }
            } else {
                // A course whose getCourseCall() is not "false" cannot be selected, and the click
                // changes nothing.
                if (courseCall_class.get(i).getCourseCall().equalsIgnoreCase("false") && (courseNumber != activate)) {
                    for (int u = 0; u < 8; u++) {

                        if (i == u) {
                            activate = i + 1;
                            courseCall[i].setBackgroundResource(R.color.colorFinishGreen);
                            SelvoNorApplication.getInstance().saveString("Course", String.valueOf(activate));
                        } else {
                            if(courseCall_class.get(u).getCourseCall().equalsIgnoreCase("false"))
                            {
                                courseCall[u].setBackgroundResource(R.color.colorLightGreen);
                            }
                        }
                    }
                }

            }

        }
        Log.e("activate; ", String.valueOf(activate));

    }

    @Override
    public void onDestroyView() {
        OperationsActivity.timestforwindowchanged = -1;
        super.onDestroyView();
    }

    private void callBookingOperationScreen() {
        try {
            // A booking number of "0" shows a toast instead of opening the booking list.
            if (!bookingNumber.getText().toString().equalsIgnoreCase("0")) {
                startActivity(new Intent(getActivity(), CustomerAllBookingsActivity.class));
            } else {
                SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.NoArticleFound));
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public void initViews() {
        OperationsActivity.tablelist.clear();
        fabMenu = mRootView.findViewById(R.id.fabMenu);
        rlFabLayout = mRootView.findViewById(R.id.rlFabLayout);
        fabMenu.setIconAnimated(false);
        fabMenu.setAnimated(false);
        fabMenu.setMenuButtonColorRipple(Color.WHITE);
        fabMenu.setMenuButtonColorPressed(getResources().getColor(R.color.colorDarkGreen));
        fabMenu.setMenuButtonColorNormal(getResources().getColor(R.color.colorLightGreen));

        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // flag1 flips on every toggle, whatever "opened" says, so the colour alternates
                // with each tap.
                if (flag1) {
                    fabMenu.setMenuButtonColorNormal(getResources().getColor(R.color.colorTextGreen));
                    flag1 = false;
                } else if (!flag1) {
                    fabMenu.setMenuButtonColorNormal(getResources().getColor(R.color.colorLightGreen));
                    flag1 = true;
                }
            }
        });

        initArcMenu(fabMenu, strForArcSubMenu, strForArcSubMenuGrpPosition, strForArcSubMenuChildPosition, ITEM_DRAWABLES, arrayListSize, groupPosition, childPosition);
        multiItemsFrameLayout = mRootView.findViewById(R.id.multiItemsFrameLayout);
        containerRunnerList = mRootView.findViewById(R.id.containerRunnerList);
        horizontalScollView = mRootView.findViewById(R.id.horizontalScollView);
        horizontalScollView1 = mRootView.findViewById(R.id.horizontalScollView1);
        ivCross = mRootView.findViewById(R.id.ivCross);
        llMainViewBooking = mRootView.findViewById(R.id.llMainViewBooking);
        mViewPager = mRootView.findViewById(R.id.viewpager);
        tabLayout = mRootView.findViewById(R.id.tabLayout);

        arrow = mRootView.findViewById(R.id.arrow);
        rlHideShow = mRootView.findViewById(R.id.rlHideShow);
        relProgress = mRootView.findViewById(R.id.relProgress);
        progressBar = mRootView.findViewById(R.id.progressBar);
        za = mRootView.findViewById(R.id.ZA);
        llZA = mRootView.findViewById(R.id.llZA);
        llZT = mRootView.findViewById(R.id.llZT);
        llStorno = mRootView.findViewById(R.id.llStorno);

        bookingNumber = mRootView.findViewById(R.id.bookingNumber);
        qty = mRootView.findViewById(R.id.qty);
        tvBtext = mRootView.findViewById(R.id.tvBtext);
        tvGprice = mRootView.findViewById(R.id.tvGprice);
        artikelSearchList = mRootView.findViewById(R.id.artikelSearchList);
        LastOprLayout = mRootView.findViewById(R.id.lastOprLayout);
        viewpager_wrapper = mRootView.findViewById(R.id.viewpager_wrapper);
        courseList = mRootView.findViewById(R.id.courseList);
        coursenumber = mRootView.findViewById(R.id.courseNumberView);
        fertig = mRootView.findViewById(R.id.Fertig);
        gang1 = mRootView.findViewById(R.id.Gang1);
        gang2 = mRootView.findViewById(R.id.Gang2);
        gang3 = mRootView.findViewById(R.id.Gang3);
        gang4 = mRootView.findViewById(R.id.Gang4);
        gang5 = mRootView.findViewById(R.id.Gang5);
        gang6 = mRootView.findViewById(R.id.Gang6);
        gang7 = mRootView.findViewById(R.id.Gang7);
        gang8 = mRootView.findViewById(R.id.Gang8);

        // This cast requires fabMenu's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams fabParams = (RelativeLayout.LayoutParams) fabMenu.getLayoutParams();
        fabParams.addRule(RelativeLayout.ALIGN_BOTTOM);
        fabParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        if ((SelvoNorApplication.getInstance().useBoolean("boolCourse"))){
            // Shifts the menu left of the course column, e.g. width 120 gives a right margin of
            // 122. With WRAP_CONTENT (-2) or MATCH_PARENT (-1) the margin becomes 0 or 1.
            fabParams.setMargins(0, 0, courseList.getLayoutParams().width + 2, 0);
        }
         else {
            fabParams.setMargins(0, 0, 2, 0);
        }

        // Setting the params again applies the changed rules and margins.
        fabMenu.setLayoutParams(fabParams);

    }
}
