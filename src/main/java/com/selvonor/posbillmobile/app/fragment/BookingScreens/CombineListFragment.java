/*
 * Shows the bookable articles as one flat list that can be searched and swiped, and turns taps,
 * swipes and typed article numbers into booking requests. onResume loads the article groups with a
 * GETHGUGART request, flattens them into artikelsList and binds that list to the list view through
 * the search adapter; setListView then adds the quantity swipe menu. Picking an article sends
 * CHECKBOOKITEM. Its reply stores the article's flags in the application's string and boolean
 * store and opens a chain of dialogs (age, calculated quantity, portion, additional text, price)
 * whose confirm buttons lead on to BookItem, which hands a BOOKITEM payload to FragBookingScreen;
 * multi articles go to FragBookingScreen through GETMULTIITEMS instead. All four request builders
 * serialise with Gson, Base64-encode the JSON and include the stored client id and the timestamp
 * taken when the view was created, and the dialogs read values left in the store by earlier steps,
 * so they depend on the check reply arriving first.
 */
package com.selvonor.posbillmobile.app.fragment.BookingScreens;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import android.view.inputmethod.InputMethodManager;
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
import com.selvonor.posbillmobile.app.adapter.ArtikelSearchAdapter;
import com.selvonor.posbillmobile.app.adapter.GetAddtionalTestsAdapter;
import com.selvonor.posbillmobile.app.common.DecimalInputTextWatcher;
import com.selvonor.posbillmobile.app.fragment.BaseFragment;
import com.selvonor.posbillmobile.app.model.Artikel;
import com.selvonor.posbillmobile.app.model.ViewGetHgugartPageMainHeading;
import com.selvonor.posbillmobile.app.model.ViewGetHgugartPageSubHeading;
import com.selvonor.posbillmobile.app.request.BookItem;
import com.selvonor.posbillmobile.app.request.BookItemData;
import com.selvonor.posbillmobile.app.request.CheckBookItem;
import com.selvonor.posbillmobile.app.request.CheckBookItemData;
import com.selvonor.posbillmobile.app.request.GetHgugArt;
import com.selvonor.posbillmobile.app.request.GetHgugArtData;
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
 * Positions handed to the click, swipe, search and dialog code are used directly as indexes into
 * artikelsList, so the code assumes that the list rows and artikelsList are in the same order.
 */
