/*
 * Empty entry type with no fields for GetCustomers lists.
 */
package com.selvonor.posbillmobile.app.request;

public class GetCustomersData 
{

}
