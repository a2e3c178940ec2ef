/*
 * Holds one table's name together with its positions as a list of string rows. The setters replace
 * the stored values and log them at error level, while the constructor stores its arguments
 * without logging.
 */
package com.selvonor.posbillmobile.app.tableplan;

import android.util.Log;

import java.util.ArrayList;

public class PositionsStored {

    public ArrayList<ArrayList<String>> positionsArray;
    public String tablename;

    public PositionsStored(String tablenameS, ArrayList<ArrayList<String>> positionsArrayS){
        // The list is kept by reference, so later changes the caller makes to it show up here.
        this.positionsArray = positionsArrayS;
        this.tablename = tablenameS;
    }

    public void setPositionsArray(ArrayList<ArrayList<String>> positionsArrayS){
        // Each inner list must have at least one element, because get(0) is read for logging. An
        // empty row throws IndexOutOfBoundsException before the field is replaced.
        for(int x = 0 ; x< positionsArrayS.size(); x++){

            Log.e("PositionsStoredArray", positionsArrayS.get(x).get(0));

        }
        this.positionsArray = positionsArrayS;
    }

    public void setTablename(String tablenameS){
        Log.e("PositionsStoredsetTablename", tablenameS);
        this.tablename = tablenameS;
    }

    public ArrayList<ArrayList<String>> getPositionsArray(){
        return positionsArray;
    }

    public String getTablename(){
        return tablename;
    }

}