public class CombineListFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    //    for combine Items List
    ArtikelSearchAdapter artikelSearchAdapter;
    public SwipeMenuListView combineListView;
    String date;
    /**
     * Produces text of the form year-month-dayThour:minute:second.millis; the quoted Z is written
     * as a literal letter. SimpleDateFormat is not thread-safe, but here it is only used from
     * onCreateView.
     */
    private static final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Captured when the fragment object is built. onCreateView formats it once into date, so every
     * request this view sends carries that same timestamp rather than the time it is sent.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * Flat list of the articles from the last GETHGUGART reply, in main group, subgroup, item
     * order. onResume replaces it with the list from the arguments, and getGetHgugart then clears
     * it and refills it from the server.
     */
    ArrayList<Artikel> artikelsList = new ArrayList<>();
    Artikel artikel;
    /**
     * Static, so every instance of this fragment shares it. getGetHgugart clears it and adds one
     * entry per main group found in the reply.
     */
    public static ArrayList<ViewGetHgugartPageMainHeading> mainHeadLsit = new ArrayList<>();
    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * fragment. Here it is only used to hide the progress dialog after a delay.
     */
    Handler handler = new Handler();

    //For Search(combine items)
    public RelativeLayout rlSearchArtikle;
    public ImageView ivCross;
    EditText mEtSearchText;
    /**
     * Reassigned in the flattening loop of getHgugartApi to the article list of each subgroup in
     * turn, so afterwards it refers to the last subgroup's list.
     */
    List<Artikel> sublist = new ArrayList<Artikel>();
    /**
     * Starts as true so that the first tap on a row is let through.
     */
    boolean checkBook = true;

    /**
     * Assigned at the end of onCreateView. The catch blocks of the request methods send an
     * API_CONNECTION event through it.
     */
    FirebaseAnalytics mFirebaseAnalytics;
    private String mParam1;
    private String mParam2;

    /**
     * Eight course flags kept in one static array shared by every instance.
     */
    private static boolean[] usedCours = {false, false, false, false, false, false, false, false}; //size anpassen

    /**
     * Returns the array itself, not a copy, so an entry changed by one caller is seen by every
     * other caller.
     */
    public static boolean[] getUsedCours() {
        return usedCours;
    }


    /**
     * Stores the list under "combineItems", which onResume reads back. The cast to Serializable
     * throws ClassCastException if the given List type is not Serializable; ArrayList is
     * Serializable.
     */
    public static Fragment newInstance(List<Artikel> combileItems) {
        Fragment fragment = new CombineListFragment();
        Bundle args = new Bundle();
        args.putSerializable("combineItems", (Serializable) combileItems);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean handled = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle after super has written to it removes everything the superclass
        // saved, so nothing from this fragment's saved state is available when it is recreated.
        outState.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_combine_list, container, false);
        combineListView = rootView.findViewById(R.id.combineListView);
        // Formatted once for each view creation; every request built later by this view reuses
        // this value.
        date = sdf.format(cal.getTime());
        mEtSearchText = rootView.findViewById(R.id.etSearchText);
        // Focuses the search field and forces the soft keyboard open, so an article number can be
        // typed straight away.
        mEtSearchText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        rlSearchArtikle = rootView.findViewById(R.id.rlSearchArtikle);
        ivCross = rootView.findViewById(R.id.ivCross);

        // A long press opens the article profile for the row's article number. Returning true
        // consumes the press, so the normal click listener does not also fire.
        combineListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ArtcleProfileActivity.class);
                intent.putExtra("ArticleID", artikelsList.get(position).getArtikelNr());
                startActivity(intent);
                Log.e("longPress", "longPress");
                return true;
            }
        });

        // A tap hides the keyboard and shows the progress dialog, then sends a check with quantity
        // 1 for ordinary articles or a multi-item request for multi articles.
        combineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelvoNorApplication.hideKeyBoard(view, getContext());
                SelvoNorApplication.getInstance().showProgress(getActivity(), "", getResources().getString(R.string.loading));

                // This blocks repeated taps while a check is in flight. The flag is set back to
                // true in MultiItems, when the counter shows 0 and when a check-book reply or
                // failure arrives.
                if (checkBook == true) {
                    checkBook = false;
                    // The text of the row's tvDemo view decides the branch. Empty text leads to a
                    // check or a multi request; any whole number other than 0 leads to a check;
                    // "0" resets the flag and hides the progress dialog. Text that is not a whole
                    // number makes Integer.parseInt throw.
                    TextView tvId = view.findViewById(R.id.tvDemo);

                    if (tvId.getText().toString().equalsIgnoreCase("")) {
                        if (artikelsList.get(position).isMulti()) {
                            // Parsing and printing the number again drops leading zeros, for
                            // example "0042" becomes "42". An article number that is not a whole
                            // number throws NumberFormatException.
                            MultiItems(String.valueOf(Integer.parseInt(artikelsList.get(position).getArtikelNr())));
                        } else {
                            // These three values are kept in the store because
                            // showDialogAdditionalText later books using getArtikelNr and getPrice
                            // from the store rather than from the list.
                            SelvoNorApplication.getInstance().saveString("getArticleId", String.valueOf(artikelsList.get(position).getArtikelID()));
                            SelvoNorApplication.getInstance().saveString("getArtikelNr", String.valueOf(artikelsList.get(position).getArtikelNr()));
                            SelvoNorApplication.getInstance().saveString("getPrice", String.valueOf(artikelsList.get(position).getPrice()));
                            CheckBookItem(artikelsList.get(position).getArtikelNr(), position, 1);

                        }

                    } else {
                        if (Integer.parseInt(tvId.getText().toString()) != 0) {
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

        // With StatusNumberPicker set to "showNumberPicker", the start of a swipe opens the
        // quantity dialog (or the multi request) right away. setListView only builds the swipe
        // menu when the setting is "hideNumberPicker", so in this mode there is no menu to wait
        // for.
        combineListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                {
                    if (SelvoNorApplication.getInstance().useString("StatusNumberPicker").equalsIgnoreCase("showNumberPicker")) {
                        SelvoNorApplication.hideKeyBoard(rootView, getContext());
                        if (SelvoNorApplication.getInstance().useString("StatusNumberPicker").equalsIgnoreCase("showNumberPicker")) {
                            if (artikelsList.get(position).isMulti()) {
                                MultiItems(String.valueOf(Integer.parseInt(artikelsList.get(position).getArtikelNr())));
                            } else {
                                addExtraNumber(position, R.style.DialogTheme, getActivity());
                            }
                        }
                    }
                }
            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });


        //  this checkCallback will be called when text is entered in the Edit text from the keyboad
        //  It checks the keys pressed and filter the article name from the ListView
        mEtSearchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                mEtSearchText.requestFocus();
            }

            @SuppressLint("NewApi")
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                //filter method is called which is in ArtikelSearchAdapter
                if (artikelSearchAdapter != null) {
                    // Runs the adapter's filter on every keystroke with the full current text, not
                    // only the change.
                    artikelSearchAdapter.filter(s.toString());
                    Log.e("Suche:", s.toString());
                }

                mEtSearchText.requestFocus();
                // The editor-action listener is replaced on every text change so that it captures
                // the current text s; pressing the Go key then looks up that exact article number.
                mEtSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @SuppressLint({"ApplySharedPref", "SetTextI18n"})
                    @Override
                    public boolean onEditorAction(TextView text, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_GO) {
                            SelvoNorApplication.getInstance().useString("getArtikelNr").equalsIgnoreCase(s.toString());

                            int pos = -1;

                            // Because each string must contain the other, only an exact match
                            // counts. Typing "12" against "12", "120" and "312" matches just "12".
                            // If several rows have the same number, the last matching index wins.
                            for (int i = 0; i < artikelsList.size(); i++) {
                                Log.e("Werte fuer Artikel und Vergleich", "Artikel :" + artikelsList.get(i).getArtikelNr() + " Gesuchter Artikel :" + s.toString());

                                if (artikelsList.get(i).getArtikelNr().contains(s.toString()) && s.toString().contains(artikelsList.get(i).getArtikelNr())) {
                                    pos = i;
                                }
                            }

                            // No exact match: a toast reports that the article number was not
                            // found, and returning false leaves the action to the default
                            // handling.
                            if (pos == -1) {
                                Log.e("Wert fuer Adapter", "MinusEins");
                                SelvoNorApplication.showToast(getContext(), getResources().getString(R.string.noArticleNumberFound));
                                return false;
                            }
                            // With the number picker on, a match asks for a quantity first (multi
                            // articles go to MultiItems); otherwise the article is checked at once
                            // with quantity 1.
                            if (SelvoNorApplication.getInstance().useString("StatusNumberPicker").equalsIgnoreCase("showNumberPicker")) {
                                SelvoNorApplication.hideKeyBoard(text, getContext());

                                if (artikelsList.get(pos).isMulti()) {
                                    MultiItems(String.valueOf(Integer.parseInt(artikelsList.get(pos).getArtikelNr())));
                                } else {
                                    addExtraNumber(pos, R.style.DialogTheme, getActivity());

                                }
                            } else {
                                CheckBookItem(artikelsList.get(pos).getArtikelNr(), pos, 1);

                            }
                        }
                        return false;
                    }
                });

            }

            @Override
            public void afterTextChanged(Editable s) {

                final InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mEtSearchText.requestFocus();
            }
        });

        // Setting empty text fires onTextChanged, which calls the adapter's filter with an empty
        // string.
        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtSearchText.setText("");
            }
        });

        // Obtained here because the catch blocks of the request methods log through it, and those
        // blocks only run after this point.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        return rootView;

    }

    /**
     * Builds a GETMULTIITEMS request for one article number and hands it to
     * FragBookingScreen.MultiItemsApi; this fragment does not handle the reply. The fragment in
     * oprFrameLayout must be a FragBookingScreen, otherwise the cast throws ClassCastException.
     * When offline, only a toast is shown.
     */
    public void MultiItems(String artikelNr) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            ArrayList<MultiItemsData> multiItemsData = new ArrayList<>();
            MultiItemsData multiItemsData1 = new MultiItemsData(artikelNr);
            multiItemsData.add(multiItemsData1);
            MutliItems multiItems = new MutliItems(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETMULTIITEMS", multiItemsData);
            String jsonString = new Gson().toJson(multiItems);
            Log.e("json B'fore base64", jsonString);
            // Base64.DEFAULT ends each output line with a newline after 76 characters. For
            // example, 100 bytes of JSON encode to 136 characters written as two lines (76 and
            // 60). Removing the newlines sends one unbroken string of 136 characters.
            String base64 = android.util.Base64.encodeToString(jsonString.getBytes(), android.util.Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", base64);
            // Reset here because no check reply will arrive for a multi article to reset it.
            checkBook = true;
            ((FragBookingScreen) getActivity().getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout)).MultiItemsApi(base64);
        } else {
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the article list is reloaded each time the fragment comes back
        // to the foreground.
        Bundle args = getArguments();
        if (args != null) {
            // The unchecked cast assumes an ArrayList was stored; any other list type throws
            // ClassCastException here.
            artikelsList = (ArrayList<Artikel>) args.getSerializable("combineItems");

        }

        // getGetHgugart clears artikelsList immediately, so the rows shown come from the
        // GETHGUGART reply and not from the arguments. When offline, the list stays empty.
        getGetHgugart();

    }


    /**
     * Only when StatusNumberPicker is "hideNumberPicker" are the swipe menu and its click handler
     * installed. Otherwise only the swipe direction is set, and onSwipeStart handles the swipe by
     * opening the quantity dialog.
     */
    public void setListView(SwipeMenuListView combineListView) {

        if (SelvoNorApplication.getInstance().useString("StatusNumberPicker").equalsIgnoreCase("hideNumberPicker")) {
            SwipeMenuCreator creator = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    // create "item1" item
                    SwipeMenuItem swipeItem1 = new SwipeMenuItem(
                            getActivity());
                    // set item background
                    swipeItem1.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.swipe_background));
                    // set item width
                    swipeItem1.setWidth((int) getResources().getDimension(R.dimen._30sdp));
                    // set item title
                    swipeItem1.setTitleColor(Color.BLACK);
                    swipeItem1.setTitleSize(18);
                    swipeItem1.setTitle("1");
                    // add to menu
                    menu.addMenuItem(swipeItem1);

                    // create "item2"
                    SwipeMenuItem swipeItem2 = new SwipeMenuItem(getActivity());
                    swipeItem2.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.swipe_background));
                    swipeItem2.setWidth((int) getResources().getDimension(R.dimen._30sdp));
                    swipeItem2.setTitleColor(Color.BLACK);
                    swipeItem2.setTitleSize(18);
                    swipeItem2.setTitle("2");
                    menu.addMenuItem(swipeItem2);


                    // create "item3"
                    SwipeMenuItem swipeItem3 = new SwipeMenuItem(getActivity());
                    swipeItem3.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.swipe_background));
                    swipeItem3.setWidth((int) getResources().getDimension(R.dimen._30sdp));
                    swipeItem3.setTitleColor(Color.BLACK);
                    swipeItem3.setTitleSize(18);
                    swipeItem3.setTitle("3");
                    menu.addMenuItem(swipeItem3);

                    // create "item4"
                    SwipeMenuItem swipeItem4 = new SwipeMenuItem(getActivity());

                    swipeItem4.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.swipe_background));
                    swipeItem4.setWidth((int) getResources().getDimension(R.dimen._30sdp));
                    swipeItem4.setTitleColor(Color.BLACK);
                    swipeItem4.setTitleSize(18);
                    swipeItem4.setTitle("4");
                    menu.addMenuItem(swipeItem4);


                    // create "item5"
                    SwipeMenuItem swipeItem5 = new SwipeMenuItem(getActivity());
                    swipeItem5.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.swipe_background));
                    swipeItem5.setWidth((int) getResources().getDimension(R.dimen._30sdp));
                    swipeItem5.setTitleColor(Color.BLACK);
                    swipeItem5.setTitleSize(18);
                    swipeItem5.setTitle("5");
                    menu.addMenuItem(swipeItem5);

                    // create "item+"
                    SwipeMenuItem swipeItem6 = new SwipeMenuItem(getActivity());

                    swipeItem6.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.swipe_background));
                    swipeItem6.setWidth((int) getResources().getDimension(R.dimen._30sdp));
                    swipeItem6.setTitleColor(Color.BLACK);
                    swipeItem6.setTitleSize(18);
                    swipeItem6.setTitle("+");
                    menu.addMenuItem(swipeItem6);
                }
            };

            // set creator
            combineListView.setMenuCreator(creator);
            combineListView.setSwipeDirection(SwipeMenuListView.DIRECTION_RIGHT);
            // Redraws the rows already on screen so that they pick up the new menu creator.
            combineListView.invalidateViews();


            combineListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // Indexes 0 to 4 check the article with quantity index + 1, for example index
                    // 2 sends quantity 3. Index 5 opens addExtraNumber. For multi articles, every
                    // index goes to MultiItems instead.
                    switch (index) {
                        case 0: //         book quantity 1
                            if (artikelsList.get(position).isMulti()) {
                                MultiItems(String.valueOf(Integer.parseInt(artikelsList.get(position).getArtikelNr())));

                            } else {
                                // Shows progress before the check; the check reply or one of the
                                // dialogs that follow hides it again.
                                SelvoNorApplication.getInstance().showProgress(getContext(), "", getActivity().getResources().getString(R.string.loading));
                                SelvoNorApplication.getInstance().saveString("CalculatedQuantity", "1");
                                SelvoNorApplication.getInstance().saveString("getArtikelNr", String.valueOf(artikelsList.get(position).getArtikelNr()));
                                SelvoNorApplication.getInstance().saveString("getArticleId", String.valueOf(artikelsList.get(position).getArtikelID()));
                                CheckBookItem(artikelsList.get(position).getArtikelNr(), position, 1);
                            }
                            break;
                        case 1://         book quantity 2
                            if (artikelsList.get(position).isMulti()) {
                                MultiItems(String.valueOf(Integer.parseInt(artikelsList.get(position).getArtikelNr())));
                            } else {
                                SelvoNorApplication.getInstance().showProgress(getContext(), "", getActivity().getResources().getString(R.string.loading));
                                SelvoNorApplication.getInstance().saveString("CalculatedQuantity", "1");
                                SelvoNorApplication.getInstance().saveString("getArtikelNr", String.valueOf(artikelsList.get(position).getArtikelNr()));
                                CheckBookItem(artikelsList.get(position).getArtikelNr(), position, 2);
                                SelvoNorApplication.getInstance().saveString("getArticleId", String.valueOf(artikelsList.get(position).getArtikelID()));
                            }
                            break;
                        case 2: //         book quantity 3
                            if (artikelsList.get(position).isMulti()) {
                                MultiItems(String.valueOf(Integer.parseInt(artikelsList.get(position).getArtikelNr())));
                            } else {
                                SelvoNorApplication.getInstance().showProgress(getContext(), "", getActivity().getResources().getString(R.string.loading));
                                SelvoNorApplication.getInstance().saveString("CalculatedQuantity", "1");
                                SelvoNorApplication.getInstance().saveString("getArtikelNr", String.valueOf(artikelsList.get(position).getArtikelNr()));
                                SelvoNorApplication.getInstance().saveString("getArticleId", String.valueOf(artikelsList.get(position).getArtikelID()));
                                CheckBookItem(artikelsList.get(position).getArtikelNr(), position, 3);

                            }
                            break;
                        case 3:  //         book quantity 4
                            if (artikelsList.get(position).isMulti()) {
                                MultiItems(String.valueOf(Integer.parseInt(artikelsList.get(position).getArtikelNr())));
                            } else {
                                SelvoNorApplication.getInstance().showProgress(getContext(), "", getActivity().getResources().getString(R.string.loading));
                                SelvoNorApplication.getInstance().saveString("CalculatedQuantity", "1");
                                SelvoNorApplication.getInstance().saveString("getArtikelNr", String.valueOf(artikelsList.get(position).getArtikelNr()));
                                SelvoNorApplication.getInstance().saveString("getArticleId", String.valueOf(artikelsList.get(position).getArtikelID()));
                                CheckBookItem(artikelsList.get(position).getArtikelNr(), position, 4);

                            }
                            break;
                        case 4: //         book quantity 5
                            if (artikelsList.get(position).isMulti()) {
                                MultiItems(String.valueOf(Integer.parseInt(artikelsList.get(position).getArtikelNr())));
                            } else {
                                SelvoNorApplication.getInstance().showProgress(getContext(), "", getActivity().getResources().getString(R.string.loading));
                                SelvoNorApplication.getInstance().saveString("CalculatedQuantity", "1");
                                SelvoNorApplication.getInstance().saveString("getArtikelNr", String.valueOf(artikelsList.get(position).getArtikelNr()));
                                SelvoNorApplication.getInstance().saveString("getArticleId", String.valueOf(artikelsList.get(position).getArtikelID()));
                                CheckBookItem(artikelsList.get(position).getArtikelNr(), position, 5);

                            }
                            break;
                        case 5: //         ask for the quantity

                            if (artikelsList.get(position).isMulti()) {

                                MultiItems(String.valueOf(Integer.parseInt(artikelsList.get(position).getArtikelNr())));
                            } else {

                                // The "+" button does not show progress first; it opens the
                                // quantity dialog directly, and that dialog's cancel button hides
                                // any progress still open.
                                SelvoNorApplication.getInstance().saveString("CalculatedQuantity", "1");

                                SelvoNorApplication.getInstance().saveString("getArtikelNr", String.valueOf(artikelsList.get(position).getArtikelNr()));
                                SelvoNorApplication.getInstance().saveString("getArticleId", String.valueOf(artikelsList.get(position).getArtikelID()));
                                addExtraNumber(position, R.style.DialogTheme, getActivity());

                            }
                            break;


                    }
                    // Returning false lets the swipe list close the opened menu after the click.
                    return false;
                }
            });


            combineListView.setSwipeDirection(SwipeMenuListView.DIRECTION_RIGHT);


        } else {
            combineListView.setSwipeDirection(SwipeMenuListView.DIRECTION_RIGHT);
        }
    }

    /**
     * Sends CHECKBOOKITEM for one article. introute is the quantity, and it is passed through the
     * dialog chain into BookItem. getArtikelNr is stored before the network check, so it changes
     * even when the device is offline and nothing is sent.
     */
    private void CheckBookItem(String artikelNr, int pos, double introute) {
        SelvoNorApplication.getInstance().saveString("getArtikelNr", artikelNr);
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            ArrayList<CheckBookItemData> checkBookItemData = new ArrayList<>();
            checkBookItemData.add(new CheckBookItemData(artikelNr));
            // The request holds exactly one data entry, the article number, together with the
            // stored client id and the view's timestamp.
            CheckBookItem checkBookItem = new CheckBookItem(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "CHECKBOOKITEM", checkBookItemData);
            String jsonString = new Gson().toJson(checkBookItem);
            Log.e("json B'fore base64", jsonString);
            String base64 = android.util.Base64.encodeToString(jsonString.getBytes(), android.util.Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", base64);
            getCheckBookItemApi(base64, pos, introute);
        } else {
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
        }
    }

