/*
 * Empty payload type with no fields and only the default constructor.
 */
package com.selvonor.posbillmobile.app.request;

public class GetPriceListsData {
}
