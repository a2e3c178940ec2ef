/*
 * Empty entry type with no fields for GetBillsCopy lists.
 */
package com.selvonor.posbillmobile.app.request;

public class GetBillsCopyData 
{

}
