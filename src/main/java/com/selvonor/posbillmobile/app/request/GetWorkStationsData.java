/*
 * Empty payload type, used as the single item of GetWorkStations.
 */
package com.selvonor.posbillmobile.app.request;

public class  GetWorkStationsData {
}
