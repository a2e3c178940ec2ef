/*
 * Loads JSON-backed data from the app's assets through DataHandler and keeps a request timestamp
 * for subclasses. Each readDataFromAssets variant passes an empty target object of one model type
 * and stores the filled result in the protected field for that type. The date string is formatted
 * once in onCreate, so it is set before any subclass code that runs after onCreate.
 */
package com.selvonor.posbillmobile.app.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selvonor.posbillmobile.app.common.DataHandler;
import com.selvonor.posbillmobile.app.model.AGETARTICLEINFO.GetArticleInfo;
import com.selvonor.posbillmobile.app.model.PreviousOperations.Aoperation;
import com.selvonor.posbillmobile.app.model.TabBarTiles_Items.MyPojo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BaseFragment extends Fragment {

    /**
     * Calendar.getInstance() runs when the fragment object is built, so date in onCreate holds
     * construction time, not the time of onCreate.
     */
    Calendar cal = Calendar.getInstance();
    String date;

    //Fields to hold the data
    protected MyPojo myPojo;

    protected Aoperation mAoperation;
    protected GetArticleInfo mGetArticleInfo;

    /**
     * The quoted 'Z' is literal text, so the result is the default time zone's wall time followed
     * by Z, e.g. 2020-01-02T03:04:05.678Z.
     */
    private static final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    public BaseFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        date = sdf.format(cal.getTime());
    }

    /**
     * Overwrites myPojo with whatever DataHandler returns for the named asset file.
     */
    protected void readDataFromAssets(Context context, String filename, MyPojo dataResposne) {
        myPojo =  DataHandler.newInstance()
                .readDataFromAssets(context, filename, dataResposne);



    }

    protected void readDataFromAssetsOperation(Context context, String filename, Aoperation dataResposne) {
        mAoperation = DataHandler.newInstance()
                .readDataFromAssetsOperations(context, filename, dataResposne);



    }

    /**
     * Overload picked by the GetArticleInfo parameter type; it calls the same
     * readDataFromAssetsOperations method as the Aoperation variant but stores into
     * mGetArticleInfo.
     */
    protected void readDataFromAssetsOperation(Context context, String filename, GetArticleInfo dataResposne) {
        mGetArticleInfo = DataHandler.newInstance()
                .readDataFromAssetsOperations(context, filename, dataResposne);



    }
}
