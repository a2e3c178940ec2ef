/*
 * Empty entry type with no fields for GetCurrentTPHash lists.
 */
package com.selvonor.posbillmobile.app.request;

public class GetCurrentTPHashData 
{

}
