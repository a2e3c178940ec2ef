package com.selvonor.posbillmobile.app.fragment.BookingScreens;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.adapter.SpinnerAdapter;
import com.selvonor.posbillmobile.app.fragment.BaseFragment;
import com.selvonor.posbillmobile.app.model.Artikel;
import com.selvonor.posbillmobile.app.model.BookingOperationsModel;
import com.selvonor.posbillmobile.app.model.GetCourseCallListModel;
import com.selvonor.posbillmobile.app.model.ViewGetHgugartPageMainHeading;
import com.selvonor.posbillmobile.app.model.ViewGetHgugartPageSubHeading;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

// Booking screen fragment. Declares the screen's views, shared state and formatters,
// and holds the course-number helpers and the pause handling.
public class FragBookingScreen extends BaseFragment implements View.OnClickListener {

    /**
     * The 'Z' is quoted, so it is written and parsed as a literal letter; no zone offset is
     * produced or read.
     */
    private static final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    public static ViewPager mViewPager;
    public static LinearLayout viewpager_wrapper;
    public static LinearLayout courseList;
    public static TextView coursenumber;
    public static ArrayList<ViewGetHgugartPageMainHeading> mainHeadLsit = new ArrayList<>();
    public static List<Artikel> artikelLists = new ArrayList<>();
    public static ArrayList<Artikel> artikelToalLists = new ArrayList<>();
    public static FrameLayout containerRunnerList;
    public static FrameLayout artikelSearchList;
    public static RelativeLayout rlFabLayout;
    static FloatingActionMenu fabMenu;
    public static int activate = 0;
    static Animation animation;
    static int storedWidth;
    /**
     * Static, so it is read from the stored settings once, when the class loads; later changes to
     * "arrayListSize" are not picked up.
     */
    static int arrayListSize = SelvoNorApplication.getInstance().useInt("arrayListSize");
    private static ArrayList<GetCourseCallListModel> courseCall_class;
    /**
     * Six entries, one per arc submenu entry below.
     */
    private static final int[] ITEM_DRAWABLES = {R.drawable.info, R.drawable.info,
            R.drawable.info
            , R.drawable.info, R.drawable.info, R.drawable.info};
    /**
     * One Bundle shared by every instance of this fragment, not one per instance.
     */
    static Bundle bundle = new Bundle();
    public TextView tvBtext, tvGprice, qty;
    public String mAddText;
    public String ItemNr;
    public String Info;
    public String[] arr;
    public String[] arr2;
    public String TName;
    public float InvoiceAmount;
    public LinearLayout llZT, LastOprLayout;
    public TextView zt, za;
    public static TextView fertig;
    public LinearLayout llZA, llStorno;
    public static TextView gang1, gang2, gang3, gang4, gang5, gang6, gang7, gang8;
    public LinearLayout llMainViewBooking;
    public FrameLayout multiItemsFrameLayout;
    public int PaymentType;
    public TextView bookingNumber;
    public String bookingNumberCount;
    public String PaymentInfo;
    FirebaseAnalytics mFirebaseAnalytics;
    double Saldo;
    RelativeLayout relProgress;
    View mRootView;
    SpinnerAdapter Spinnerdapter;
    ProgressBar progressBar;
    boolean InvoiceNegativ;
    boolean ServiceCharge;
    double ServiceChargeAmount;
    boolean ZeroPriceItems;
    boolean ServiceChargeEnter;
    boolean TakeAway;
    ImageView arrow, crossQuantity, ivCross;
    boolean flag = true, flag1 = true;
    ArrayList<String> title = new ArrayList<>();
    Calendar cal = Calendar.getInstance();
    Artikel artikel;
    public List<Artikel> artikelsList = new ArrayList<>();
    public ArrayList<ViewGetHgugartPageSubHeading> subHeadingLsits = new ArrayList<>();
    public ArrayList<BookingOperationsModel> BookingOperationsModelList = new ArrayList<>();
    /**
     * German currency format, e.g. 1234.5 is shown as "1.234,50 €".
     */
    NumberFormat n = NumberFormat.getCurrencyInstance(Locale.GERMANY);
    /**
     * Created with no looper argument, so it posts to the thread that builds the fragment.
     */
    Handler handler = new Handler();
    TabLayout tabLayout;
    boolean ServiceChargeAccept = false;
    int Pid;
    private boolean inititalize = false;
    private HorizontalScrollView horizontalScollView;
    private HorizontalScrollView horizontalScollView1;
    boolean isRunnerlistActive = false;
    int groupPosition, childPosition;
    /**
     * These three arrays are read from stored settings each time a fragment instance is created,
     * six entries each, numbered 1 to 6 in their keys.
     */
    public String[] strForArcSubMenu = { SelvoNorApplication.getInstance().useString("subMenuItem1" ),
             SelvoNorApplication.getInstance().useString("subMenuItem2" ),
             SelvoNorApplication.getInstance().useString("subMenuItem3" ),
             SelvoNorApplication.getInstance().useString("subMenuItem4"),
            SelvoNorApplication.getInstance().useString("subMenuItem5" ),
            SelvoNorApplication.getInstance().useString("subMenuItem6" )};

