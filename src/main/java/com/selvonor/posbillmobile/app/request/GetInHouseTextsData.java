/*
 * Empty entry type with no fields for GetInHouseTexts lists.
 */
package com.selvonor.posbillmobile.app.request;

public class GetInHouseTextsData 
{

}
