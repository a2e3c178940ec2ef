package com.selvonor.posbillmobile.app.fragment.BookingScreens;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.github.clans.fab.FloatingActionMenu;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.activity.QrcodeScanner.ScannerActivity;
import com.selvonor.posbillmobile.app.activity.split.SplitActivity;
import com.selvonor.posbillmobile.app.adapter.SpinnerAdapter;
import com.selvonor.posbillmobile.app.fragment.BaseFragment;
import com.selvonor.posbillmobile.app.model.GetCourseCallListModel;
import com.selvonor.posbillmobile.app.multithreading.MyThreadHandler;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The views in the static fields below are shared by the static course methods. Those methods
 * throw NullPointerException if they run before the fields hold views.
 */
public class FragBookingScreen extends BaseFragment implements View.OnClickListener {

    public LinearLayout llMainViewBooking;
    public TextView bookingNumber;
    View mRootView;
    public LinearLayout LastOprLayout;

    ArrayList<String> title = new ArrayList<>();
    Calendar cal = Calendar.getInstance();

    public String TName;

    SpinnerAdapter Spinnerdapter;
    FirebaseAnalytics mFirebaseAnalytics;
    static FloatingActionMenu fabMenu;
    public static FrameLayout artikelSearchList;

    public static FrameLayout containerRunnerList;


    public static TextView coursenumber;

    public static LinearLayout courseList;

    public static LinearLayout viewpager_wrapper;

    public static TextView gang1;
    public static TextView gang2;
    public static TextView gang3;
    public static TextView gang4;
    public static TextView gang5;
    public static TextView gang6;
    public static TextView gang7;
    public static TextView gang8;

    public static TextView fertig;

    private HorizontalScrollView horizontalScollView;
    private HorizontalScrollView horizontalScollView1;

    private boolean inititalize = false;

    static Animation animation;

    /**
     * This value is shared by all instances and reset to 0 each time the view is created.
     */
    public static int activate = 0;

    String date;

    // date string format
    private static final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");


