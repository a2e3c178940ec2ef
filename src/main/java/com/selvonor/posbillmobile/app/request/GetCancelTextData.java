/*
 * Empty entry type with no fields for GetCancelText lists.
 */
package com.selvonor.posbillmobile.app.request;

public class GetCancelTextData
{

}
