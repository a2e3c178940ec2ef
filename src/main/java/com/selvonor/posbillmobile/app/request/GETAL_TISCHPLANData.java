/*
 * Empty entry type; GETAL_TISCHPLAN lists of it carry no fields.
 */
package com.selvonor.posbillmobile.app.request;

public class GETAL_TISCHPLANData 
{

}