    /**
     * This list is read by the static initCourses(), so all instances share it. Until it is
     * filled, initCourses() only logs a NullPointerException.
     */
    private static ArrayList<GetCourseCallListModel> courseCall_class;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_frag_booking_screen_courses, container, false);

        // The timestamp is taken once, when the view is created. Every bill, invoice and split
        // call in this fragment sends that same value. The 'Z' is a literal character, so the
        // local time is formatted without any zone conversion.
        date = sdf.format(cal.getTime());
        initViews();
        initListners();

        // Without boolCourse the course column is hidden right away. This call must follow
        // initViews(), because deactivateCourseView() uses the views.
        if (SelvoNorApplication.getInstance().useBoolean("boolCourse"))
            new MyThreadHandler(1).start();
        else
            deactivateCourseView();

        // A single tap on either horizontal scroll view opens the booking operation screen. All
        // other gestures are left to the scroll view.
        final GestureDetector detector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                callBookingOperationScreen();

                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        // Returning false passes the touch on, so the scroll view still scrolls while the detector
        // watches for taps.
        horizontalScollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);

                return false;
            }
        });
        horizontalScollView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);

                return false;
            }
        });

        // Charge artikels

        ((OperationsActivity) getActivity()).mRelBar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Integer.parseInt throws NumberFormatException if OprPID is empty or not
                        // numeric. The same holds for every handler here that parses OprPID.
                        if (SelvoNorApplication.getInstance().useBoolean("SnackModus"))
                            GetCheckBill(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"), date);
                        else
                            GetCheckBill(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"), date);
                    }
                });

        ((OperationsActivity) getActivity()).mRelBon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A bookingNumber of "0" means there is nothing booked to close. In snack
                        // mode that case goes to GetCheckBill with the overview flags set. Any
                        // other count closes the operation, and outside snack mode a ticket is
                        // printed instead.
                        if (((llMainViewBooking.getVisibility()) == View.VISIBLE)) {
                            if (SelvoNorApplication.getInstance().useBoolean("SnackModus")) {
                                if (bookingNumber.getText().toString().equalsIgnoreCase("0")) {
                                        SelvoNorApplication.getInstance().saveBoolean("fromOperationOverview", true);
                                        SelvoNorApplication.getInstance().saveString("showOperationsOverView", "true");
                                        GetCheckBill(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"), date);
                                    }

                                else
                                    getCloseOperation(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")));
                            } else {
                                Ticket();
                            }

                        }

                        // This check is separate from the one above and runs whatever the first
                        // one did.
                        if (((containerRunnerList.getVisibility()) == View.VISIBLE)) {
                            if (SelvoNorApplication.getInstance().useBoolean("SnackModus"))
                            {
                                if (bookingNumber.getText().toString().equalsIgnoreCase("0")){
                                    SelvoNorApplication.getInstance().saveBoolean("fromOperationOverview", true);
                                    SelvoNorApplication.getInstance().saveString("showOperationsOverView", "true");
                                    GetCheckBill(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), SelvoNorApplication.getInstance().useString("InstantPaymentMethod1"), date);
                                }

                                else
                                    getCloseOperation(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")));
                            } else {
                                Ticket();
                            }

                        }

                    }
                });
        ((OperationsActivity) getActivity()).mRelRechnung.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SelvoNorApplication.getInstance().saveBoolean("fromOperationOverview", false);
                        ((OperationsActivity) getActivity()).RDPrintInvoiceDialog(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), R.style.DialogTheme, getActivity(), date, mRootView, "fromBookingScreen", bookingNumber.getText().toString());

                    }
                });

        ((OperationsActivity) getActivity()).mRelParken.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Parking applies only in snack mode and only once something is booked. In
                        // every other case the click does nothing.
                        if (SelvoNorApplication.getInstance().useBoolean("SnackModus"))
                            if (!bookingNumber.getText().toString().equalsIgnoreCase("0")) {
                                getCloseOperation(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")));

                            }
                    }
                });
        ((OperationsActivity) getActivity()).mRelSplitten.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Splitting needs at least one booking. With "0" the user only sees the
                        // NoData toast.
                        if (!bookingNumber.getText().toString().equalsIgnoreCase("0")) {
                            Intent splitting = new Intent(getActivity(), SplitActivity.class);
                            splitting.putExtra("PID", Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")));
                            splitting.putExtra("TName", TName);
                            splitting.putExtra("Date", date);
                            splitting.putExtra("FromFragBooking", false);
                            startActivity(splitting);

                            Log.e("Splitscreen", "Klappt");
                        } else
                            SelvoNorApplication.showToast(getContext(), getResources().getString(R.string.NoData));

                    }
                });


        Spinnerdapter = new SpinnerAdapter(getActivity(), title);
        ((OperationsActivity) getActivity()).expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The child whose text is "Kundenkarte scannen" opens the scanner for customer
                // info. Every other child goes to checkApiCallForChild.
                if (((OperationsActivity) getActivity()).listDataChild.get(((OperationsActivity) getActivity()).listDataHeader.get(groupPosition)).get(childPosition).equalsIgnoreCase("Kundenkarte scannen")) {
                    Intent intent = new Intent(getActivity(), ScannerActivity.class);
                    intent.putExtra("ForCustomerInfo", true);
                    startActivity(intent);
                } else {
                    ((OperationsActivity) getActivity()).checkApiCallForChild(Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")), groupPosition, childPosition, ((OperationsActivity) getActivity()).listDataHeader.get(groupPosition), ((OperationsActivity) getActivity()).listDataChild.get(((OperationsActivity) getActivity()).listDataHeader.get(groupPosition)).get(childPosition), bookingNumber.getText().toString());
                }
                // Returning false leaves the click to the list's default handling.
                return false;
            }
        });

        ((OperationsActivity) getActivity()).expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                ((OperationsActivity) getActivity()).checkApiCallForGroup(groupPosition, ((OperationsActivity) getActivity()).listDataHeader.get(groupPosition), Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")));
            }
        });
        ((OperationsActivity) getActivity()).expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                ((OperationsActivity) getActivity()).checkApiCallForGroup(groupPosition, ((OperationsActivity) getActivity()).listDataHeader.get(groupPosition), Integer.parseInt(SelvoNorApplication.getInstance().useString("OprPID")));
            }
        });


        // The value 0 is View.VISIBLE and 8 is View.GONE. The runner star is first shown and then,
        // after runBackThreadForGethugart(), switched back. The star border stays visible at the
        // end.
        if (SelvoNorApplication.getInstance().useString("ShowRunnerListOnTaskopen").equalsIgnoreCase("true")) {

            SelvoNorApplication.getInstance().hideProgress(getContext());
            llMainViewBooking.setVisibility(View.VISIBLE);
            containerRunnerList.setVisibility(View.VISIBLE);
            viewpager_wrapper.setVisibility(View.VISIBLE);
            LastOprLayout.setVisibility(View.VISIBLE);
            ((OperationsActivity) getActivity()).mIvRunnerStar.setVisibility(0);
            ((OperationsActivity) getActivity()).mIvRunnerStarBorder.setVisibility(8);
            // mIvInfo stays GONE either way. Only the border depends on whether "Info" is empty.
            if (!SelvoNorApplication.getInstance().useString("Info").isEmpty()) {
                ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(0);
                ((OperationsActivity) getActivity()).mIvInfo.setVisibility(8);
            } else {
                ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(8);
                ((OperationsActivity) getActivity()).mIvInfo.setVisibility(8);
            }


            runBackThreadForGethugart();
            ((OperationsActivity) getActivity()).mIvRunnerStar.setVisibility(8);
            ((OperationsActivity) getActivity()).mIvRunnerStarBorder.setVisibility(0);
            if (!SelvoNorApplication.getInstance().useString("Info").isEmpty()) {
                ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(0);
                ((OperationsActivity) getActivity()).mIvInfo.setVisibility(8);
            } else {
                ((OperationsActivity) getActivity()).mIvInfoBorder.setVisibility(8);
                ((OperationsActivity) getActivity()).mIvInfo.setVisibility(8);
            }
        } else
            getGetHgugart();

        // The flag is only ever set to true here, never reset.
        if (SelvoNorApplication.getInstance().useString("ArticleSearch").equalsIgnoreCase("true"))
            inititalize = true;


        // This re-applies the course colours to the freshly created views from whatever
        // courseCall_class currently holds.
        initCourses();

        // Each new view starts with activate at 0 and an empty "Course" value.
        activate = 0;
            SelvoNorApplication.getInstance().saveString("Course", "");
        if (SelvoNorApplication.getInstance().useBoolean("CourseCall")) {
            coursenumber.setTextColor(getResources().getColor(R.color.red_cousecall));

        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        return mRootView;
    }


    /**
     * Colours the background of gang1..gang8 for each entry whose getCourseCall() is "true",
     * matching entry i to gang(i + 1). If coursenumber shows that same number ("1".."8"), its text
     * turns red too. Entries past index 7 are ignored.
     */
    public static void initCourses() {
        try {
            Log.e("courseCallSize", String.valueOf(courseCall_class.size()));
            for (int i = 0; i < courseCall_class.size(); i++) {
                switch (i) {
                    case 0:
                        if (courseCall_class.get(i).getCourseCall().equalsIgnoreCase("true")) {
                            gang1.setBackgroundResource(R.color.red_cousecall);
                            if (coursenumber.getText().equals("1")) {
                                coursenumber.setTextColor(SelvoNorApplication.getAppContext().getResources().getColor(R.color.red_cousecall));
                            }
                        }
                        break;
                    case 1:
                        if (courseCall_class.get(i).getCourseCall().equalsIgnoreCase("true")) {
                            gang2.setBackgroundResource(R.color.red_cousecall);
                            if (coursenumber.getText().equals("2")) {
                                coursenumber.setTextColor(SelvoNorApplication.getAppContext().getResources().getColor(R.color.red_cousecall));
                            }
                        }
                        break;
                    case 2:
                        if (courseCall_class.get(i).getCourseCall().equalsIgnoreCase("true")) {
                            gang3.setBackgroundResource(R.color.red_cousecall);
                            if (coursenumber.getText().equals("3")) {
                                coursenumber.setTextColor(SelvoNorApplication.getAppContext().getResources().getColor(R.color.red_cousecall));
                            }
                        }
                        break;
                    case 3:
                        if (courseCall_class.get(i).getCourseCall().equalsIgnoreCase("true")) {
                            gang4.setBackgroundResource(R.color.red_cousecall);
                            if (coursenumber.getText().equals("4")) {
                                coursenumber.setTextColor(SelvoNorApplication.getAppContext().getResources().getColor(R.color.red_cousecall));
                            }
                        }
                        break;
                    case 4:
                        if (courseCall_class.get(i).getCourseCall().equalsIgnoreCase("true")) {
                            gang5.setBackgroundResource(R.color.red_cousecall);
                            if (coursenumber.getText().equals("5")) {
                                coursenumber.setTextColor(SelvoNorApplication.getAppContext().getResources().getColor(R.color.red_cousecall));
                            }
                        }
                        break;
                    case 5:
                        if (courseCall_class.get(i).getCourseCall().equalsIgnoreCase("true")) {
                            gang6.setBackgroundResource(R.color.red_cousecall);
                            if (coursenumber.getText().equals("6")) {
                                coursenumber.setTextColor(SelvoNorApplication.getAppContext().getResources().getColor(R.color.red_cousecall));
                            }
                        }
                        break;
                    case 6:
                        if (courseCall_class.get(i).getCourseCall().equalsIgnoreCase("true")) {
                            gang7.setBackgroundResource(R.color.red_cousecall);
                            if (coursenumber.getText().equals("7")) {
                                coursenumber.setTextColor(SelvoNorApplication.getAppContext().getResources().getColor(R.color.red_cousecall));
                            }
                        }
                        break;
                    case 7:
                        if (courseCall_class.get(i).getCourseCall().equalsIgnoreCase("true")) {
                            gang8.setBackgroundResource(R.color.red_cousecall);
                            if (coursenumber.getText().equals("8")) {
                                coursenumber.setTextColor(SelvoNorApplication.getAppContext().getResources().getColor(R.color.red_cousecall));
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (NullPointerException e) {
            // Reached when courseCall_class is null, when an entry's getCourseCall() is null, or
            // when one of the views is unset. Entries after the failing one are not coloured.
            Log.e("NullpointerException:", "coursecall_class Arraylist has a NPE");
        }
    }


    /**
     * Returns the height for each of the nine course views. It does not return until
     * viewpager_wrapper reports a non-zero height, so it only ends after that view has been laid
     * out. For example, a height of 901 becomes 900, and 900 / 9 gives 100 px per view.
     */
    public static int setCoursesHeight() {

        // waits until the wrapper has been laid out
        int height = viewpager_wrapper.getHeight();
        // This re-reads the height on every pass. There is no timeout, so a wrapper that keeps a
        // height of 0 keeps this loop running.
        while (height == 0) {
            Log.e("Height", String.valueOf(height));
            height = viewpager_wrapper.getHeight();

        }
        // Subtracting one pixel first keeps the nine views together no taller than height - 1 (9 *
        // 100 = 900 for 901).
        height = height - 1;


        int mainHeight = height / 9;

        return mainHeight;

    }


    private static int getPixels() {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Uses 83% of the full screen width, truncated. For example, 1080 * 0.83 = 896.4 becomes
        // 896 px.
        return (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.83);
    }


    /**
     * Converts dp to whole pixels, rounding to the nearest. For example, 10 dp at density 2.625 is
     * 26.25 + 0.5 = 26.75, which becomes 26.
     */
    private static int getConvertedPixels(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Adds the same +0.5 but keeps the float, so 10 dp at density 2.625 gives 26.75, not 26.
     */
    private static float getPixelsN(double dp) {
        return (float) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5);
    }

    /**
     * Shows the course column at a fixed height per view and narrows the main containers to 83% of
     * the screen. It must run after viewpager_wrapper has been laid out, or setCoursesHeight()
     * keeps waiting.
     */
    public static void actCourseView() {
        Log.e("bis hierher", "1 ging es");
        int height = setCoursesHeight();
        // All nine views (gang1..gang8 and fertig) get gang1's LayoutParams object itself, not a
        // copy. A later change to one view's params therefore changes them all.
        ViewGroup.LayoutParams lp = gang1.getLayoutParams();
        lp.height = height;
        gang1.setLayoutParams(lp);
        gang2.setLayoutParams(lp);
        gang3.setLayoutParams(lp);
        gang4.setLayoutParams(lp);
        gang5.setLayoutParams(lp);
        gang6.setLayoutParams(lp);
        gang7.setLayoutParams(lp);
        gang8.setLayoutParams(lp);
        fertig.setLayoutParams(lp);

        courseList.setVisibility(View.VISIBLE);

        // The slide animation is attached to courseList after it is made visible.
        animation = AnimationUtils.loadAnimation(SelvoNorApplication.getAppContext(), R.anim.slide_out_bottom);

        courseList.setAnimation(animation);


        // The wrapper, runner list and article search list all take the same 83% width. fabMenu's
        // right margin below is the remaining width plus 2 px.
        ViewGroup.LayoutParams lp1 = viewpager_wrapper.getLayoutParams();
        lp1.width = getPixels();
        viewpager_wrapper.setLayoutParams(lp1);

        Log.e("bis hierher", "2 ging es");
        ViewGroup.LayoutParams lp5 = courseList.getLayoutParams();
        lp5.width = ViewGroup.LayoutParams.MATCH_PARENT;
        courseList.setLayoutParams(lp5);
        //to get width of a view
        Log.e("bis hierher", "3 ging es");

        // The width is only logged here. It is read right after the MATCH_PARENT change, before
        // any new layout pass.
        int width = courseList.getWidth();


        Log.e("Button Right Margin:", String.valueOf(width + 2));

        Log.e("bis hierher", "4 ging es");


        ViewGroup.LayoutParams lp2 = containerRunnerList.getLayoutParams();
        lp2.width = getPixels();


        containerRunnerList.setLayoutParams(lp2);

        ViewGroup.LayoutParams lp3 = artikelSearchList.getLayoutParams();
        lp3.width = getPixels();
        artikelSearchList.setLayoutParams(lp3);

        RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) fabMenu.getLayoutParams();
        // With widthPixels 1080, getPixels() is 896. The right margin is then 1080 - 896 + 2 = 186
        // px.
        lp4.setMargins(0, 0, ((Resources.getSystem().getDisplayMetrics().widthPixels) - getPixels()) + 2, 0);
        fabMenu.setLayoutParams(lp4);


    }


    /**
     * Hides the course column and gives the full width back to the wrapper, the runner list and
     * the article search list. The menu is left with only a 2 px right margin.
     */
    public static void deactivateCourseView() {

        courseList.setVisibility(View.GONE);

        ViewGroup.LayoutParams lp = viewpager_wrapper.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

        viewpager_wrapper.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) fabMenu.getLayoutParams();
        lp1.setMargins(0, 0, 2, 0);
        fabMenu.setLayoutParams(lp1);

        ViewGroup.LayoutParams lp2 = containerRunnerList.getLayoutParams();
        lp2.width = ViewGroup.LayoutParams.MATCH_PARENT;


        containerRunnerList.setLayoutParams(lp2);

        ViewGroup.LayoutParams lp3 = artikelSearchList.getLayoutParams();
        lp3.width = ViewGroup.LayoutParams.MATCH_PARENT;
        artikelSearchList.setLayoutParams(lp3);

    }


}
