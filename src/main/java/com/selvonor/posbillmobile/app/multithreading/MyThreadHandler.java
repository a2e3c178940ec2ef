/*
 * Background thread whose work is chosen by the id passed to the constructor. With id 1 it calls
 * FragBookingScreen.actCourseView() once. With id 3 it spins until the static
 * FragBookingScreen.mainHeadLsit holds at least one entry, then evaluates the further id checks
 * nested inside that branch. All the state it reads is static in other classes.
 */
package com.selvonor.posbillmobile.app.multithreading;

import android.util.Log;

import com.selvonor.posbillmobile.app.activity.OperationsActivity;
import com.selvonor.posbillmobile.app.fragment.BookingScreens.FragBookingScreen;
import com.selvonor.posbillmobile.app.fragment.FragOperations;
import com.selvonor.posbillmobile.app.volly.SelvoNorApplication;

public class MyThreadHandler extends Thread
{
    private int id;
    private FragBookingScreen fragBookingScreen;
    public MyThreadHandler(int id)
    {
        this.id=id;
    }

    public void setact(FragBookingScreen actCourseView)
    {
        this.fragBookingScreen=actCourseView;
    }

    @Override
    public void run() {

        // id is assigned only in the constructor and cannot be both 1 and 3, so at most one of
        // these two top-level branches runs per start().
        if (id==1)
           FragBookingScreen.actCourseView();
        if (id==3)
        {
            // busy-wait until the main head list has been filled
            while (FragBookingScreen.mainHeadLsit.size()==0)
            {

            }

            // These checks are evaluated only after the wait above has ended.
            if (id==10)
            {
                Log.d(" My ThreadHandler", "wird ausgefuehrt");
                while (OperationsActivity.tablelist.size()!= SelvoNorApplication.getInstance().useInt("TablePlanCount"))
                {

                }
            }
            if (id==11)
            {
                Log.d(" My ThreadHandler 11", "wird ausgefuehrt");
                FragOperations fragOperations= new FragOperations();
                fragOperations.getCurrentTP_Hash();
            }
            if (id==12)
            {
                FragOperations.getStaticData();
            }
        }
    }
}
