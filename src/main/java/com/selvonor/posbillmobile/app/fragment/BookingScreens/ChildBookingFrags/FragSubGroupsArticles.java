/*
 * Shows one page of articles from its arguments and books them with the server. A tap, a
 * swipe-menu choice or a number dialog first sends a CHECKBOOKITEM request. The check reply
 * decides which dialogs follow, in this order: age proof, price-calculation quantity, portion
 * size, forced additional texts, or a manual price when the article price is 0. The last step
 * builds a BOOKITEM request and hands it to the FragBookingScreen found in the oprFrameLayout
 * container. Steps pass values to each other through SelvoNorApplication's saved strings and
 * booleans and through the static arr/arr2 arrays, so the check must finish before any booking
 * dialog opens.
 */
package com.selvonor.posbillmobile.app.fragment.BookingScreens.ChildBookingFrags;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.RunnerList.ArtcleProfileActivity;
import com.selvonor.posbillmobile.app.adapter.CustomPagerAdapter;
import com.selvonor.posbillmobile.app.adapter.GetAddtionalTestsAdapter;
import com.selvonor.posbillmobile.app.common.DecimalInputTextWatcher;
import com.selvonor.posbillmobile.app.fragment.BaseFragment;
import com.selvonor.posbillmobile.app.fragment.BookingScreens.FragBookingScreen;
import com.selvonor.posbillmobile.app.model.Artikel;
import com.selvonor.posbillmobile.app.request.BookItem;
import com.selvonor.posbillmobile.app.request.BookItemData;
import com.selvonor.posbillmobile.app.request.CheckBookItem;
import com.selvonor.posbillmobile.app.request.CheckBookItemData;
import com.selvonor.posbillmobile.app.request.MultiItemsData;
import com.selvonor.posbillmobile.app.request.MutliItems;
import com.selvonor.posbillmobile.app.utils.NetworkUtils;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The list rows are backed by artikelsList. Every click, swipe and dialog callback uses its
 * position argument as an index into that list, so the list must stay in the same order as the
 * adapter rows for the right article to be booked.
 */
public class FragSubGroupsArticles extends BaseFragment {
    /**
     * The swipe list holding the article rows. It is found in iniViews and configured again by
     * setListView on every resume.
     */
    private SwipeMenuListView mListView;
    private View v;
    /**
     * This list is replaced on each onResume by the list stored under "keyItems" in the fragment
     * arguments.
     */
    ArrayList<Artikel> artikelsList = new ArrayList<>();
    EditText mEtSearchText;
    CustomPagerAdapter mCustomPagerAdapter;
    /**
     * The time is read once, when the fragment object is created. The date string below is derived
     * from it.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * The pattern writes the letter Z as a literal. The time is formatted in the formatter's
     * default time zone, with no conversion.
     */
    private final static DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Set once in onCreateView. Every CHECKBOOKITEM, GETMULTIITEMS and BOOKITEM envelope sent from
     * this view carries this same timestamp.
     */
    String date;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Starts true, so the first tap is accepted. Only the tap handler reads this flag; the
     * swipe-menu and number-dialog paths start checks without consulting it.
     */
    boolean checkBook = true;
    /**
     * Initialize the empty fragment, which will be populated
     */
    public FragSubGroupsArticles() {

    }

    //Global declaration of used courses
    private static boolean[] usedCours = new boolean[]{false,false,false,false,false,false,false,false,false};

    /**
     * @return boolean flags of the courses already booked
     */

    public static boolean[] getUsedCours() {
        // Returns the live static array, so callers see and change the same nine flags that
        // BookItem sets. BookItem uses the parsed "Course" value as the index, so a course must be
        // 0 to 8; 9 or more throws ArrayIndexOutOfBoundsException.
        return usedCours;
    }

    //Arrays for additional texts
    public static String[] arr;
    /**
     * arr and arr2 are parallel arrays of the same length. They are rebuilt from ForceTextsArray
     * on each successful check: arr[i] holds the label of text i and arr2[i] holds its value as a
     * string. showDialogAdditionalText reads both arrays, so they must be filled before that
     * dialog opens.
     */
    public static String[] arr2;

    /**
     * @param artikelsList filled with content
     * @return Fragment holding the given artikelsList
     */

