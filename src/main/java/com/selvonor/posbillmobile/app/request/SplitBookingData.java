/*
 * Payload item holding a BookingFromPID and a BookingToPID, a BID, a double Qty and a Direction
 * string, all fixed at construction.
 */
package com.selvonor.posbillmobile.app.request;

public class SplitBookingData
{
    private final int BookingFromPID;
    private final int BookingToPID;
    private final int BID;
    /**
     * Qty is a double, so fractional amounts such as 0.5 are kept as given; the constructor
     * enforces no sign or range.
     */
    private final double Qty;
    /**
     * Direction is stored exactly as passed; the constructor does not restrict its values or
     * reject null.
     */
    private final String Direction;

    public SplitBookingData(int BookingFromPID, int BookingToPID, int BID, double Qty, String Direction)
    {
        this.BookingFromPID = BookingFromPID;
        this.BookingToPID = BookingToPID;
        this.BID = BID;
        this.Qty = Qty;
        this.Direction = Direction;
    }
}
