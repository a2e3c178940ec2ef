/*
 * Plain holder for a name and a hash string; the constructor takes name first, the reverse of the
 * field order.
 */
package com.selvonor.posbillmobile.app.request;

public class TablePlanModel
{
    String hash;
    String name;
    public TablePlanModel(String name, String hash)
    {
        this.name=name;
        this.hash=hash;
    }
}