    public static Fragment newInstance(List<Artikel> artikelsList) {
        // The list is stored whole in the arguments Bundle. The (Serializable) cast throws
        // ClassCastException if the given List implementation is not Serializable. onResume reads
        // the entry back as an ArrayList.
        Fragment pageFragment = new FragSubGroupsArticles();
        Bundle arguments = new Bundle();
        // The size is only logged when the list is not empty. An empty list is still stored and
        // gives an empty page.
        if (artikelsList.size() != 0) {
            Log.e("Bundle artikelList size", "" + artikelsList.size());
        }
        // The key "keyItems" must match the key read in onResume.
        arguments.putSerializable("keyItems", (Serializable) artikelsList);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    /**
     * Adds nothing to the base behaviour. The views are found and wired in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private long mLastClickTime = 0;
    /**
     * Static, so every instance of this fragment shares the search bar assigned by the most recent
     * iniViews call. onResume shows or hides it.
     */
    public static RelativeLayout rlSearchArtikle;

    //Callonresume for the adapters
    @Override
    public void onResume() {
        // Clears the age confirmation flag that showDialogAge sets. Without this, an age confirmed
        // for an earlier article would be sent as fromAgeByUser with the next booking.
        SelvoNorApplication.getInstance().saveBoolean("FromaAgeByUser", false);
        super.onResume();
        // mProgressDialog is a static field of SelvoNorApplication. It must already exist when
        // this runs, because isShowing is called on it without a null check.
        if (SelvoNorApplication.mProgressDialog.isShowing()) {
            SelvoNorApplication.getInstance().hideProgress(getContext());
        }
        // The article list and the search-bar state are reloaded from the arguments on every
        // resume. The list is only replaced when arguments exist; otherwise the field keeps its
        // earlier contents.
        Bundle bundle = getArguments();
        if (bundle != null) {
            artikelsList = (ArrayList<Artikel>) bundle.getSerializable("keyItems");
            Log.e("artikellistSize", "" + artikelsList.size());
            for (int i = 0; i < artikelsList.size(); i++) {
                Log.e("Artikel in RL", String.valueOf(artikelsList.get(i).getArtikelNr()));
            }
            // The "ActiveSearchList" flag decides whether the search bar is visible. The bar is
            // only updated when arguments are present.
            if (SelvoNorApplication.getInstance().useBoolean("ActiveSearchList")) {
                rlSearchArtikle.setVisibility(View.VISIBLE);
            } else {
                rlSearchArtikle.setVisibility(View.GONE);
            }
        }
        // A new adapter is built on every resume. Any search filter or row quantity held by the
        // previous adapter is dropped, and typed search text only filters again once it changes.
        mCustomPagerAdapter = new CustomPagerAdapter(getActivity(), artikelsList);
        mListView.setAdapter(mCustomPagerAdapter);
        mCustomPagerAdapter.notifyDataSetChanged();
        // Runs on every resume, so a change to the "StatusNumberPicker" setting made elsewhere
        // takes effect when the page comes back.
        setListView(mListView);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_sub_frag_two, container, false);
        // Gives CalculatedQuantity a parseable start value. The age, portion and text dialogs call
        // Double.parseDouble on it even when no price-calculation dialog has run; "0" becomes 0.0.
        SelvoNorApplication.getInstance().saveString("CalculatedQuantity", "0");
        // Must run before the listeners below are attached, because it assigns mListView and
        // ivCross.
        iniViews();
        // Formats the timestamp captured when the fragment was built, not the current time.
        date = sdf.format(cal.getTime());

        // A long press opens the article profile screen. The "ArticleID" extra carries the
        // ArtikelNr value, not ArtikelID. Returning true consumes the event, so the normal click
        // handler does not also fire.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ArtcleProfileActivity.class);
                intent.putExtra("ArticleID", artikelsList.get(position).getArtikelNr());
                startActivity(intent);
                Log.e("longPress", "longPress");
                return true;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The progress dialog is shown before the checkBook test, so it also appears for a
                // tap that checkBook turns away.
                SelvoNorApplication.getInstance().showProgress(getActivity(), "", getResources().getString(R.string.loading));
                // This flag drops further taps while a check is pending. It is set back to true
                // in MultiItems, for a count of 0, and when a check response or a failure
                // arrives.
                if (checkBook) {
                    checkBook = false;
                    // tvDemo in the tapped row holds the row's count text. An empty text means the
                    // row has no count yet. Otherwise the text must be an integer, because
                    // Integer.parseInt below throws on anything else.
                    TextView tvNumber = view.findViewById(R.id.tvDemo);
                    if (tvNumber.getText().toString().equalsIgnoreCase("")) {
                        // Articles flagged as multi skip the check and request their sub-items
                        // through MultiItems instead.
                        if (artikelsList.get(position).isMulti()) {
                            MultiItems(String.valueOf(artikelsList.get(position).getArtikelNr()));
                        } else {
                            // Stores the tapped article's id, number and price in application
                            // storage. These values are saved before the check is sent.
                            SelvoNorApplication.getInstance().saveString("getArticleId", String.valueOf(artikelsList.get(position).getArtikelID()));
                            SelvoNorApplication.getInstance().saveString("getArtikelNr", String.valueOf(artikelsList.get(position).getArtikelNr()));
                            SelvoNorApplication.getInstance().saveString("getPrice", String.valueOf(artikelsList.get(position).getPrice()));
                            CheckBookItem(artikelsList.get(position).getArtikelNr(), position, 1);
                        }
                    } else {

                        // A non-zero count such as "3" still checks with quantity 1, so each tap
                        // adds one unit. A count of "0" ends here: the flag is released and the
                        // progress dialog is hidden.
                        if (Integer.parseInt(tvNumber.getText().toString()) != 0) {
                            CheckBookItem(artikelsList.get(position).getArtikelNr(), position, 1);
                            SelvoNorApplication.getInstance().saveString("getArticleId", String.valueOf(artikelsList.get(position).getArtikelID()));
                            SelvoNorApplication.getInstance().saveString("getArtikelNr", String.valueOf(artikelsList.get(position).getArtikelNr()));
                            SelvoNorApplication.getInstance().saveString("getPrice", String.valueOf(artikelsList.get(position).getPrice()));
                        } else {
                            checkBook = true;
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                        }
                    }
                }
            }
        });

        // Only in "showNumberPicker" mode does the start of a swipe open the quantity dialog (or
        // MultiItems) at once. In other modes this callback does nothing and the swipe menu set up
        // in setListView handles the choice.
        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                if (SelvoNorApplication.getInstance().useString("StatusNumberPicker").equalsIgnoreCase("showNumberPicker")) {
                    if (artikelsList.get(position).isMulti()) {
                        MultiItems(String.valueOf(artikelsList.get(position).getArtikelNr()));
                    } else {
                        Log.e("Hier wird Numberpicker", "gestartet");
                        addExtraNumber(position, R.style.DialogTheme, getActivity());
                    }
                }
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });
        // Clearing the text triggers the search TextWatcher with an empty string, which resets the
        // adapter filter.
        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtSearchText.setText("");
                SelvoNorApplication.hideKeyBoard(v, getContext());
            }
        });
        // Used by the error paths of getCheckBookItemApi. It is only assigned here, after the
        // listeners are attached.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        return v;
    }

    /**
     * Wraps one article number in a GETMULTIITEMS request and passes the encoded string to
     * FragBookingScreen.MultiItemsApi. The fragment in R.id.oprFrameLayout is cast to
     * FragBookingScreen, so this throws ClassCastException if another fragment type is in that
     * container. Without network a toast is shown and nothing is sent.
     */
    public void MultiItems(String multiItems) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            ArrayList<MultiItemsData> artcikleNr = new ArrayList<>();
            artcikleNr.add(new MultiItemsData(multiItems));
            // The client id comes from saved "mEtClientId". The timestamp is the fixed date field.
            MutliItems checkBookItem = new MutliItems(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETMULTIITEMS", artcikleNr);
            Gson gson = new Gson();
            String jsonBforebase64 = gson.toJson(checkBookItem);
            Log.e("json B'fore base64", jsonBforebase64);
            // Android's Base64.DEFAULT inserts a line break every 76 output characters. Removing
            // them gives one unbroken string; a 300-byte JSON, for example, encodes to 400
            // characters that would otherwise span six lines.
            String datavalue = Base64.encodeToString(jsonBforebase64.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", datavalue);
            checkBook = true;
            ((FragBookingScreen) getActivity().getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout)).MultiItemsApi(datavalue);

        } else {
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
        }
    }

    /**
     * Sends a single-article CHECKBOOKITEM request. pos and numberforQuantity are carried
     * unchanged to the response handler, which uses them to pick the article again and to book
     * that quantity. Without network it only shows a toast and sends nothing.
     */
    private void CheckBookItem(String articleNr, int pos, double numberforQuantity) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            ArrayList<CheckBookItemData> json = new ArrayList<>();
            json.add(new CheckBookItemData(articleNr));
            // The same envelope layout as the other requests: client id, fixed timestamp, command
            // name and a one-element data list.
            CheckBookItem checkBookItem = new CheckBookItem(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "CHECKBOOKITEM", json);
            Gson gson = new Gson();
            String jsonBforebase64 = gson.toJson(checkBookItem);
            Log.e("jsonBforebase64", jsonBforebase64);
            String datavalue = Base64.encodeToString(jsonBforebase64.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", datavalue);
            // The request is asynchronous. Everything after the check happens in the response
            // callback.
            getCheckBookItemApi(datavalue, pos, numberforQuantity);
        } else {
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
        }
    }

    /**
     * Looks up the views from the inflated layout v, so it must run after the inflate in
     * onCreateView.
     */
    public void iniViews() {
        mEtSearchText = v.findViewById(R.id.etSearchText);
        mListView = v.findViewById(R.id.listView);
        rlSearchArtikle = v.findViewById(R.id.rlSearchArtikle);
        ivCross = v.findViewById(R.id.ivCross);

        //TExtWatcher for searching items and filtering the adapter
        mEtSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter only exists after the first onResume. Text typed before that is not
                // applied as a filter.
                if (mCustomPagerAdapter != null) {
                    mCustomPagerAdapter.filterForSearch(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Assigned in iniViews. onCreateView attaches the clear-search listener to it.
     */
    public ImageView ivCross;

    //swipemenu listview
    public void setListView(SwipeMenuListView mListView) {
        // A swipe menu is built only when the setting equals "hideNumberPicker", ignoring case.
        // Its six buttons map index to quantity: indices 0 to 4 check with quantities 1 to 5, and
        // index 5 ("+") opens the free quantity dialog.
        if (SelvoNorApplication.getInstance().useString("StatusNumberPicker").equalsIgnoreCase("hideNumberPicker")) {
            // The creator is called for each row menu. It adds the six buttons in title order,
            // which fixes the index values used in the click switch.
            SwipeMenuCreator creator = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    // All six buttons share the same background, width, text colour and size; only
                    // the titles differ.
                    SwipeMenuItem item2 = new SwipeMenuItem(getActivity());
                    item2.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.swipe_background));
                    item2.setWidth((int) getResources().getDimension(R.dimen._30sdp));
                    item2.setTitleColor(Color.BLACK);
                    item2.setTitleSize(18);
                    item2.setTitle("1");
                    menu.addMenuItem(item2);

                    SwipeMenuItem item3 = new SwipeMenuItem(getActivity());
                    item3.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.swipe_background));
                    item3.setWidth((int) getResources().getDimension(R.dimen._30sdp));
                    item3.setTitleColor(Color.BLACK);
                    item3.setTitleSize(18);
                    item3.setTitle("2");
                    menu.addMenuItem(item3);

                    SwipeMenuItem item4 = new SwipeMenuItem(getActivity());
                    item4.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.swipe_background));
                    item4.setWidth((int) getResources().getDimension(R.dimen._30sdp));
                    item4.setTitleColor(Color.BLACK);
                    item4.setTitleSize(18);
                    item4.setTitle("3");
                    menu.addMenuItem(item4);

                    SwipeMenuItem item5 = new SwipeMenuItem(getActivity());
                    item5.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.swipe_background));
                    item5.setWidth((int) getResources().getDimension(R.dimen._30sdp));
                    item5.setTitleColor(Color.BLACK);
                    item5.setTitleSize(18);
                    item5.setTitle("4");
                    menu.addMenuItem(item5);

                    SwipeMenuItem item6 = new SwipeMenuItem(getActivity());
                    item6.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.swipe_background));
                    item6.setWidth((int) getResources().getDimension(R.dimen._30sdp));
                    item6.setTitleColor(Color.BLACK);
                    item6.setTitleSize(18);
                    item6.setTitle("5");
                    menu.addMenuItem(item6);

                    SwipeMenuItem item7 = new SwipeMenuItem(getActivity());
                    item7.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.swipe_background));
                    item7.setWidth((int) getResources().getDimension(R.dimen._30sdp));
                    item7.setTitleColor(Color.BLACK);
                    item7.setTitleSize(18);
                    item7.setTitle("+");
                    menu.addMenuItem(item7);
                }
            };

            // invalidateViews forces the visible rows to be rebuilt, so they pick up the new menu
            // creator.
            mListView.setMenuCreator(creator);
            mListView.setSwipeDirection(SwipeMenuListView.DIRECTION_RIGHT);
            mListView.invalidateViews();
            // Multi articles go to MultiItems from any button. For other articles, every button
            // saves CalculatedQuantity "1" before checking. Example: the button "3" is index 2,
            // which checks with quantity 3; a later dialog that reads CalculatedQuantity then gets
            // 1.0.
            mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                    switch (index) {
                        case 0:
                            if (artikelsList.get(position).isMulti()) {
                                MultiItems(String.valueOf(artikelsList.get(position).getArtikelNr()));
                            } else {
                                // Shows progress while the check runs. The check callbacks hide it
                                // again on error.
                                SelvoNorApplication.getInstance().showProgress(getContext(), "", getActivity().getResources().getString(R.string.loading));
                                SelvoNorApplication.getInstance().saveString("CalculatedQuantity", "1");
                                SelvoNorApplication.getInstance().saveString("getArtikelNr", String.valueOf(artikelsList.get(position).getArtikelNr()));
                                SelvoNorApplication.getInstance().saveString("getArticleId", String.valueOf(artikelsList.get(position).getArtikelID()));
                                CheckBookItem(artikelsList.get(position).getArtikelNr(), position, 1);
                            }
                            break;
                        case 1:
                            if (artikelsList.get(position).isMulti()) {
                                MultiItems(String.valueOf(artikelsList.get(position).getArtikelNr()));
                            } else {
                                SelvoNorApplication.getInstance().showProgress(getContext(), "", getActivity().getResources().getString(R.string.loading));
                                SelvoNorApplication.getInstance().saveString("CalculatedQuantity", "1");
                                SelvoNorApplication.getInstance().saveString("getArtikelNr", String.valueOf(artikelsList.get(position).getArtikelNr()));
                                CheckBookItem(artikelsList.get(position).getArtikelNr(), position, 2);
                                SelvoNorApplication.getInstance().saveString("getArticleId", String.valueOf(artikelsList.get(position).getArtikelID()));
                            }
                            break;
                        case 2:
                            if (artikelsList.get(position).isMulti()) {
                                MultiItems(String.valueOf(artikelsList.get(position).getArtikelNr()));
                            } else {
                                SelvoNorApplication.getInstance().showProgress(getContext(), "", getActivity().getResources().getString(R.string.loading));
                                SelvoNorApplication.getInstance().saveString("CalculatedQuantity", "1");
                                SelvoNorApplication.getInstance().saveString("getArtikelNr", String.valueOf(artikelsList.get(position).getArtikelNr()));
                                SelvoNorApplication.getInstance().saveString("getArticleId", String.valueOf(artikelsList.get(position).getArtikelID()));
                                CheckBookItem(artikelsList.get(position).getArtikelNr(), position, 3);
                            }
                            break;
                        case 3:
                            if (artikelsList.get(position).isMulti()) {
                                MultiItems(String.valueOf(artikelsList.get(position).getArtikelNr()));
                            } else {
                                SelvoNorApplication.getInstance().showProgress(getContext(), "", getActivity().getResources().getString(R.string.loading));
                                SelvoNorApplication.getInstance().saveString("CalculatedQuantity", "1");
                                SelvoNorApplication.getInstance().saveString("getArtikelNr", String.valueOf(artikelsList.get(position).getArtikelNr()));
                                SelvoNorApplication.getInstance().saveString("getArticleId", String.valueOf(artikelsList.get(position).getArtikelID()));
                                CheckBookItem(artikelsList.get(position).getArtikelNr(), position, 4);
                            }
                            break;
                        case 4:
                            if (artikelsList.get(position).isMulti()) {
                                MultiItems(String.valueOf(artikelsList.get(position).getArtikelNr()));
                            } else {
                                SelvoNorApplication.getInstance().showProgress(getContext(), "", getActivity().getResources().getString(R.string.loading));
                                SelvoNorApplication.getInstance().saveString("CalculatedQuantity", "1");
                                SelvoNorApplication.getInstance().saveString("getArtikelNr", String.valueOf(artikelsList.get(position).getArtikelNr()));
                                SelvoNorApplication.getInstance().saveString("getArticleId", String.valueOf(artikelsList.get(position).getArtikelID()));
                                CheckBookItem(artikelsList.get(position).getArtikelNr(), position, 5);
                            }
                            break;
                        case 5:
                            // The "+" button shows no progress dialog and sends no check here. The
                            // check or price request follows from the quantity dialog.
                            if (artikelsList.get(position).isMulti()) {
                                MultiItems(String.valueOf(artikelsList.get(position).getArtikelNr()));
                            } else {
                                SelvoNorApplication.getInstance().saveString("CalculatedQuantity", "1");
                                SelvoNorApplication.getInstance().saveString("getArtikelNr", String.valueOf(artikelsList.get(position).getArtikelNr()));
                                SelvoNorApplication.getInstance().saveString("getArticleId", String.valueOf(artikelsList.get(position).getArtikelID()));
                                // addExtraNumber checks the entered quantity, or asks for a price
                                // first when the article price is 0.
                                addExtraNumber(position, R.style.DialogTheme, getActivity());
                            }
                            break;
                    }
                    // false : close the menu; true : not close the menu
                    return false;
                }
            });
            // Both branches set a rightward swipe direction. The other branch sets no menu
            // creator, so no buttons are added there.
            mListView.setSwipeDirection(SwipeMenuListView.DIRECTION_RIGHT);

        } else {
            mListView.setSwipeDirection(SwipeMenuListView.DIRECTION_RIGHT);
        }
    }

    /**
     * Book API
     *
     * @param oprPid
     * @param articleNr
     * @param price
     * @param quantity
     * @param calculatedQuantity
     * @param fromAgeByUser
     * @param specialPrice
     * @param additionalText
     * @param course
     * @param courseCall
     * @param atv
     */

    public void BookItem(String oprPid, String articleNr, double price, double quantity, double calculatedQuantity, boolean fromAgeByUser, double specialPrice, String additionalText, String course, boolean courseCall, double atv) {

        // Without network only a toast is shown. Saved SpecialPrice and AdditonalText are left
        // unchanged in that case.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // A non-empty "Course" marks that course index as used; for example "2" sets
            // usedCours[2]. A non-numeric value throws NumberFormatException, and values of 9 or
            // more fall outside the array.
            if (!SelvoNorApplication.getInstance().useString("Course").equalsIgnoreCase("")) {
                usedCours[Integer.parseInt(SelvoNorApplication.getInstance().useString("Course"))] = true;
            }
            ArrayList<BookItemData> json = new ArrayList<>();
            // oprPid must parse as an int. additionalText is trimmed, so text built by the text
            // dialog such as " Rare " is sent as "Rare". A null additionalText would throw here.
            BookItemData bookItemData = new BookItemData(Integer.parseInt(oprPid), articleNr, price, quantity, calculatedQuantity, fromAgeByUser, additionalText.trim(), specialPrice, course, courseCall);
            // atv is the sum of the chosen additional-text values from showDialogAdditionalText.
            // The other callers pass 0.0.
            bookItemData.setAtv(atv);
            // A non-zero course number from FragBookingScreen replaces the course argument for
            // this item. The usedCours flag above still follows the saved "Course" string.
            if (FragBookingScreen.getCourseNumber() != 0) {
                bookItemData.setCourse(String.valueOf(FragBookingScreen.getCourseNumber()));
            }
            Log.e("AdditionalTexts", additionalText.trim());
            json.add(bookItemData);
            // Builds the BOOKITEM envelope around the single item, encoded the same way as the
            // check request.
            BookItem checkBookItem = new BookItem(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "BOOKITEM", json);
            Gson gson = new Gson();
            String jsonBforebase64 = gson.toJson(checkBookItem);
            Log.e("CheckQty subgroupsarcticles", jsonBforebase64);
            String datavalue = Base64.encodeToString(jsonBforebase64.getBytes(), Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", datavalue);
            ((FragBookingScreen) getActivity().getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout)).getBookItemApi(datavalue);
            // Cleared after the request is handed off, so a portion price or text chosen for this
            // article is not sent with the next one. The actual sending is done by
            // FragBookingScreen.getBookItemApi.
            SelvoNorApplication.getInstance().saveString("SpecialPrice", "");
            SelvoNorApplication.getInstance().saveString("AdditonalText", "");
        } else {
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
        }
    }

    /**
     * Api to check an item before booking it
     *
     * @param dataValue data as base64 string
     */
    public void getCheckBookItemApi(String dataValue, final int position, final double quantity) {

        // Sends the encoded check to the server and handles the reply. A successful reply with
        // ErrorCode 0 stores the article's booking options and opens the first dialog that
        // applies. position and quantity are passed unchanged into those dialogs.
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        try {
            // The Base64 text is wrapped in double quotes before it is sent, so the body carries
            // it as a quoted string.
            String quotedData = "\"" + dataValue + "\"";
            Call<String> call1 = apiService.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), quotedData);
            // Retrofit runs the request in the background and, on Android, delivers the callbacks
            // on the main thread, so the dialogs can be opened directly from them.
            call1.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());
                            String result = response.body();
                            // The reply body is itself Base64. It decodes to a JSON object with
                            // ErrorInfo, MessageInfo and Data parts, and a null or malformed body
                            // throws into the catch below.
                            byte[] data = Base64.decode(result, Base64.DEFAULT);
                            String text = new String(data);
                            JSONObject parentObject = new JSONObject(text);
                            JSONObject errorInfo = parentObject.getJSONObject("ErrorInfo");
                            int errorCode = errorInfo.optInt("ErrorCode");
                            // ErrorText must be present even on success, because getString throws
                            // JSONException when the key is missing.
                            String errorText = errorInfo.getString("ErrorText").replace("\"", "");
                            // ErrorCode 0 is success. Any other code shows ErrorText as a toast
                            // and sets checkBook back to true.
                            if (errorCode == 0) {
                                checkBook = true;
                                JSONObject messageInfo = parentObject.getJSONObject("MessageInfo");
                                // These two reads still require MessageID and MessageText to
                                // exist. A missing MessageText throws and ends in the catch block.
                                messageInfo.optInt("MessageID");
                                messageInfo.getString("MessageText").replace("\"", "");
                                int fromAge = 0;
                                JSONObject dataObject = parentObject.getJSONObject("Data");
                                // Each getInt, getBoolean, getString and getDouble throws when its
                                // key is missing, so the Data object must contain all of these
                                // fields. Booleans are stored as the strings "true" or "false",
                                // which later code compares with equalsIgnoreCase("true").
                                SelvoNorApplication.getInstance().saveString("CheckFromAge", String.valueOf(dataObject.getInt("FromAge")));
                                SelvoNorApplication.getInstance().saveBoolean("CheckPriceCalculation", dataObject.getBoolean("PriceCalculation"));
                                SelvoNorApplication.getInstance().saveString("PriceCalculationUnit", String.valueOf(dataObject.getString("PriceCalculationUnit")));
                                SelvoNorApplication.getInstance().saveString("PriceCalculationText", String.valueOf(dataObject.getString("PriceCalculationText")));
                                // Portion prices are stored with String.valueOf(double), for
                                // example "2.5". This lets showDialogDrinkSize parse them back
                                // with Double.parseDouble.
                                SelvoNorApplication.getInstance().saveString("IsPortion", String.valueOf(dataObject.getBoolean("IsPortion")));
                                SelvoNorApplication.getInstance().saveString("PortionSmall", String.valueOf(dataObject.getDouble("PortionSmall")));
                                SelvoNorApplication.getInstance().saveString("PortionNormal", String.valueOf(dataObject.getDouble("PortionNormal")));
                                SelvoNorApplication.getInstance().saveString("PortionGreat", String.valueOf(dataObject.getDouble("PortionGreat")));
                                SelvoNorApplication.getInstance().saveString("ArticleKit", String.valueOf(dataObject.getBoolean("ArticleKit")));
                                SelvoNorApplication.getInstance().saveString("Serialnumber", String.valueOf(dataObject.getBoolean("Serialnumber")));
                                SelvoNorApplication.getInstance().saveString("ForceTexts", String.valueOf(dataObject.getBoolean("ForceTexts")));

                                // Replaces both static arrays. An empty ForceTextsArray leaves
                                // them at length 0.
                                JSONArray forceTextsArray = dataObject.getJSONArray("ForceTextsArray");
                                arr = new String[forceTextsArray.length()];
                                arr2 = new String[forceTextsArray.length()];
                                for (int i = 0; i < forceTextsArray.length(); i++) {
                                    JSONObject forceTextsObject = forceTextsArray.getJSONObject(i);
                                    arr[i] = forceTextsObject.getString("AdditionalText");
                                    arr2[i] = forceTextsObject.getString("AdditionalTextValue");
                                }


                                if (dataObject.has("FromAge")) {
                                    fromAge = dataObject.optInt("FromAge");
                                }
                                // Kit or serial-number articles are not booked from this screen.
                                // Progress is hidden and a long toast is shown instead of any
                                // dialog.
                                if (SelvoNorApplication.getInstance().useString("ArticleKit").equalsIgnoreCase("true") || SelvoNorApplication.getInstance().useString("Serialnumber").equalsIgnoreCase("true")) {
                                    SelvoNorApplication.getInstance().hideProgress(getContext());
                                    Toast.makeText(getActivity(), getContext().getResources().getString(R.string.bookingAtDesk), Toast.LENGTH_LONG).show();
                                } else {

                                    // Only the first matching dialog opens here. Later steps are
                                    // reached from inside that dialog. Example: FromAge 18 with
                                    // PriceCalculation true opens the age dialog, and its OK
                                    // button then opens the price-calculation dialog.
                                    if (fromAge > 0) {
                                        showDialogAge(R.style.DialogTheme, getActivity(), fromAge, position, quantity);
                                    } else if (SelvoNorApplication.getInstance().useBoolean("CheckPriceCalculation")) {
                                        showDialogExtraContent(R.style.DialogTheme, getActivity(), position, quantity);
                                    } else if (SelvoNorApplication.getInstance().useString("IsPortion").equalsIgnoreCase("true")) {
                                        showDialogDrinkSize(R.style.DialogTheme, getActivity(), position, quantity);
                                    } else if (SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")) {
                                        showDialogAdditionalText(R.style.DialogTheme, getActivity(), position, quantity);
                                    } else {
                                        // With no dialog needed and a non-zero price, the article
                                        // is booked at once. This call passes calculatedQuantity
                                        // 0.0 and an empty additional text, whatever
                                        // CalculatedQuantity holds.
                                        if (artikelsList.get(position).getPrice() != 0) {
                                            BookItem(SelvoNorApplication.getInstance().useString("OprPID"), artikelsList.get(position).getArtikelNr(), artikelsList.get(position).getPrice(),
                                                    quantity, 0.0, false, 0.0, "", SelvoNorApplication.getInstance().useString("Course"), SelvoNorApplication.getInstance().useBoolean("CourseCall"), 0.0);
                                        } else {
                                            // A price of exactly 0 means the user must type one.
                                            // addPrice then books with price 0.0 and the typed
                                            // amount as specialPrice.
                                            addPrice(quantity, position, R.style.DialogTheme, getActivity());
                                        }
                                    }
                                }

                            } else {
                                checkBook = true;
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                                Toast.makeText(getActivity(), errorText, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Catches JSON and decoding errors from a successful HTTP reply.
                            // Besides releasing the tap flag and hiding progress, it logs an
                            // "API_CONNECTION" analytics event with the exception text.
                            checkBook = true;
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        // A non-2xx reply only releases the tap flag, hides progress and logs the
                        // message; no toast is shown.
                        checkBook = true;
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                        Log.i("ErrorBody", response.message());

                    }
                }

                // Called for network or conversion failures.
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A failed call shows a toast with the error, hides the progress dialog and
                    // sets checkBook back to true.
                    checkBook = true;
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                    Toast.makeText(getActivity(), t.toString(), Toast.LENGTH_SHORT).show();
                    Log.e("fail", t.toString());
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while building or enqueuing the call. The checkBook flag is
            // not reset on this path.
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }

    //set price, if the article has no price
    public void addPrice(final double quantity, final int pos, int anim, Context context) {

        // Asks for a price when an article has none, then books the given quantity with price 0.0
        // and the typed value as specialPrice. Example: input "4,50" becomes 4.50 after the comma
        // is replaced.
        final Dialog dialog = new Dialog(context);
        // The windowAnimations field receives the style resource id passed in.
        dialog.getWindow().getAttributes().windowAnimations = anim;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses and outside taps do not close it; only OK, Done and
        // Cancel do.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.add_extra_number);
        TextView tvTitle = dialog.findViewById(R.id.title);
        TextView tvDesc = dialog.findViewById(R.id.tvDesc);
        tvDesc.setText(getResources().getText(R.string.PreiseingabeDesc));
        tvTitle.setText(getResources().getText(R.string.Preiseingabe));
        Button cancel_button = dialog.findViewById(R.id.cancel_button);
        Button ok_button = dialog.findViewById(R.id.ok_button);
        final EditText etCount = dialog.findViewById(R.id.etCount);
        etCount.requestFocus();
        // Opens the keyboard with the dialog, since etCount already has focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


        //Textwatcher for setting price
        etCount.addTextChangedListener(new DecimalInputTextWatcher(etCount, 2));
        // Keeps the last non-empty text in sBackup. The catch block restores that text and moves
        // the cursor to its end.
        etCount.addTextChangedListener(new TextWatcher() {
            String sBackup;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try
                {
                    if(!s.toString().equals(""))
                        sBackup = s.toString();
                }
                catch (Exception ex)
                {
                    etCount.setText(sBackup);
                    etCount.setSelection(etCount.getText().toString().length());
                }

            }

        });
        //ok_button start booking
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input and input ending in a comma, such as "4,", are rejected and the
                // dialog stays open. "4,5" is accepted and parsed as 4.5.
                if (!etCount.getText().toString().trim().equalsIgnoreCase("") && !etCount.getText().toString().endsWith(",")) {
                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"), artikelsList.get(pos).getArtikelNr(), 0.0,
                            quantity, 0.0, false, Double.parseDouble(etCount.getText().toString().replace(",", ".")), "",
                            SelvoNorApplication.getInstance().useString("Course"), SelvoNorApplication.getInstance().useBoolean("CourseCall"), 0.0);
                    dialog.dismiss();
                }

            }
        });
        // The keyboard Done action does the same as OK. Returning false for other actions, or for
        // rejected input, leaves the default editor handling in place.
        etCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!etCount.getText().toString().trim().equalsIgnoreCase("") && !etCount.getText().toString().endsWith(",")) {
                        Log.e("setpriceapicall", "addpriceinmethod");
                        Log.e("setpriceapicall", "setprice_ok_button");
                        BookItem(SelvoNorApplication.getInstance().useString("OprPID"), artikelsList.get(pos).getArtikelNr(), 0.0,
                                quantity, 0.0, false, Double.parseDouble(etCount.getText().toString().replace(",", ".")), "",
                                SelvoNorApplication.getInstance().useString("Course"), SelvoNorApplication.getInstance().useBoolean("CourseCall"), 0.0);
                        dialog.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes this dialog and hides the progress dialog if one is showing.
                if (SelvoNorApplication.getInstance().mProgressDialog.isShowing()) {
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
                // Hides the keyboard and clears the field before the dialog closes.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                etCount.setText("");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Dialog to select number of items in swipe or on tap
     *
     * @param pos     pos in artLIst
     * @param theme
     * @param context
     */

    public void addExtraNumber(final int pos, int theme, Context context) {
        // Quantity dialog for the swipe "+" button and the "showNumberPicker" swipe. It reuses the
        // add_extra_number layout without changing its title or description.
        Log.e("Mengeneingabe", "Test");
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = theme;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        // The dialog is not cancelable, so only OK or Cancel closes it.
        dialog.setContentView(R.layout.add_extra_number);
        Button ok_button = dialog.findViewById(R.id.ok_button);
        final EditText etCount = dialog.findViewById(R.id.etCount);
        etCount.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // The same DecimalInputTextWatcher with argument 2 as the price dialog.
        etCount.addTextChangedListener(new DecimalInputTextWatcher(etCount, 2));

        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same input rule as addPrice: empty text or a trailing comma is ignored and
                // the dialog stays open.
                if (!etCount.getText().toString().trim().equalsIgnoreCase("") && !etCount.getText().toString().endsWith(",")) {
                    // Example: input "2,5" for an article with a price updates the row to 2.5 and
                    // then checks with quantity 2.5. If the price is 0, the quantity goes to
                    // addPrice instead.
                    if (artikelsList.get(pos).getPrice() != 0) {

                        // The row count is updated before the check answers, so it shows the
                        // entered quantity even if the check later fails.
                        mCustomPagerAdapter.updateItem(pos, Double.parseDouble(etCount.getText().toString().replace(",", ".")));
                        CheckBookItem(artikelsList.get(pos).getArtikelNr(), pos, Double.parseDouble(etCount.getText().toString().replace(",", ".")));
                    } else {
                        // This branch also trims the text before parsing, unlike the branch above.
                        addPrice(Double.parseDouble(etCount.getText().toString().trim().replace(",", ".")), pos, R.style.DialogTheme, getActivity());
                    }
                    dialog.dismiss();
                }
            }
        });

        Button cancel_button = dialog.findViewById(R.id.cancel_button);

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hides progress unconditionally, unlike the other dialogs, which first
                // test isShowing.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(getContext());
                etCount.setText("");
                dialog.dismiss();
                Log.e("Cancel_Button", "is pressed");
            }
        });

        dialog.show();
    }

    /**
     * Dialog for age prove
     * @param theme
     * @param context
     * @param age
     * @param position
     * @param quantity
     */

    public void showDialogAge(int theme, Context context, int age, final int position, final double quantity) {
        // Age proof: shows the latest birth date that meets the minimum age and, on OK, goes on
        // with the remaining steps in the same order as the check reply. That order is price
        // calculation, portion size, forced texts, then direct booking.
        final Dialog dialog1 = new Dialog(context);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.getWindow().getAttributes().windowAnimations = theme;
        dialog1.setCancelable(false);
        dialog1.setContentView(R.layout.dialog_age);
        TextView mTextDate = dialog1.findViewById(R.id.textDate);
        // Uses the current time, not the fragment's stored timestamp.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, hence the +1. Parts are not zero-padded: for age 18 on the
        // fifth day of the third month, this shows "5.3." followed by the current year minus 18.
        mTextDate.setText(day + "." + (month + 1) + "." + (year - age));
        Button ok_button = dialog1.findViewById(R.id.ok_button);
        TextView tvGetData = dialog1.findViewById(R.id.ageText);
        // The age number is placed directly in front of the JAHREN string resource.
        tvGetData.setText(age + context.getResources().getString(R.string.JAHREN));
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                // Set before the next dialog opens, so every later booking call in this chain
                // sends fromAgeByUser true. onResume clears the flag again.
                SelvoNorApplication.getInstance().saveBoolean("FromaAgeByUser", true);
                // useBoolean returns an object here, which is compared with Boolean true through
                // equals.
                if (SelvoNorApplication.getInstance().useBoolean("CheckPriceCalculation").equals(Boolean.valueOf(true))) {
                    showDialogExtraContent(R.style.DialogTheme, getActivity(), position, quantity);
                } else if (SelvoNorApplication.getInstance().useString("IsPortion").equalsIgnoreCase("true")) {
                    showDialogDrinkSize(R.style.DialogTheme, getActivity(), position, quantity);
                } else if (SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")) {
                    showDialogAdditionalText(R.style.DialogTheme, getActivity(), position, quantity);
                } else {
                    // The direct booking here parses CalculatedQuantity after turning commas into
                    // dots, so "0,5" becomes 0.5.
                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"), artikelsList.get(position).getArtikelNr(), artikelsList.get(position).getPrice(), quantity,
                            Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").replace(",", ".").replace(",", ".")),
                            SelvoNorApplication.getInstance().
                                    useBoolean("FromaAgeByUser"), 0.0, "", SelvoNorApplication.getInstance().useString("Course"), SelvoNorApplication.getInstance().useBoolean("CourseCall"), 0.0);
                }
            }
        });
        Button cancel_button = dialog1.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without booking; the FromaAgeByUser flag stays
                // unchanged.
                if (SelvoNorApplication.getInstance().mProgressDialog.isShowing()) {
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
                dialog1.dismiss();
            }
        });
        dialog1.show();
    }

    public void showDialogDrinkSize(int theme, final Context context, final int position, final double quantity) {

        // Offers three portion sizes with the prices from the last check. A choice stores the
        // portion price as SpecialPrice, and then either opens the forced-text dialog or books
        // straight away.
        final Dialog dialog1 = new Dialog(context);
        dialog1.getWindow().getAttributes().windowAnimations = theme;
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setCancelable(false);
        dialog1.setContentView(R.layout.show_dialog_drink_size);
        Button cancel_button = dialog1.findViewById(R.id.cancel_button);
        final TextView tvPortionGreat = dialog1.findViewById(R.id.portionGreat);
        final TextView tvPortionSmall = dialog1.findViewById(R.id.portionSmall);
        final TextView tvPortionNormal = dialog1.findViewById(R.id.portionNormal);
        // Formats as German currency: 3.5 is shown as "3,50" with the euro sign after it.
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.GERMANY);
        final String portionSmallValue = format.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionSmall")));
        final String portionNormalValue = format.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionNormal").replace("\u00A0\u20AC", "")));
        final String portionGreatValue = format.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionGreat").replace("\u00A0\u20AC", "")));
        // The raw prices are parsed again from the saved strings. They are written by
        // String.valueOf(double), such as "2.0", so Double.parseDouble accepts them.
        final double smallValue = Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionSmall"));
        final double normalValue = Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionNormal"));
        final double greaterValue = Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionGreat"));
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SelvoNorApplication.getInstance().mProgressDialog.isShowing()) {
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
                dialog1.dismiss();
            }
        });
        // Each tile shows the formatted price of its portion.
        tvPortionSmall.setText(portionSmallValue);
        tvPortionNormal.setText(portionNormalValue);
        tvPortionGreat.setText(portionGreatValue);
        LinearLayout llShortPortion = dialog1.findViewById(R.id.llShort);
        LinearLayout llNormalPortion = dialog1.findViewById(R.id.llNormal);
        LinearLayout llLargePortion = dialog1.findViewById(R.id.llLarge);
        // The small tile saves the small price and the kleinePortion label. The forced-text dialog
        // later puts that label in front of the typed text.
        llShortPortion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                // Stored as a string and parsed again below. Example: 2.0 is saved as "2.0" and
                // sent as specialPrice 2.0.
                SelvoNorApplication.getInstance().saveString("SpecialPrice", String.valueOf(smallValue));
                SelvoNorApplication.getInstance().saveString("AdditonalText", String.valueOf(getContext().getResources().getString(R.string.kleinePortion)));
                if (SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")) {
                    showDialogAdditionalText(R.style.DialogTheme, context, position, quantity);
                } else {
                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"), artikelsList.get(position).getArtikelNr(), artikelsList.get(position).getPrice(), quantity,
                            Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").replace(",", ".")), (SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser")), Double.parseDouble(SelvoNorApplication.getInstance().useString("SpecialPrice")),
                            SelvoNorApplication.getInstance().useString("AdditonalText"), SelvoNorApplication.getInstance().useString("Course"), SelvoNorApplication.getInstance().useBoolean("CourseCall"), 0.0);
                }
            }
        });

        llNormalPortion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The normal tile saves only the price. AdditonalText keeps its current value,
                // which is empty right after a completed booking.
                dialog1.dismiss();

                SelvoNorApplication.getInstance().saveString("SpecialPrice", String.valueOf(normalValue));
                if (SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")) {
                    showDialogAdditionalText(R.style.DialogTheme, context, position, quantity);
                } else {
                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"), artikelsList.get(position).getArtikelNr(), artikelsList.get(position).getPrice(), quantity,
                            Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").replace(",", ".")), (SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser")), Double.parseDouble(SelvoNorApplication.getInstance().useString("SpecialPrice")),
                            SelvoNorApplication.getInstance().useString("AdditonalText"), SelvoNorApplication.getInstance().useString("Course"), SelvoNorApplication.getInstance().useBoolean("CourseCall"), 0.0);
                }
            }
        });

        // The large tile saves the large price and the GrossePortion label, like the small tile.
        llLargePortion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                SelvoNorApplication.getInstance().saveString("SpecialPrice", String.valueOf(greaterValue));
                SelvoNorApplication.getInstance().saveString("AdditonalText", String.valueOf(getContext().getResources().getString(R.string.GrossePortion)));
                if (SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")) {
                    showDialogAdditionalText(R.style.DialogTheme, context, position, quantity);
                } else {
                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"), artikelsList.get(position).getArtikelNr(), artikelsList.get(position).getPrice(), quantity,
                            Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").replace(",", ".")), (SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser")),
                            Double.parseDouble(SelvoNorApplication.getInstance().useString("SpecialPrice")),
                            SelvoNorApplication.getInstance().useString("AdditonalText"), SelvoNorApplication.getInstance().useString("Course"), SelvoNorApplication.getInstance().useBoolean("CourseCall"), 0.0);
                }
            }
        });
        dialog1.show();
    }


    public void showDialogAdditionalText(int theme, Context context, final int position, final double quantity) {
        Log.e("Forced", "true");
        //Sum of the values of the chosen additional texts
        final double[] atv = {0};
        // The forced additional-text dialog. The list shows every label in arr; tapping one
        // appends it to the text field and adds its value from arr2 to atv. The buttons add the
        // fixed words Medium, Well done or Rare, and the tick books with the field text and the
        // atv sum.
        final Dialog dialog1 = new Dialog(context);
        dialog1.getWindow().getAttributes().windowAnimations = theme;
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setCancelable(false);
        dialog1.setContentView(R.layout.dialog_addtional_texts);
        Button tvMedium = dialog1.findViewById(R.id.tvMedium);
        Button tvWelldone = dialog1.findViewById(R.id.tvWelldone);
        Button tvRare = dialog1.findViewById(R.id.tvRare);
        TextView tvGetData = dialog1.findViewById(R.id.tvGetData);
        LinearLayout llGetData = dialog1.findViewById(R.id.llGetData);
        LinearLayout llShowData = dialog1.findViewById(R.id.llShowData);
        ImageView ivGetDataCross = dialog1.findViewById(R.id.ivGetDataCross);
        ImageView ivClear = dialog1.findViewById(R.id.ivClear);
        ImageView ivMinus = dialog1.findViewById(R.id.ivMinus);
        final EditText etText = dialog1.findViewById(R.id.etText);
        ImageView tick = dialog1.findViewById(R.id.tick);
        ListView listview = dialog1.findViewById(R.id.listView);
        etText.requestFocus();
        final int[] count = {0};
        // Counts the texts that carry a value. Example: arr2 {"0.0","1.5",""} counts 1, because
        // "", " " and "0.0" are all skipped.
        for (int i = 0; i < arr.length; i++) {
            if (!arr2[i].equalsIgnoreCase("") && !arr2[i].equalsIgnoreCase(" ") && !arr2[i].equalsIgnoreCase("0.0")) {
                count[0]++;
            }
        }
        // checkArray lists only the priced labels, in their arr order. With the example above it
        // holds just the label at index 1.
        final String[] checkArray = new String[count[0]];
        int positionPrice = 0;
        for (int i = 0; i < arr.length; i++) {
            if (!arr2[i].equalsIgnoreCase("") && !arr2[i].equalsIgnoreCase(" ") && !arr2[i].equalsIgnoreCase("0.0")) {
                checkArray[positionPrice] = arr[i];
                Log.e("ArrayTest", checkArray[positionPrice]);
                if (etText.getText().toString().contains(checkArray[positionPrice])) {
                    etText.setShowSoftInputOnFocus(false);
                }
                positionPrice++;
            }
        }

        // The list shows all labels in arr, including those with no value, so a list position is
        // also a valid index into arr2.
        listview.setAdapter(new GetAddtionalTestsAdapter(context, arr));
        // Priced labels already in the field are not added again. Unpriced labels can be appended
        // more than once. Example: tapping a label with value "1.5" twice appends it once, and atv
        // becomes 1.5.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // check becomes false only if the tapped label equals a priced label already
                    // contained in the field.
                    boolean  check = true;
                    for (int i = 0; i < checkArray.length; i++) {
                        Log.e("Test", checkArray[i]+" "+String.valueOf(checkArray.length));
                        if (etText.getText().toString().contains(checkArray[i])) {
                            if (arr[position].equalsIgnoreCase(checkArray[i])) {
                                check = false;
                            }
                            dialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        }
                    }
                    if(check) {
                        etText.append(" " + arr[position] + " ");
                        // Only values other than "", " " and "0.00" are added. Example: a value of
                        // "0.0" passes this test and adds 0 to atv.
                        if (!arr2[position].equalsIgnoreCase("") && !arr2[position].equalsIgnoreCase(" ") && !arr2[position].equalsIgnoreCase("0.00")) {
                            etText.setShowSoftInputOnFocus(false);
                            // Sums the values across taps. Values must be numeric strings, because
                            // Double.parseDouble throws NumberFormatException otherwise.
                            atv[0] = atv[0] + Double.parseDouble(arr2[position]);
                            dialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        }
                     }
                } catch (ArrayIndexOutOfBoundsException e) {
                }
            }
        });

        tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole field, including text typed by hand, is stored after any saved portion
                // label and sent as the additional text. BookItem trims the outer spaces left by
                // the appended words.
                String portionText = SelvoNorApplication.getInstance().useString("IsPortion").equalsIgnoreCase("true") ? SelvoNorApplication.getInstance().useString("AdditonalText") + " " : "";
                SelvoNorApplication.getInstance().saveString("AdditonalText", portionText + etText.getText().toString());
                // An empty SpecialPrice, when no portion was chosen, gives 0.0. After a portion
                // choice it holds that portion's price.
                double specialPrice = 0.0;
                if (!SelvoNorApplication.getInstance().useString("SpecialPrice").equalsIgnoreCase("")) {
                    specialPrice = Double.parseDouble(SelvoNorApplication.getInstance().useString("SpecialPrice"));
                }
                // When at least one priced text was chosen, the keyboard is kept hidden while
                // booking.
                if (atv[0] != 0.0) {
                    etText.setShowSoftInputOnFocus(false);
                    dialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                // The article number is taken from artikelsList at this position.
                BookItem(SelvoNorApplication.getInstance().useString("OprPID"), artikelsList.get(position).getArtikelNr(),
                        artikelsList.get(position).getPrice(), quantity, Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").replace(",", ".")), SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"),
                        specialPrice, SelvoNorApplication.getInstance().useString("AdditonalText"), SelvoNorApplication.getInstance().useString("Course"), SelvoNorApplication.getInstance().useBoolean("CourseCall"), atv[0]);
                // The keyboard is hidden and the dialog closed after the booking request has been
                // handed off.
                SelvoNorApplication.hideKeyBoard(v, getContext());
                dialog1.dismiss();
            }
        });

        // Backspace: removes the last character
        ivMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String actualString = etText.getText().toString();
                // An empty field is left as it is. Otherwise exactly one character is dropped; atv
                // keeps its sum.
                if (!actualString.equalsIgnoreCase("")) {
                    etText.setText(actualString.substring(0, actualString.length() - 1));
                }
            }
        });

        // Each fixed-word button adds its word, padded with spaces, only if the field does not
        // already contain it. The cursor is then moved to the end.
        tvMedium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etText.getText().toString().contains("Medium")) {
                    etText.setText(etText.getText().toString() + " " + "Medium" + " ");
                    etText.setSelection(etText.getText().length());
                }
            }
        });

        // Closes without booking, hides progress and clears the text.
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(getContext());
                etText.setText("");
                dialog1.dismiss();
            }
        });

        tvWelldone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etText.getText().toString().contains("Well done")) {
                    etText.setText(etText.getText().toString() + " " + "Well done" + " ");
                    etText.setSelection(etText.getText().length());
                }
            }
        });
        tvRare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etText.getText().toString().contains("Rare")) {
                    etText.setText(etText.getText().toString() + " " + "Rare" + " ");
                    etText.setSelection(etText.getText().length());
                }
            }
        });

        // This close button only dismisses the dialog; unlike ivClear, it leaves the progress
        // dialog and the field unchanged.
        ivGetDataCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });

        dialog1.show();
    }

    public void showDialogExtraContent(int theme, final Context context, final int position, final double quantity) {
        // Asks for the quantity used in the price calculation, labelled with the saved
        // PriceCalculationText. On OK it stores the input as CalculatedQuantity and moves on to
        // the text dialog, the portion dialog or direct booking.
        final Dialog dialog1 = new Dialog(context);
        dialog1.getWindow().getAttributes().windowAnimations = theme;
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setCancelable(false);
        dialog1.setContentView(R.layout.show_dialog_extra_content);
        // The input is kept as typed, commas included. Later booking calls replace the comma with
        // a dot before parsing.
        final EditText etCount = dialog1.findViewById(R.id.etcalculatedQuantity);
        etCount.requestFocus();
        dialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        etCount.addTextChangedListener(new DecimalInputTextWatcher(etCount, 2));
        Button ok_button = dialog1.findViewById(R.id.ok_button);
        TextView tvPriceCal = dialog1.findViewById(R.id.priceCal);
        TextView tvG = dialog1.findViewById(R.id.tvG);
        tvG.setText(getResources().getText(R.string.showExtraContentDesc));
        tvPriceCal.setText(SelvoNorApplication.getInstance().useString("PriceCalculationText"));
        // Empty input is stored as "0". Any other input is stored as typed; "0,75" is later sent
        // as 0.75, and "5," as 5.0.
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etCount.getText().toString().equalsIgnoreCase("")) {
                    SelvoNorApplication.getInstance().saveString("CalculatedQuantity", "0");
                } else {
                    SelvoNorApplication.getInstance().saveString("CalculatedQuantity", etCount.getText().toString());
                }
                // With forced texts and no portions, the text dialog opens directly. With
                // portions, the portion dialog comes first and leads on to the text dialog.
                if (SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")
                        && !SelvoNorApplication.getInstance().useString("IsPortion").equalsIgnoreCase("true")) {
                    showDialogAdditionalText(R.style.DialogTheme, getActivity(), position, quantity);
                } else if (!etCount.getText().toString().equalsIgnoreCase("") || !etCount.getText().toString().endsWith(",")) {

                    // With portions, the portion dialog follows and itself opens the text dialog
                    // when forced texts are set.
                    if (SelvoNorApplication.getInstance().useString("IsPortion").equalsIgnoreCase("true")) {
                        showDialogDrinkSize(R.style.DialogTheme, getActivity(), position, quantity);
                    } else {

                        // A direct booking here sends specialPrice 0.0 and an empty additional
                        // text.
                        BookItem(SelvoNorApplication.getInstance().useString("OprPID"), artikelsList.get(position).getArtikelNr(), artikelsList.get(position).getPrice(), quantity,
                                Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").replace(",", ".")), (SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser")), 0.0,
                                "", SelvoNorApplication.getInstance().useString("Course"), SelvoNorApplication.getInstance().useBoolean("CourseCall"), 0.0);
                    }
                }
                // The dialog is closed on every OK path, after the next dialog has been opened or
                // the booking handed off.
                dialog1.dismiss();
            }
        });
        Button cancel_button = dialog1.findViewById(R.id.cancel_button);
        // Cancel clears the input and closes without changing CalculatedQuantity.
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes this dialog and hides the progress dialog if one is showing.
                if (SelvoNorApplication.getInstance().mProgressDialog.isShowing()) {
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
                dialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                etCount.setText("");
                dialog1.dismiss();
            }
        });
        dialog1.show();
    }

}