    public int[] strForArcSubMenuGrpPosition = {SelvoNorApplication.getInstance().useInt("subMenuItemGroupPos1"), SelvoNorApplication.getInstance().useInt("subMenuItemGroupPos2"), SelvoNorApplication.getInstance().useInt("subMenuItemGroupPos3"),
            SelvoNorApplication.getInstance().useInt("subMenuItemGroupPos4"), SelvoNorApplication.getInstance().useInt("subMenuItemGroupPos5"), SelvoNorApplication.getInstance().useInt("subMenuItemGroupPos6")};

    public int[] strForArcSubMenuChildPosition = {SelvoNorApplication.getInstance().useInt("subMenuItemchildPos1"),
             SelvoNorApplication.getInstance().useInt("subMenuItemchildPos2"),
             SelvoNorApplication.getInstance().useInt("subMenuItemchildPos3"),
             SelvoNorApplication.getInstance().useInt("subMenuItemchildPos4"),
             SelvoNorApplication.getInstance().useInt("subMenuItemchildPos5"),
             SelvoNorApplication.getInstance().useInt("subMenuItemchildPos6")};








    /**
     * Shows the stored last course only when it is neither "0" nor empty; otherwise the text is
     * left as it was. Needs the static coursenumber view to be set first.
     */
    public static void setcourseNumberColor() {
        if (SelvoNorApplication.getInstance().useString("LastCourse").equalsIgnoreCase("0") ||
                SelvoNorApplication.getInstance().useString("LastCourse").equalsIgnoreCase("")) {
        } else {
            coursenumber.setText( SelvoNorApplication.getInstance().useString("LastCourse"));
        }
    }



    /**
     * Marks each course that appears in the operations as used, e.g. course "3" stores "true"
     * under "CourseNumber3". Blank courses are skipped, repeats rewrite the same key, and no flag
     * is ever cleared here. getCourse() must not return null, since equalsIgnoreCase is called on
     * it.
     */
    public void setUsedCourseChecker(ArrayList<BookingOperationsModel> BookingOperations) {
        for (int i = 0; i < BookingOperations.size(); i++) {
            if (!BookingOperations.get(i).getCourse().equalsIgnoreCase("")) {
                SelvoNorApplication.getInstance().saveString("CourseNumber" + BookingOperations.get(i).getCourse(), "true");
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // The fragment can be paused after detaching, when there is no activity to update.
        if(getActivity()!=null){
            // Assumes the host is always an OperationsActivity; any other host throws
            // ClassCastException.
            OperationsActivity BotActivity = ((OperationsActivity) getActivity());
            BotActivity.rlBookingTitle.setVisibility(View.GONE);
            BotActivity.llFragOpertitle.setVisibility(View.VISIBLE);
            BotActivity.mRelTabBar.setVisibility(View.GONE);
        }
    }
}
