/*
 * Request pairing the base API, Mac and Error values with a list of TicketData items.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class Ticket extends BaseRequest
{
    List<TicketData> Data = new ArrayList<>();

    public Ticket(String API, String Mac, String Error, List<TicketData> data)
    {
        super(API, Mac, Error);
        // Stores the passed list by reference, discarding the initial empty list; null leaves Data
        // null.
        this.Data = data;
    }
}
