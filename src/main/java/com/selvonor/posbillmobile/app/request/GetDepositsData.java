/*
 * Empty entry type with no fields for GetDeposit lists.
 */
package com.selvonor.posbillmobile.app.request;

public class GetDepositsData 
{

}
