/*
 * Empty payload type; instances hold no fields.
 */
package com.selvonor.posbillmobile.app.request;

public class  PrintLastBillData {
}
