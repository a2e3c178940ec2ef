package com.selvonor.posbillmobile.app.activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.selvonor.posbillmobile.app.R;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiClient;
import com.selvonor.posbillmobile.app.RetrofitApi.ApiInterface;
import com.selvonor.posbillmobile.app.common.NetworkStateReceiver;
import com.selvonor.posbillmobile.app.fragment.BookingScreens.FragBookingScreen;
import com.selvonor.posbillmobile.app.fragment.FragOperations;
import com.selvonor.posbillmobile.app.request.GETAL_TISCHPLAN;
import com.selvonor.posbillmobile.app.request.GETAL_TISCHPLANData;
import com.selvonor.posbillmobile.app.request.GetCurrentTPHash;
import com.selvonor.posbillmobile.app.request.GetCurrentTPHashData;
import com.selvonor.posbillmobile.app.tableplan.Base64DeEncode;
import com.selvonor.posbillmobile.app.tableplan.PositionsStored;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Hosts the operations screen. It compares stored table plans against the server hashes and
 * reloads them when they differ.
 */
public class OperationsActivity extends AppCompatActivity implements View.OnClickListener, NetworkStateReceiver.NetworkStateReceiverListener {
    //Names of the table plans
    public static List<String> tablelist = new ArrayList<>();

    String convertedStringToBase64;
    String date;

    public DrawerLayout mDrawerLayout;
    FirebaseAnalytics mFirebaseAnalytics;
    public ImageView mIvSearch;
    public RelativeLayout rlSearch;