//After Checkbook Item Book the selected item
    public void BookItem(String oprpid, String ArtikelNummer, double price, double quantity, double CalPrice, boolean
            fromAgeByUser, double portion, String additionalText, String course, boolean courseCall) {
        // Builds and hands on a BOOKITEM request with one item. The arguments are, in order:
        // operation id, article number, list price, quantity, calculated amount, age confirmation,
        // portion value, extra text, course and course call. oprpid must hold a whole number
        // (callers pass the stored OprPID), otherwise Integer.parseInt throws. The extra text is
        // trimmed before sending.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            ArrayList<BookItemData> bookItemData = new ArrayList<>();

            //Book Data
            BookItemData bookItemData1 = new BookItemData
                    (Integer.parseInt(oprpid), ArtikelNummer
                            , price, quantity, CalPrice
                            , fromAgeByUser, additionalText.trim()
                            , portion, course, courseCall);
            // A non-zero course number from FragBookingScreen replaces the course argument; 0
            // keeps the stored "Course" value that the caller passed in.
            if (FragBookingScreen.getCourseNumber() != 0) {
                bookItemData1.setCourse(String.valueOf(FragBookingScreen.getCourseNumber()));
            }
            bookItemData.add(bookItemData1);

            BookItem bookItem = new BookItem(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "BOOKITEM", bookItemData);
            String jsonString = new Gson().toJson(bookItem);
            Log.e("CheckQty", jsonString);
            String base64 = android.util.Base64.encodeToString(jsonString.getBytes(), android.util.Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", base64);
            // Sending is left to the FragBookingScreen in oprFrameLayout; the cast throws if
            // another fragment is in that container.
            FragBookingScreen fragBookingScreen = ((FragBookingScreen) getActivity().getSupportFragmentManager().findFragmentById(R.id.oprFrameLayout));
            fragBookingScreen.getBookItemApi(base64);
            // Clears the portion price and the text after the request is handed on, so the next
            // article does not inherit them. This happens only on the online path.
            SelvoNorApplication.getInstance().saveString("SpecialPrice", "");
            SelvoNorApplication.getInstance().saveString("AdditonalText", "");
        } else {
            SelvoNorApplication.showToast(getActivity(), getResources().getString(R.string.noInternet));
        }

    }


    // Api call for check book item
    public void getCheckBookItemApi(String base64, int pos, double introute) {
        //Creating an object of our api interface
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);

        // Posts the encoded check request and handles the reply on the callback. On ErrorCode 0,
        // it stores the article's flags and chooses the next step; on other outcomes, it shows or
        // logs the error and hides progress. pos must still be a valid index into artikelsList
        // when the reply arrives, because the reply reads the price and number from that row.
        try {
            // The encoded payload is sent wrapped in double quotes, so abc becomes "abc".
            base64 = "\"" + base64 + "\"";
            api.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), base64).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            // Set first, so that any outcome of a successful HTTP reply, including
                            // a parse exception below, lets taps through again.
                            checkBook = true;
                            Log.e("response", response.body());
                            String optResult = response.body();
                            // The reply body is itself Base64. After decoding, it must be JSON
                            // with ErrorInfo, and on ErrorCode 0 also MessageInfo and Data;
                            // otherwise a JSONException ends in the catch below. A missing
                            // ErrorCode reads as 0 through optInt.
                            String decodedmsg = new String(Base64.decode(optResult, Base64.DEFAULT));
                            JSONObject object = new JSONObject(decodedmsg.toString());
                            JSONObject jsonObject = object.getJSONObject("ErrorInfo");
                            int errorCode = jsonObject.optInt("ErrorCode");
                            String errorMsg = jsonObject.getString("ErrorText").replace("\"", "");


                            if (errorCode == 0) {
                                JSONObject jsonObject1 = object.getJSONObject("MessageInfo");
                                int messageId = jsonObject1.optInt("MessageID");
                                String messageText = jsonObject1.getString("MessageText").replace("\"", "");

                                JSONObject jsonObjectData = object.getJSONObject("Data");
                                // Stores the article's flags in the application store. The dialogs
                                // read them back by these keys, which ties this reply to
                                // showDialogAge, showDialogExtraContent, showDialogDrinkSize and
                                // showDialogAdditionalText. Each getX call throws if its field is
                                // missing.
                                SelvoNorApplication.getInstance().saveString("CheckFromAge", String.valueOf(jsonObjectData.getInt("FromAge")));
                                SelvoNorApplication.getInstance().saveBoolean("CheckPriceCalculation", jsonObjectData.getBoolean("PriceCalculation"));
                                SelvoNorApplication.getInstance().saveString("PriceCalculationUnit", String.valueOf(jsonObjectData.getString("PriceCalculationUnit")));
                                SelvoNorApplication.getInstance().saveString("PriceCalculationText", String.valueOf(jsonObjectData.getString("PriceCalculationText")));
                                SelvoNorApplication.getInstance().saveString("IsPortion", String.valueOf(jsonObjectData.getBoolean("IsPortion")));
                                SelvoNorApplication.getInstance().saveString("PortionSmall", String.valueOf(jsonObjectData.getDouble("PortionSmall")));
                                SelvoNorApplication.getInstance().saveString("PortionNormal", String.valueOf(jsonObjectData.getDouble("PortionNormal")));
                                SelvoNorApplication.getInstance().saveString("PortionGreat", String.valueOf(jsonObjectData.getDouble("PortionGreat")));
                                SelvoNorApplication.getInstance().saveString("ArticleKit", String.valueOf(jsonObjectData.getBoolean("ArticleKit")));
                                SelvoNorApplication.getInstance().saveString("Serialnumber", String.valueOf(jsonObjectData.getBoolean("Serialnumber")));
                                SelvoNorApplication.getInstance().saveString("ForceTexts", String.valueOf(jsonObjectData.getBoolean("ForceTexts")));
                                // Resets the values for one booking, so a previous article's age
                                // confirmation, calculated quantity, portion price or text is not
                                // carried over. getPrice is taken from the list row, not from the
                                // reply.
                                SelvoNorApplication.getInstance().saveBoolean("FromaAgeByUser", false);
                                SelvoNorApplication.getInstance().saveString("CalculatedQuantity", "1");
                                SelvoNorApplication.getInstance().saveString("getPrice", String.valueOf(artikelsList.get(pos).getPrice()));
                                SelvoNorApplication.getInstance().saveString("SpecialPrice", "");
                                SelvoNorApplication.getInstance().saveString("AdditonalText", "");

                                // Replaces arr with the AdditionalText values of ForceTextsArray.
                                // For example, two entries give a two-element array for the
                                // additional-text dialog, and an empty array gives an empty one.
                                JSONArray myDataJSONArray = jsonObjectData.getJSONArray("ForceTextsArray");
                                arr = new String[myDataJSONArray.length()];

                                for (int i = 0; i < myDataJSONArray.length(); i++) {
                                    JSONObject myJSONObjectChildItem = myDataJSONArray.getJSONObject(i);
                                    arr[i] = myJSONObjectChildItem.getString("AdditionalText");

                                }


                                // FromAge was already read with getInt above, so a reply without
                                // it has already thrown before this line.
                                int age = jsonObjectData.optInt("FromAge");
                                // The order of checks sets the priority. Kit and serial-number
                                // articles are refused here with a toast; then come age, price
                                // calculation, portion and forced texts; an article with none of
                                // these is booked directly, or asks for a price if its list price
                                // is 0. For example, FromAge 16 with IsPortion true shows the age
                                // dialog first, and its OK button then opens the portion dialog.
                                if (SelvoNorApplication.getInstance().useString("ArticleKit").equalsIgnoreCase("true") || SelvoNorApplication.getInstance().useString("Serialnumber").equalsIgnoreCase("true")) {
                                    Toast.makeText(getActivity(), R.string.bookingAtDesk, Toast.LENGTH_SHORT).show();
                                    SelvoNorApplication.getInstance().hideProgress(getContext());
                                } else if (age > 0) {
                                    showDialogAge(R.style.DialogTheme, getActivity(), age, pos, introute);
                                } else if (SelvoNorApplication.getInstance().useBoolean("CheckPriceCalculation").equals(true)) {
                                    showDialogExtraContent(R.style.DialogTheme, getActivity(), pos, introute);
                                } else if (SelvoNorApplication.getInstance().useString("IsPortion").equalsIgnoreCase("true")) {
                                    showDialogDrinkSize(R.style.DialogTheme, getActivity(), pos, introute);

                                } else if (SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")) {
                                    showDialogAdditionalText(R.style.DialogTheme, getActivity(), pos, introute);

                                } else if (artikelsList.get(pos).getPrice() != 0) {

                                    // Direct booking: list price, quantity introute, no calculated
                                    // amount, no age confirmation, no portion value and no text.
                                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"),
                                            artikelsList.get(pos).getArtikelNr(),
                                            artikelsList.get(pos).getPrice(),
                                            introute,
                                            0, false, 0, "", SelvoNorApplication.getInstance().useString("Course"), SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                                } else {

                                    // The list price is 0, so a price has to be entered before
                                    // booking; the quantity is passed on.
                                    addPrice(introute, pos, R.style.DialogTheme, getActivity());

                                }
                            } else {
                                // A non-zero ErrorCode shows the server's ErrorText with its
                                // quotes removed.
                                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                                SelvoNorApplication.getInstance().hideProgress(getContext());

                            }
                        } catch (Exception e) {
                            // Any parse or lookup failure hides progress and logs an
                            // API_CONNECTION event with the exception text under FAIL.
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    } else {
                        // A non-successful HTTP status only logs the message, lets taps through
                        // and hides progress.
                        Log.i("ErrorBody", response.message());
                        checkBook = true;
                        SelvoNorApplication.getInstance().hideProgress(getContext());
                    }
                }


                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A transport failure shows the throwable's text, lets taps through and hides
                    // progress.
                    Toast.makeText(getActivity(), t.toString(), Toast.LENGTH_SHORT).show();
                    Log.e("fail", t.toString());
                    checkBook = true;
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
            });
        } catch (Exception e) {
            // Covers failures while creating or queuing the call; this block only logs them.
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }


    /**
     * Dialog for entering a price for an article whose list price is 0. The booking then carries
     * list price 0.0, quantity introute, calculated amount 0 and the entered amount in the portion
     * argument.
     */
    public void addPrice(double introute, int pos, int style, Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = style;
        // Android requires requestWindowFeature before setContentView; calling it later throws
        // AndroidRuntimeException.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps do not close the dialog, so it only closes through its own buttons
        // or the editor action.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.add_extra_number);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        TextView tvTitle = dialog.findViewById(R.id.title);
        TextView tvDesc = dialog.findViewById(R.id.tvDesc);
        tvDesc.setText(getResources().getText(R.string.PreiseingabeDesc));
        tvTitle.setText(getResources().getText(R.string.Preiseingabe));
        Button okButton = dialog.findViewById(R.id.ok_button);
        final EditText etCount = dialog.findViewById(R.id.etCount);
        etCount.requestFocus();

        // Replaces the VISIBLE mode set earlier with ALWAYS_VISIBLE, so the keyboard stays up
        // while the dialog is shown.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Text watchers run in the order they are added, so this one sees each change before the
        // backup watcher below.
        etCount.addTextChangedListener(new DecimalInputTextWatcher(etCount, 2));


        // Keeps the last non-empty text. If handling a change throws, it puts that text back and
        // moves the cursor to the end.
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
                try {
                    if (!(s.toString().equals(""))) {
                        sBackup = s.toString();
                    }

                } catch (Exception e) {
                    etCount.setText(sBackup);
                    etCount.setSelection(etCount.getText().toString().length());
                }

            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text and text ending in a comma are ignored, so "12," does nothing while
                // "12,5" is accepted.
                if (!etCount.getText().toString().trim().equalsIgnoreCase("") && !etCount.getText().toString().endsWith(",")) {


                    // The comma is swapped for a dot before parsing, so "3,5" is sent as 3.5. The
                    // dialog closes only after the booking call.
                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"), artikelsList.get(pos).getArtikelNr(), 0.0, introute, 0, false, Double.parseDouble(etCount.getText().toString().replace(',', '.')), "", SelvoNorApplication.getInstance().useString("Course"), SelvoNorApplication.getInstance().useBoolean("CourseCall"));

                    dialog.dismiss();

                }
            }
        });
        etCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key books like OK but only rejects empty text or a lone ",". For
                // example, "7," becomes "7." and Double.parseDouble reads it as 7.0. Returning
                // true consumes the key press.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (etCount.getText().toString().trim().equalsIgnoreCase("") || etCount.getText().toString().trim().equals(",")) {
                        return false;
                    }
                    Log.e("setpriceapicall", "addpriceinmethod");

                    Log.e("setpriceapicall", "setprice_ok_button");
                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"),
                            artikelsList.get(pos).getArtikelNr(), 0.0,
                            introute, 0, false,
                            Double.parseDouble(etCount.getText().toString().replace(',', '.')), "",
                            SelvoNorApplication.getInstance().useString("Course"),
                            SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                    dialog.dismiss();
                    return true;
                }

                return false;
            }
        });


        Button cancelButton = dialog.findViewById(R.id.cancel_button);

        // if button is clicked, close the custom dialog
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hides the keyboard, hides progress only if the shared progress dialog is
                // showing, clears the field and closes without booking.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                if (SelvoNorApplication.mProgressDialog.isShowing()) {
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
                etCount.setText("");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // Asks for the quantity to book
    public void addExtraNumber(final int pos, int style, Context context) {

        // Asks for a quantity. If the article has a list price, it is checked with that quantity;
        // if its price is 0, the price dialog opens directly with that quantity, without a check
        // and without the flags a check reply would store.
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = style;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.add_extra_number);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        Button okButton = dialog.findViewById(R.id.ok_button);
        final EditText etCount = dialog.findViewById(R.id.etCount);


        etCount.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        etCount.addTextChangedListener(new DecimalInputTextWatcher(etCount, 2));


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
                try {
                    if (!(s.toString().equals(""))) {
                        sBackup = s.toString();
                    }

                } catch (Exception e) {
                    etCount.setText(sBackup);
                    etCount.setSelection(etCount.getText().toString().length());
                }

            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etCount.getText().toString().trim().equalsIgnoreCase("") && !etCount.getText().toString().endsWith(",")) {
                    // For an article with a price, the adapter is told about the row before the
                    // check is sent.
                    if (artikelsList.get(pos).getPrice() != 0) {
                        artikelSearchAdapter.updateItem(pos);
                        // The entered quantity becomes introute for the whole chain that follows,
                        // so "2,5" sends 2.5 as the quantity in BookItem.
                        CheckBookItem(artikelsList.get(pos).getArtikelNr(), pos, Double.parseDouble(etCount.getText().toString().replace(",", ".")));
                    } else {
                        addPrice(Double.parseDouble(etCount.getText().toString().trim().replace(",", ".")), pos, R.style.DialogTheme, getActivity());
                    }

                    dialog.dismiss();

                }
            }
        });

        Button cancelButton = dialog.findViewById(R.id.cancel_button);

        // if button is clicked, close the custom dialog
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                // Unlike the other cancel buttons, this one hides progress without first checking
                // whether it is showing.
                SelvoNorApplication.getInstance().hideProgress(getContext());
                etCount.setText("");
                dialog.dismiss();

            }
        });
        dialog.show();
    }


    // age restriction confirmation
    public void showDialogAge(int stlye, Context context, int age, int pos, double intRoute) {
        // Age confirmation dialog. OK records the confirmation and continues the same chain as the
        // check reply without the age step; cancel closes without booking.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = stlye;
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_age);

        Button okButton = dialog.findViewById(R.id.ok_button);

        TextView ageText = dialog.findViewById(R.id.ageText);
        // The age is followed by the fixed word "JAHREN"; for example, 18 shows as "18 JAHREN".
        ageText.setText(age + " " + "JAHREN");

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The confirmation is stored so that the later dialogs pass it to BookItem as
                // fromAgeByUser.
                SelvoNorApplication.getInstance().saveBoolean("FromaAgeByUser", true);
                if (SelvoNorApplication.getInstance().useBoolean("CheckPriceCalculation").equals(true)) {
                    showDialogExtraContent(R.style.DialogTheme, getActivity(), pos, intRoute);
                } else if (SelvoNorApplication.getInstance().useString("IsPortion").equalsIgnoreCase("true")) {
                    showDialogDrinkSize(R.style.DialogTheme, getActivity(), pos, intRoute);

                } else if (SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")) {
                    showDialogAdditionalText(R.style.DialogTheme, getActivity(), pos, intRoute);

                } else {
                    // With no further step, it books with the list price, quantity intRoute and
                    // the stored CalculatedQuantity as the calculated amount; the check reply set
                    // that to "1", so 1.0 is sent.
                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"),
                            artikelsList.get(pos).getArtikelNr(), artikelsList.get(pos).getPrice(), intRoute,
                            Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").replace(",", ".")), SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"), 0, "",
                            SelvoNorApplication.getInstance().useString("Course"), SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                }

            }
        });

        Button cancelButton = dialog.findViewById(R.id.cancel_button);

        // if button is clicked, close the custom dialog
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SelvoNorApplication.mProgressDialog.isShowing()) {
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    // lets the user pick the portion size
    public void showDialogDrinkSize(int style, Context activity, int pos, double inroute) {
        // Portion size dialog. Each of the three rows stores its portion price as SpecialPrice,
        // then opens the forced-text dialog or books with that price in the portion argument.
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().getAttributes().windowAnimations = style;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_dialog_drink_size);

        Button cancelButton = dialog.findViewById(R.id.cancel_button);
        TextView portionGreat = dialog.findViewById(R.id.portionGreat);
        TextView portionSmall = dialog.findViewById(R.id.portionSmall);
        TextView portionNormal = dialog.findViewById(R.id.portionNormal);

        // German currency format uses a decimal comma and places the euro sign after the amount,
        // so 3.5 shows as 3,50 followed by the euro sign.
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.GERMANY);
        String small = format.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionSmall")));
        // The normal and large values have the escaped two-character suffix removed before
        // parsing; the stored values come from String.valueOf(double), for example "2.5".
        String normal = format.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionNormal").replace("\u00a0\u20ac", "")));
        String grea = format.format(Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionGreat").replace("\u00a0\u20ac", "")));

        // The raw numbers, not the formatted text, are what the row taps store as SpecialPrice.
        double portionSmallDouble = Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionSmall"));
        double portionNormaldouble = Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionNormal"));
        double portionGreatdouble = Double.parseDouble(SelvoNorApplication.getInstance().useString("PortionGreat"));


        portionSmall.setText(small);
        portionNormal.setText(normal);
        portionGreat.setText(grea);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SelvoNorApplication.mProgressDialog.isShowing()) {
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }

                dialog.dismiss();
            }
        });
        LinearLayout llShort = dialog.findViewById(R.id.llShort);
        LinearLayout llNormal = dialog.findViewById(R.id.llNormal);
        LinearLayout llLarge = dialog.findViewById(R.id.llLarge);

        llShort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The small portion stores its price and a fixed portion text, which the
                // additional-text dialog adds in front of the typed text.
                SelvoNorApplication.getInstance().saveString("SpecialPrice", String.valueOf(portionSmallDouble));
                SelvoNorApplication.getInstance().saveString("AdditonalText", String.valueOf(getContext().getResources().getString(R.string.kleinePortion)));

                if (SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")) {
                    showDialogAdditionalText(R.style.DialogTheme, activity, pos, inroute);

                } else {
                    // Books with the list price, quantity inroute, CalculatedQuantity as the
                    // calculated amount, and the portion price and text read back from the store.
                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"),
                            artikelsList.get(pos).getArtikelNr(), artikelsList.get(pos).getPrice(), inroute,
                            Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").replace(",", "."))
                            , SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"),
                            Double.parseDouble(SelvoNorApplication.getInstance().useString("SpecialPrice")), SelvoNorApplication.getInstance().useString("AdditonalText"),
                            SelvoNorApplication.getInstance().useString("Course"),
                            SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                }

            }
        });
        llNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The normal portion sets no text of its own and keeps the stored AdditonalText,
                // which the check reply set to empty.
                SelvoNorApplication.getInstance().saveString("SpecialPrice", String.valueOf(portionNormaldouble));

                if (SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")) {
                    showDialogAdditionalText(R.style.DialogTheme, activity, pos, inroute);


                } else {
                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"),
                            artikelsList.get(pos).getArtikelNr(), artikelsList.get(pos).getPrice(),
                            inroute, Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").replace(",", ".")), SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"),
                            Double.parseDouble(SelvoNorApplication.getInstance().useString("SpecialPrice")), SelvoNorApplication.getInstance().useString("AdditonalText")
                            , SelvoNorApplication.getInstance().useString("Course"), SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                }
            }
        });
        llLarge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The large portion stores its price and a fixed portion text, like the small one.
                SelvoNorApplication.getInstance().saveString("SpecialPrice", String.valueOf(portionGreatdouble));
                SelvoNorApplication.getInstance().saveString("AdditonalText", String.valueOf(getContext().getResources().getString(R.string.GrossePortion)));

                if (SelvoNorApplication.getInstance().useString("ForceTexts").equalsIgnoreCase("true")) {
                    showDialogAdditionalText(R.style.DialogTheme, activity, pos, inroute);

                } else {
                    BookItem(SelvoNorApplication.getInstance().useString("OprPID"),
                            artikelsList.get(pos).getArtikelNr(), artikelsList.get(pos).getPrice(), inroute,
                            Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").replace(",", ".")), SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"),
                            Double.parseDouble(SelvoNorApplication.getInstance().useString("SpecialPrice")), SelvoNorApplication.getInstance().useString("AdditonalText")
                            , SelvoNorApplication.getInstance().useString("Course"),
                            SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                }
            }
        });

        dialog.show();

    }

    // additional texts offered for the current article

    public static String[] arr;

    /**
     * Dialog for the extra text of a booking. Taps on the list and on the three preset buttons
     * build up the text in etText; the tick button joins it with any stored portion text and
     * books. The article, price, quantity, portion price and age flag are all read from the store,
     * so the check reply and any portion choice must already have stored them.
     */
    public void showDialogAdditionalText(int style, Context context, int pos, double inroute) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = style;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_addtional_texts);

        Button tvMedium = dialog.findViewById(R.id.tvMedium);
        Button tvWelldone = dialog.findViewById(R.id.tvWelldone);
        Button tvRare = dialog.findViewById(R.id.tvRare);

        TextView tvGetTexts = dialog.findViewById(R.id.tvGetData);
        LinearLayout llGetText = dialog.findViewById(R.id.llGetData);
        LinearLayout llShowText = dialog.findViewById(R.id.llShowData);
        ImageView ivGetTextsCross = dialog.findViewById(R.id.ivGetDataCross);
        ImageView ivClear = dialog.findViewById(R.id.ivClear);
        ImageView ivMinus = dialog.findViewById(R.id.ivMinus);
        final EditText etText = dialog.findViewById(R.id.etText);
        ImageView tick = dialog.findViewById(R.id.tick);

        ListView listView = dialog.findViewById(R.id.listView);


        etText.requestFocus();
        // Keeps the keyboard shown for typing free text.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


        GetAddtionalTestsAdapter getAddtionalTestsAdapter = new GetAddtionalTestsAdapter(context, arr);
        listView.setAdapter(getAddtionalTestsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // A tapped text is added with a space on each side, so "Salt" adds " Salt " and
                // can sit next to earlier entries.
                etText.append(" " + arr[position] + " ");

            }
        });
        tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Joins the stored portion text and the typed text, then trims them. For example,
                // stored "" and typed " Rare " give "Rare", and stored "X" with typed "Y" give "X
                // Y".
                String portionText = SelvoNorApplication.getInstance().useString("AdditonalText");
                SelvoNorApplication.getInstance().saveString("AdditonalText", (portionText + " " + etText.getText().toString()).trim());
                String specialPrice = SelvoNorApplication.getInstance().useString("SpecialPrice");
                // Books the article stored by the earlier steps. getPrice was stored as
                // String.valueOf(double), and an empty SpecialPrice counts as 0.
                BookItem(SelvoNorApplication.getInstance().useString("OprPID"),
                        SelvoNorApplication.getInstance().useString("getArtikelNr"),
                        Double.parseDouble(SelvoNorApplication.getInstance().useString("getPrice")), inroute,
                        Double.parseDouble(SelvoNorApplication.getInstance().useString("CalculatedQuantity").replace(",", ".")), SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"),
                        specialPrice.equals("") ? 0 : Double.parseDouble(specialPrice), SelvoNorApplication.getInstance().useString("AdditonalText")
                        , SelvoNorApplication.getInstance().useString("Course"),
                        SelvoNorApplication.getInstance().useBoolean("CourseCall"));

                // Progress is hidden only if the shared progress dialog is showing, then the
                // keyboard is closed.
                if (SelvoNorApplication.mProgressDialog.isShowing()) {
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
                SelvoNorApplication.hideKeyBoard(v, getContext());


                dialog.dismiss();
            }
        });
        ivMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the last character, so "Rare " becomes "Rare"; empty text is left alone.
                String ed1 = etText.getText().toString();
                if (!ed1.equalsIgnoreCase("")) {

                    etText.setText(ed1.substring(0, ed1.length() - 1));
                }
            }
        });
        tvMedium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each preset is added only once. The contains check is case-sensitive, so a typed
                // "medium" does not stop "Medium" from being added.
                if (!etText.getText().toString().contains("Medium")) {
                    etText.setText(etText.getText().toString() + " " + "Medium" + " ");
                    etText.setSelection(etText.getText().length());
                }
            }
        });

        // Closes without booking, after hiding the keyboard and the progress dialog and clearing
        // the text.
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                SelvoNorApplication.getInstance().hideProgress(getContext());
                etText.setText("");
                dialog.dismiss();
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
        ivGetTextsCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The cross only closes the dialog; it does not book and does not touch the
                // progress dialog.
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    // asks for the quantity used in the price calculation
    public void showDialogExtraContent(int style, Context context, int pos, double inroute) {
        // Asks for the amount used in the price calculation. OK stores it as CalculatedQuantity,
        // then opens the portion dialog or books with it as the calculated amount; cancel closes
        // without booking.
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().getAttributes().windowAnimations = style;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.show_dialog_extra_content);

        final EditText etcalculatedQuantity = dialog.findViewById(R.id.etcalculatedQuantity);
        etcalculatedQuantity.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // The same watcher with argument 2 that the quantity and price dialogs use.
        etcalculatedQuantity.addTextChangedListener(new DecimalInputTextWatcher(etcalculatedQuantity, 2));


        Button okButton = dialog.findViewById(R.id.ok_button);
        TextView tvG = dialog.findViewById(R.id.tvG);
        TextView priceCal = dialog.findViewById(R.id.priceCal);
        // The label includes the stored PriceCalculationUnit, and the second line shows the stored
        // PriceCalculationText.
        tvG.setText("Menge far den  Artikel in " + SelvoNorApplication.getInstance().useString("PriceCalculationUnit") + " cingeben");
        priceCal.setText(SelvoNorApplication.getInstance().useString("PriceCalculationText"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Empty text and text ending in a comma are ignored. The raw text is stored with
                // its comma, which is why every later reader replaces "," with "." before parsing.
                if (!etcalculatedQuantity.getText().toString().equalsIgnoreCase("") && !etcalculatedQuantity.getText().toString().endsWith(",")) {
                    SelvoNorApplication.getInstance().saveString("CalculatedQuantity", etcalculatedQuantity.getText().toString());

                    // For portion articles, the portion dialog reads the stored amount back and
                    // passes it on as the calculated amount.
                    if (SelvoNorApplication.getInstance().useString("IsPortion").equalsIgnoreCase("true")) {

                        showDialogDrinkSize(R.style.DialogTheme, getActivity(), pos, inroute);

                    } else {

                        // Books with the list price, quantity inroute, the entered amount as the
                        // calculated amount (for example "1,25" gives 1.25) and no portion value
                        // or text.
                        BookItem(SelvoNorApplication.getInstance().useString("OprPID"),
                                artikelsList.get(pos).getArtikelNr(), artikelsList.get(pos).getPrice(), inroute
                                , Double.parseDouble(etcalculatedQuantity.getText().toString().replace(",", ".")),
                                SelvoNorApplication.getInstance().useBoolean("FromaAgeByUser"),
                                0.0, "", SelvoNorApplication.getInstance().useString("Course"), SelvoNorApplication.getInstance().useBoolean("CourseCall"));
                    }

                    dialog.dismiss();

                }

            }

        });

        Button cancelButton = dialog.findViewById(R.id.cancel_button);

        // if button is clicked, close the custom dialog
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                if (SelvoNorApplication.mProgressDialog.isShowing()) {
                    SelvoNorApplication.getInstance().hideProgress(getContext());
                }
                etcalculatedQuantity.setText("");
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    // ----------------------------------------------------
    // ----------------------Get Hgugart from the backand-----------------------
    // ----------------------------------------------------
    public void getGetHgugart() {
        // Empties the three lists first, then sends a GETHGUGART request with one default data
        // entry; the reply handler rebuilds the lists, the adapter and the swipe menu. The lists
        // are cleared even when offline, where only a toast follows.
        mainHeadLsit.clear();
        sublist.clear();
        artikelsList.clear();

        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            ArrayList<GetHgugArtData> getHgugArtDataArrayList = new ArrayList<>();
            GetHgugArtData getHgugArtData = new GetHgugArtData();
            getHgugArtDataArrayList.add(getHgugArtData);

            GetHgugArt getHgugart = new GetHgugArt(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETHGUGART", getHgugArtDataArrayList);
            String jsonString = new Gson().toJson(getHgugart);
            Log.e("json B'fore base64", jsonString);
            String base64 = android.util.Base64.encodeToString(jsonString.getBytes(), android.util.Base64.DEFAULT).replace("\n", "");
            Log.e("datavalue", base64);
            getHgugartApi(base64);
        } else {
            Toast.makeText(getActivity(), getResources().getText(R.string.noInternet), Toast.LENGTH_SHORT).show();
        }
    }


    // GETHGUGART api call

    private void getHgugartApi(String base64) {
        //Creating an object of our api interface
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);

        // Posts the encoded request. Only a successful HTTP reply is processed: it decodes the
        // Base64 body, builds the group tree and flattens it into artikelsList.
        try {
            base64 = "\"" + base64 + "\"";
            api.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), base64).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            String optResult = response.body();
                            Log.e("JSON", optResult);
                            // The body is Base64-encoded JSON with ErrorInfo and, on ErrorCode 0,
                            // MessageInfo and a Data array; anything else ends in the catch below.
                            String decodedmsg = new String(Base64.decode(optResult, Base64.DEFAULT));
                            Log.e("Conv", decodedmsg);
                            JSONObject object = new JSONObject(decodedmsg.toString());
                            JSONObject jsonObject = object.getJSONObject("ErrorInfo");
                            int errorCode = jsonObject.optInt("ErrorCode");
                            String errorMsg = jsonObject.getString("ErrorText").replace("\"", "");


                            if (errorCode == 0) {
                                JSONObject jsonObject1 = object.getJSONObject("MessageInfo");
                                int messageId = jsonObject1.optInt("MessageID");
                                String messageText = jsonObject1.getString("MessageText").replace("\"", "");

                                JSONArray dataArray = object.getJSONArray("Data");
                                // Data holds main groups (MGrp, BColor), each with SGrps subgroups
                                // (SGrp), each with Items. Every item needs Text, ANr, Price,
                                // FColor, BColor and Multi, or getX throws and the whole reply is
                                // dropped in the catch.
                                for (int data = 0; data < dataArray.length(); data++) {
                                    JSONObject object1 = dataArray.getJSONObject(data);

                                    String mGrp = object1.getString("MGrp".replace("\"", ""));
                                    int bColor = object1.getInt("BColor".replace("\"", ""));

                                    ViewGetHgugartPageMainHeading viewGetHgugartPageMainHeading = new ViewGetHgugartPageMainHeading(mGrp, bColor);


                                    JSONArray array = object1.getJSONArray("SGrps");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject subObject = array.getJSONObject(i);

                                        String sGrp = subObject.getString("SGrp".replace("\"", ""));

                                        sGrp = !sGrp.equalsIgnoreCase("") ? sGrp : "";

                                        ViewGetHgugartPageSubHeading viewGetHgugartPageSubHeading = new ViewGetHgugartPageSubHeading(sGrp, "", 0, 0, false);

                                        JSONArray array1 = subObject.getJSONArray("Items");
                                        for (int z = 0; z < array1.length(); z++) {
                                            JSONObject itemsObject = array1.getJSONObject(z);

                                            String Text = itemsObject.getString("Text".replace("\"", ""));
                                            String ANr = itemsObject.getString("ANr".replace("\"", ""));
                                            double Price = itemsObject.getDouble("Price".replace("\"", ""));
                                            // Only the low 24 bits are kept and written as six hex
                                            // digits. For example, 16711680 gives "#FF0000", and
                                            // -1 masks to 16777215, which gives "#FFFFFF".
                                            long fColor = itemsObject.getLong("FColor");
                                            String str_FColor = String.format("#%06X", fColor & 0xFFFFFFL);
                                            long bColor2 = itemsObject.getLong("BColor");
                                            String str_BColor = String.format("#%06X", bColor2 & 0xFFFFFFL);
                                            boolean isMulti = itemsObject.getBoolean("Multi".replace("\"", ""));





                                            // The stored PID string must be a whole number,
                                            // otherwise NumberFormatException ends parsing in the
                                            // catch. The list price is passed both to the
                                            // constructor and to setPrice.
                                            artikel = new Artikel(
                                                    Integer.parseInt(SelvoNorApplication.getInstance().useString("PID")),
                                                    ANr, Text, 0, 0, "", Price, str_BColor, str_FColor, isMulti);

                                            artikel.setPrice(Price);

                                            // Each item is given to its subgroup, which later
                                            // returns its items as a list through getArtikel.
                                            viewGetHgugartPageSubHeading.setArtikel(artikel);
                                            Log.e("Artikelaufruf", artikel.getText());

                                        }
                                        viewGetHgugartPageMainHeading.setViewGetHgugartPageSubHeadings(viewGetHgugartPageSubHeading);

                                    }
                                    mainHeadLsit.add(viewGetHgugartPageMainHeading);

                                }
                                Log.e("LISTSIZE", String.valueOf(mainHeadLsit.size()));
                                // Flattens the tree in order. For example, one main group with
                                // subgroups of 3 and 2 items, followed by a group with 4 items,
                                // gives artikelsList 9 articles in that order.
                                for (int i = 0; i < mainHeadLsit.size(); i++) {
                                    List<ViewGetHgugartPageSubHeading> viewGetHgugartPageSubHeadings = mainHeadLsit.get(i).getViewGetHgugartPageSubHeadings();
                                    for (int z = 0; z < viewGetHgugartPageSubHeadings.size(); z++) {
                                        sublist = viewGetHgugartPageSubHeadings.get(z).getArtikel();
                                        artikelsList.addAll(sublist);
                                    }
                                }
                                Log.e("Artikelanzahl", String.valueOf(artikelsList.size()));


                                // A new adapter is built on every reload, and the swipe menu is
                                // set up afterwards on the same list view.
                                artikelSearchAdapter = new ArtikelSearchAdapter(getActivity(), artikelsList);
                                combineListView.setAdapter(artikelSearchAdapter);

                                setListView(combineListView);

                                SelvoNorApplication.getInstance().hideProgress(getContext());


                            } else {
                                SelvoNorApplication.showToast(getActivity(), errorMsg);
                                SelvoNorApplication.getInstance().hideProgress(getContext());
                            }
                            // A second hide is posted 1.5 seconds later on both the error-code
                            // paths. An exception while parsing skips it, and the catch hides
                            // progress itself.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SelvoNorApplication.getInstance().hideProgress(getContext());

                                }
                            }, 1500);


                        } catch (Exception e) {
                            // Any parse failure hides progress and logs an API_CONNECTION event
                            // with the exception text under FAIL; the lists keep what was added
                            // before the failure.
                            SelvoNorApplication.getInstance().hideProgress(getContext());
                            e.printStackTrace();
                            Bundle bundle = new Bundle();
                            bundle.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
                        }
                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                    // A transport failure is only logged and progress is hidden; no toast is shown
                    // here.
                    Log.e("fail", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(getContext());

                }
            });
        } catch (Exception e) {
            // Covers failures while creating or queuing the call: it hides progress and logs the
            // event like the inner catch.
            SelvoNorApplication.getInstance().hideProgress(getContext());
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle);
        }
    }
}
