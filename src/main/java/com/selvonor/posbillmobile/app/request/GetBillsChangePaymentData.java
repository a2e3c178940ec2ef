/*
 * Empty entry type with no fields, used in GetBillsChangePayment lists.
 */
package com.selvonor.posbillmobile.app.request;

public class GetBillsChangePaymentData 
{

}
