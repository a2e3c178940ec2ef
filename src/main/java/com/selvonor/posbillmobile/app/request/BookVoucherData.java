/*
 * One voucher entry pairing an int PID with an int VOUCHERID.
 */
package com.selvonor.posbillmobile.app.request;

public class BookVoucherData {
    int PID;
    int VOUCHERID;

    public BookVoucherData(int PID, int VOUCHERID) {
        this.PID = PID;
        this.VOUCHERID = VOUCHERID;
    }
}