    private void getCloseOperationApi(String listhash) {
        ApiInterface mainInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            // The Base64 alphabet has no double quotes, so wrapping the payload in quotes needs no
            // escaping.
            listhash = "\"" + listhash + "\"";
            Call<String> call1 = mainInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), listhash);
            call1.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());

                            // DEFAULT decoding accepts line breaks inside the response body.
                            byte[] text2 = Base64.decode(response.body(), Base64.DEFAULT);
                            String decode = new String(text2);
                            JSONObject jsonObject = new JSONObject(decode);
                            JSONObject errorInfoJson = jsonObject.getJSONObject("ErrorInfo");
                            // optInt yields 0 when ErrorCode is absent, and 0 is treated as
                            // success. A missing ErrorInfo throws instead and lands in the catch.
                            int errorCode = errorInfoJson.optInt("ErrorCode");

                            String errorText = errorInfoJson.getString("ErrorText");
                            // Quotes are stripped so the text shows cleanly in the toast.
                            errorText = errorText.replace("\"", "");

                            // On success, the app returns to MainActivity when the request came
                            // from the operations screen. Otherwise this activity is restarted
                            // with the overview flag set. finish keeps the old instance off the
                            // back stack in both cases.
                            if (errorCode == 0) {
                                if (SelvoNorApplication.getInstance().useBoolean("FromOprScreen")) {
                                    SelvoNorApplication.showToast(OperationsActivity.this, getResources().getString(R.string.logout));
                                    SelvoNorApplication.getInstance().saveBoolean("ShowOverView", true);
                                    Intent intent = new Intent(OperationsActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    SelvoNorApplication.getInstance().saveString("showOperationsOverView", "true");

                                    Intent intent = new Intent(OperationsActivity.this, OperationsActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                Toast.makeText(OperationsActivity.this, errorText, Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // The exception text is sent to analytics under the API_CONNECTION
                            // event.
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("FAIL", "" + e);
                            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle1);
                        }
                    } else {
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
            Bundle bundle1 = new Bundle();
            bundle1.putString("FAIL", "" + e);
            mFirebaseAnalytics.logEvent("API_CONNECTION", bundle1);
        }
    }

    /**
     * Prepares both folders and clears the stored plan images, then requests all table plans with
     * GETAL_TISCHPLAN.
     */
    public void getAL_TISCHPLAN() {
        Log.e("getAL API", "Test der APi");
        try {
            String path = "/data/data/com.selvonor.posbillmobile.app/files/tableplans";
            File newdir = new File(path);
            Boolean folder;
            // mkdir creates only the last path level, so the parent files directory must already
            // exist. A failure is only logged, and the method goes on.
            if (!newdir.exists()) {
                 folder = newdir.mkdir();
            } else {
                folder = true;
            }
                if (folder) {
                    Log.e("Folder create", "success");
                } else {
                    Log.e("Folder create", "fail");
                }


        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String path = "/data/data/com.selvonor.posbillmobile.app/files/tplist";
            File newdir = new File(path);
            Boolean folder;
            if (!newdir.exists()) {
                 folder = newdir.mkdir();
            } else {
                folder = true;
            }if (folder) {
                    Log.e("Folder create", "success");
                } else {
                    Log.e("Folder create", "fail");
                }


        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("Delete File ", " vor Methode");
        try {
            Log.e("Test, ob in Methode", " in der Methode");
            Log.e("Delete File ", " in Methode 1");

            // Stored plan files are removed before the new list is requested, so images for plans
            // the server no longer sends do not stay behind.
            ArrayList<String> filenameslog = FragOperations.readIn();



            for(int i = 0; i < filenameslog.size(); i++) {
                Log.e("Delete File ", " in Methode");
            File handle = new File("/data/data/com.selvonor.posbillmobile.app/files/tableplans/" + filenameslog.get(i));
                // Only names that resolve inside the tableplans folder are deleted, whatever
                // readIn returns.
                if (handle.exists() && isInsideFolder(new File("/data/data/com.selvonor.posbillmobile.app/files/tableplans"), handle)){
            Log.e("Delete File ", handle.getCanonicalFile().delete()+"");
            boolean deleted = handle.delete();

            if (deleted) {
                Log.e("file Deleted", filenameslog.get(i));

            } else
                {
                    Log.e("file not Deleted", filenameslog.get(i));

            }
            }



        } }catch (Exception e) {
            e.printStackTrace();
            Log.e("Delete File ", " in catch");
        }

        ArrayList<GETAL_TISCHPLANData> data = new ArrayList<>();
        GETAL_TISCHPLANData data2 = new GETAL_TISCHPLANData();
        data.add(data2);
        GETAL_TISCHPLAN paymentTable = new GETAL_TISCHPLAN(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETAL_TISCHPLAN", data);
        final Gson gson = new Gson();
        String json = gson.toJson(paymentTable);
        Log.e("json B'fore base64", json);
        // Base64.DEFAULT breaks lines every 76 characters. For example, a 100-byte JSON gives 136
        // characters with one break, which is removed here so the quoted payload stays on one
        // line.
        String convertedStringToBase64 = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
        this.convertedStringToBase64 = convertedStringToBase64;
        getAL_TISCHPLANApi(convertedStringToBase64);
    }
    /**
     * Parses all table plans into the FragOperations lists and stores one JPEG per plan.
     */
    private void getAL_TISCHPLANApi(String Table_Payment) {
        ApiInterface mainInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            Table_Payment = "\"" + Table_Payment + "\"";
            Call<String> call1 = mainInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), Table_Payment);
            call1.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response", response.body());

                            byte[] text2 = Base64.decode(response.body(), Base64.DEFAULT);
                            String decodedHeaderResponse = new String(text2);


                            try {

                                Log.e("Pfad:", "/data/data/com.selvonor.posbillmobile.app/files/tplist/");
                                // The whole decoded response is written before ErrorCode is
                                // checked, so an error reply also replaces tableplanlist.txt.
                                FileOutputStream fileoutput = new FileOutputStream("/data/data/com.selvonor.posbillmobile.app/files/" + "tplist/tableplanlist.txt");
                                fileoutput.write(decodedHeaderResponse.getBytes());
                                fileoutput.close();

                                Log.e("fileoutputStream ", "hat funktioniert");
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }


                            JSONObject jsonObject = new JSONObject(decodedHeaderResponse);
                            JSONObject errorInfoJson = jsonObject.getJSONObject("ErrorInfo");
                            int errorCode = errorInfoJson.optInt("ErrorCode");

                            String errorText = errorInfoJson.getString("ErrorText");
                            errorText = errorText.replace("\"", "");

                            // Data is read before the error check. A reply without Data therefore
                            // throws into the catch below, which hides the progress but shows no
                            // error text.
                            JSONObject DataJson = jsonObject.getJSONObject("Data");


                            if (errorCode == 0) {


                                if (!SelvoNorApplication.getInstance().useString("TablePlanName").equalsIgnoreCase("")) {
                                    FragOperations.setListViewVisible();


                                }

                                //wrapper is set for selectedTablePlan.................
                                FragOperations.wrapper.clear();
                                FragOperations.allPositions.clear();
                                FragOperations.tableplanList.clear();

                                //Get the List of jsonArray
                                JSONArray jsonArray = DataJson.getJSONArray("List");

                                //Index of the current table plan, -1 if none matched
                                int TPlancount = -1;
                                // Every entry adds exactly one element to wrapper, before the
                                // image step that may fail, so wrapper index i always matches
                                // server list index i. TPlancount relies on this when it indexes
                                // wrapper below.
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject data = jsonArray.getJSONObject(i);
                                    String hash = data.getString("Hash");
                                    String tableplanname = data.getString("TischPlanName");
                                    // Slot 0 of tablelist is never touched here. Entry i of the
                                    // server list replaces slot i + 1, so that slot must already
                                    // exist or remove throws and the rest of the response is
                                    // dropped.
                                    tablelist.remove(i + 1);
                                    tablelist.add(i + 1, tableplanname);

                                    //Add TablePlan Name to arrayList
                                    FragOperations.tableplanList.add(tableplanname);

                                    JSONArray positions = data.getJSONArray("Positions");
                                    ArrayList<ArrayList<String>> inside = new ArrayList<ArrayList<String>>();

                                    Log.e("Schleife", "Test der Schleife");
                                    for (int k = 0; k < positions.length(); k++) {
                                        ArrayList<String> positionList = new ArrayList<>();
                                        JSONObject jsonObject1 = positions.getJSONObject(k);
                                        String tableNo = jsonObject1.getString("Tischname");
                                        String xpos1 = jsonObject1.getString("POSX");
                                        String ypos1 = jsonObject1.getString("POSY");
                                        String width1 = jsonObject1.getString("POSW");
                                        String height1 = jsonObject1.getString("POSH");
                                        // Each position is kept as strings in the fixed order
                                        // name, x, y, width, height. Readers of wrapper and
                                        // allPositions index into this order.
                                        positionList.add(tableNo);
                                        positionList.add(xpos1);
                                        positionList.add(ypos1);
                                        positionList.add(width1);
                                        positionList.add(height1);

                                        inside.add(positionList);

                                    }
                                    // positionsArray is overwritten for every plan. After the loop
                                    // it is reset to the matched plan, but if no name matched it
                                    // keeps the positions of the last plan in the list.
                                    FragOperations.positionsArray = inside;
                                    FragOperations.wrapper.add(FragOperations.positionsArray);

                                    PositionsStored storedAllPositions = new PositionsStored(data.getString("TischPlanName"), FragOperations.positionsArray);
                                    FragOperations.allPositions.add(storedAllPositions); //All the positions arrayList with table Coordinates in one arrayList

                                    try {
                                         // If the image cannot be read or decoded, this catch
                                         // skips only the bitmap and file for this plan. Its name
                                         // and positions are already stored, but it can never
                                         // become the matched plan.
                                         String strBase64 = data.getString("Bild");
                                        Bitmap decodedBitmap = null;

                                        decodedBitmap = Base64DeEncode.decodeImageBitmap(new ByteArrayInputStream(strBase64.getBytes()));

                                        Log.e("Tischplanname CurrentTablePlan", tableplanname + "," + SelvoNorApplication.getInstance().useString("TablePlanName"));

                                        // The match ignores case. If several plans match, the last
                                        // one wins, both for the shown bitmap and for TPlancount.
                                        if (tableplanname.equalsIgnoreCase(SelvoNorApplication.getInstance().useString("TablePlanName"))) {
                                            FragOperations.setTableplanVisible();
                                            FragOperations.tableplan.setImageBitmap(decodedBitmap);
                                            Log.e("Bitmap", "image is set");
                                            SelvoNorApplication.getInstance().saveString("CurrentTablePlan", tableplanname);
                                            TPlancount = i;
                                        }

                                        try {
                                            Log.e("Pfad:", "/data/data/com.selvonor.posbillmobile.app/files/tableplans");
                                            File planFolder = new File("/data/data/com.selvonor.posbillmobile.app/files/" + "tableplans");
                                            // This name must keep the "<name>~<hash>.jpg" form,
                                            // because getCurrentTP_HashApi parses it back to
                                            // decide whether the plans are stale.
                                            File planFile = new File(planFolder, tableplanname + "~" + hash + ".jpg");
                                            // Plan name and hash come from the server response, so
                                            // the resulting path is checked to stay inside the
                                            // tableplans folder before anything is written.
                                            if (!isInsideFolder(planFolder, planFile)) {
                                                throw new IOException("Invalid table plan file name: " + planFile.getName());
                                            }
                                            FileOutputStream fos = new FileOutputStream(planFile);
                                            decodedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                            fos.close();
                                            // After the loop this holds the file name of the last
                                            // plan whose image was saved.
                                            SelvoNorApplication.getInstance().saveString("InitialFileName", tableplanname + "~" + hash + ".jpg");



                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Log.e("Api Test", data.getString("TischPlanName") + "   " + data.getString("Hash"));

                                }
                                if (TPlancount != -1) {
                                    // TPlancount is a valid index because wrapper grew by one
                                    // entry per server plan.
                                    FragOperations.positionsArray = FragOperations.wrapper.get(TPlancount);

                                }

                            } else {
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this.getApplicationContext());

                                SelvoNorApplication.showToast(OperationsActivity.this.getApplicationContext(), errorText);
                            }

                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this.getApplicationContext());

                            e.printStackTrace();
                        }
                    } else {
                        SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this.getApplicationContext());
                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail_error", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this.getApplicationContext());

                    Bundle bundleFailure = new Bundle();
                    bundleFailure.putString("FAILURE_LOGINBUTTON", "YES");
                    mFirebaseAnalytics.logEvent("CONNECTION", bundleFailure);
                    Toast.makeText(OperationsActivity.this.getApplicationContext(), OperationsActivity.this.getResources().getText(R.string.Error), Toast.LENGTH_SHORT).show();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
            Toast.makeText(getApplicationContext(), getResources().getText(R.string.Error), Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // The separator is appended so that a sibling whose name merely starts with the folder
        // name, such as "tableplans2", does not count as inside. Canonical paths resolve ".." and
        // links first, so a name like "../x.jpg" under /files/tableplans resolves to /files/x.jpg
        // and is rejected.
        return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
    }

    /**
     * Builds the GETCURRENTTP_HASH request, which may in turn trigger the full table plan
     * download.
     */
    public void getCurrentTP_Hash() {
        ArrayList<GetCurrentTPHashData> data = new ArrayList<>();
        GetCurrentTPHashData data2 = new GetCurrentTPHashData();
        data.add(data2);
        GetCurrentTPHash paymentTable = new GetCurrentTPHash(SelvoNorApplication.getInstance().useString("mEtClientId"), date, "GETCURRENTTP_HASH", data);


        final Gson gson = new Gson();
        String json = gson.toJson(paymentTable);
        Log.e("json B'fore base64", json);
        String convertedStringToBase64 = Base64.encodeToString(json.getBytes(), Base64.DEFAULT).replace("\n", "");
        this.convertedStringToBase64 = convertedStringToBase64;
        getCurrentTP_HashApi(convertedStringToBase64);
    }

    private void getCurrentTP_HashApi(String Table_Payment) {
        ApiInterface mainInterface = ApiClient.getClient().create(ApiInterface.class);
        try {
            Table_Payment = "\"" + Table_Payment + "\"";
            Call<String> call1 = mainInterface.submitData(SelvoNorApplication.getInstance().useString("mEtClientId"), Table_Payment);
            call1.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            Log.e("response Hash", response.body());

                            byte[] text2 = Base64.decode(response.body(), Base64.DEFAULT);
                            String decodedHeaderResponse = new String(text2);
                            JSONObject jsonObject = new JSONObject(decodedHeaderResponse);
                            JSONObject errorInfoJson = jsonObject.getJSONObject("ErrorInfo");
                            int errorCode = errorInfoJson.optInt("ErrorCode");

                            String errorText = errorInfoJson.getString("ErrorText");
                            errorText = errorText.replace("\"", "");

                            JSONObject DataJson = jsonObject.getJSONObject("Data");


                            if (errorCode == 0) {

                                List<String[]> listTPName = new ArrayList<>();

                                //Get the List of jsonArray
                                JSONArray jsonArray = DataJson.getJSONArray("List");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String[] tPNameHash = new String[2];
                                    JSONObject data = jsonArray.getJSONObject(i);
                                    tPNameHash[0] = data.getString("Hash");
                                    tPNameHash[1] = data.getString("TischPlanName");
                                    listTPName.add(tPNameHash);
                                }

                                List<String> dataNames = FragOperations.getTablePlanNames();
                                Log.e("datanames in getHashAPI", "Size: " + dataNames.size());
                                Log.e("Hashlist in getHashAPI", "Size: " + listTPName.size());

                                // A full reload happens if the counts differ, if a plan's hash
                                // differs from its stored file, or if a server plan has no stored
                                // file at all. Each path returns right away, so getAL_TISCHPLAN
                                // runs at most once per response. An empty server list skips this
                                // loop, so nothing is reloaded.
                                for (int k = 0; k < listTPName.size(); k++) {
                                    if (listTPName.size() == dataNames.size()) {
                                        String tPHash = listTPName.get(k)[0];
                                        String tPName = listTPName.get(k)[1];
                                        boolean x = false;

                                        //Stored files are named "<table plan name>~<hash>.jpg"
                                        for (int j = 0; j < dataNames.size(); j++) {
                                            // Stored plan files are split at the first "~" into
                                            // name and hash, and the last 4 characters (".jpg")
                                            // are dropped. For example, "Terrasse~ab12.jpg" gives
                                            // s1 "Terrasse" and s2 "ab12". A stored name without
                                            // "~" makes indexOf return -1, so substring throws and
                                            // the outer catch hides the progress.
                                            String s1 = dataNames.get(j).substring(0, dataNames.get(j).indexOf("~"));
                                            String s2 = dataNames.get(j).substring(dataNames.get(j).indexOf("~") + 1, dataNames.get(j).length() - 4);
                                            if (s1.equals(tPName)) {
                                                Log.e("TPNameOriginal+HashHandy+TNameAPI+HashAPI", s1 + "+++" + s2 + "+++" + tPName + "+++" + tPHash);
                                                if (!s2.equals(tPHash)) {
                                                    Log.e("getHashif", "else");
                                                    //call the API GETAL
                                                    getAL_TISCHPLAN();
                                                    return;
                                                } else x = true;
                                            }
                                            // This is reached on the last stored name when none of
                                            // the names matched tPName, meaning the server has a
                                            // plan with no stored file.
                                            if (j == dataNames.size() - 1 && !x) {
                                                getAL_TISCHPLAN();
                                                return;
                                            }

                                        }
                                    } else {
                                        getAL_TISCHPLAN();
                                        return;
                                    }
                                }

                            } else {
                                SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this.getApplicationContext());
                                SelvoNorApplication.showToast(OperationsActivity.this.getApplicationContext(), errorText);
                            }

                        } catch (Exception e) {
                            SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this.getApplicationContext());
                            e.printStackTrace();
                        }
                    } else {
                        SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this.getApplicationContext());
                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("fail_error", t.toString());
                    SelvoNorApplication.getInstance().hideProgress(OperationsActivity.this.getApplicationContext());

                    Bundle bundleFailure = new Bundle();
                    bundleFailure.putString("FAILURE_LOGINBUTTON", "YES");
                    mFirebaseAnalytics.logEvent("CONNECTION", bundleFailure);
                    Toast.makeText(OperationsActivity.this.getApplicationContext(), OperationsActivity.this.getResources().getText(R.string.Error), Toast.LENGTH_SHORT).show();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SelvoNorApplication.getInstance().hideProgress(getApplicationContext());
        }
    }

    /**
     * No action is taken when the network comes back.
     */
    @Override
    public void networkAvailable() {

    }

    @Override
    public void onBackPressed() {

    }

    public class OperationAdapter extends RecyclerView.Adapter<OperationAdapter.OperationViewHolder> {

        private Context mCtx;
        private List<Product> productList;

        public OperationAdapter(Context mCtx, List<Product> productList) {
            this.mCtx = mCtx;
            this.productList = productList;
        }

        @Override
        public OperationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mCtx).inflate(R.layout.cardview, null);
            return new OperationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(OperationViewHolder holder, int position) {
            Product product = productList.get(position);

            holder.textViewTitle.setText(product.getTitle());
            // Product.image holds a drawable resource id, not a bitmap.
            holder.imageView.setImageDrawable(mCtx.getResources().getDrawable(product.getImage()));
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The action depends on the list position. Only position 0 opens a fragment,
                    // while positions 1 and 2 just show a toast, so reordering productList changes
                    // what each card does.
                    if (position == 0) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                        rlSearch.setVisibility(View.GONE);
                        FragBookingScreen fragBooking = new FragBookingScreen();
                        OpenFragment(fragBooking);
                        int green = Color.parseColor("#275119");
                        mIvSearch.setColorFilter(green);
                    } else if (position == 1) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                        Toast.makeText(mCtx, "About Us", Toast.LENGTH_SHORT).show();
                        int green = Color.parseColor("#275119");
                        mIvSearch.setColorFilter(green);
                    } else if (position == 2) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                        Toast.makeText(mCtx, "Settings", Toast.LENGTH_SHORT).show();
                        int green = Color.parseColor("#275119");
                        mIvSearch.setColorFilter(green);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return productList.size();
        }

        public class OperationViewHolder extends RecyclerView.ViewHolder {

            TextView textViewTitle;
            ImageView imageView;
            CardView cardView;

            public OperationViewHolder(View itemView) {
                super(itemView);

                textViewTitle = itemView.findViewById(R.id.person_name);
                imageView = itemView.findViewById(R.id.imageView);
                cardView = itemView.findViewById(R.id.cv);
            }
        }
    }

    /**
     * A drawer menu entry. image is a drawable resource id, used by OperationAdapter.
     */
    public class Product {

        private int id;
        private String title;
        private int image;

        public Product(int id, String title, int image) {
            this.id = id;
            this.title = title;
            this.image = image;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getImage() {
            return image;
        }
    }
}
