/*
 * Empty entry type with no fields for GetPictures lists.
 */
package com.selvonor.posbillmobile.app.request;

public class GetPicturesData 
{

}
