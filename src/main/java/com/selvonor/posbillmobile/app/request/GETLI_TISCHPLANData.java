/*
 * Empty entry type for GETLI_TISCHPLAN data lists; it has no fields.
 */
package com.selvonor.posbillmobile.app.request;

public class GETLI_TISCHPLANData 
{

}
