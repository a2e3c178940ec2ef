/*
 * Empty payload type; instances hold no fields of their own.
 */
package com.selvonor.posbillmobile.app.request;

public class  LogoutData {
}
