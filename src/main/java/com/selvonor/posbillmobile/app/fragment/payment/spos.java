/*
 * Builds the intents for an external card-payment app and reads that app's reply bundle.
 * posmodActive and posmodDeactivate both carry the shared static sposAppId. startTransaction
 * converts the amount to minor units and tags the request with a fresh random id kept in transId.
 * getResponse copies the outcome into the public fields status, errormsg, transdata and reciepet.
 */
package com.selvonor.posbillmobile.app.fragment.payment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class spos extends Fragment {
/**
 * All instances share this value, and it is sent as APP_ID in both the connect and the disconnect
 * intent.
 */
public static String sposAppId = "";

    public String TransactionType = "CardPayment";
public String status = "uninitialized";

    public String transId;


    public String transdata = "";
   public String reciepet = "";
    public String errormsg = "Something went Wrong";

    public void getPaymentInfo(String info)
    {

    }
    /**
     * Parses content as a JSON object and returns its TerminalID string. Malformed JSON or a
     * missing key raises JSONException, which is passed on unchanged.
     */
    public static String setPaymentInfo(String content) throws JSONException {
        try {
            JSONObject obj = new JSONObject(content);
            return obj.getString("TerminalID");

        }catch (Exception ex)
        {
            throw  ex;
        }

    }

    public  Intent posmodActive()
    {

         Intent connect  = new Intent("de.spayment.akzeptanz.S_SWITCH_CONNECT");
         connect.putExtra("APP_ID", sposAppId);
         return   connect;
    }

    public  Intent posmodDeactivate()
    {
        Intent connect = new Intent("de.spayment.akzeptanz.S_SWITCH_DISCONNECT");
        connect.putExtra("APP_ID", sposAppId);
        return  connect;



    }
    private String TransactionId()
    {

        return  UUID.randomUUID().toString();
    }




    public Intent startTransaction(float amount) {

        // Converts major units to minor units, for example 12.50 becomes 1250, rounded to the
        // nearest cent.
        long actualAmount = Math.round(amount * 100);
        Log.w("spos",String.valueOf(amount));
        Log.w("spos",String.valueOf(actualAmount));


        Intent transRequest = new Intent("de.spayment.akzeptanz.TRANSACTION");

        transRequest.putExtra("de.spayment.akzeptanz" + ".TransactionType", "CardPayment");
        transRequest.putExtra("de.spayment.akzeptanz" + ".Amount", String.valueOf(actualAmount));
        transRequest.putExtra("de.spayment.akzeptanz" + ".TaxAmount", "000");
        // A new random id is created on every call and overwrites transId, so only the most recent
        // request's id is kept.
        transId = TransactionId();
        transRequest.putExtra("de.spayment.akzeptanz" + ".TransactionId", transId);
        transRequest.putExtra("de.spayment.akzeptanz" + ".LanguageCode", "de");

        return  transRequest;
    }

public void getResponse(Bundle response)

{

    // status takes the raw result, "FAILED" when the key is missing. "FAILED" takes the failure
    // branch; any other value takes the success branch.
    if("FAILED".equals(status = response.getString("de.spayment.akzeptanz.TransactionResult", "FAILED")))
    {
        // Overwrites the default message unless the bundle has no ErrorMessage.
        errormsg = response.getString("de.spayment.akzeptanz.ErrorMessage", errormsg);


    }
    else {
        // Each of these two reads gives null when the bundle lacks its key.
        transdata  = response.getString("de.spayment.akzeptanz.TransactionData");

        reciepet =   response.getString("de.spayment.akzeptanz.CustomerReceipt");
        if (transId == null) transId = "";

    }
}


}
