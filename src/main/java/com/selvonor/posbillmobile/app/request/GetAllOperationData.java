/*
 * Empty entry type; GetAllOperation lists of it carry no fields.
 */
package com.selvonor.posbillmobile.app.request;

public class GetAllOperationData 
{

}
