/*
 * Empty entry type with no fields for GetHgugArt lists.
 */
package com.selvonor.posbillmobile.app.request;

public class GetHgugArtData 
{

}
