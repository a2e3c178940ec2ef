/*
 * Empty type with no fields; GetMasterData's constructor accepts any Object rather than this type.
 */
package com.selvonor.posbillmobile.app.request;

public class GetMasterDataData 
{

}
