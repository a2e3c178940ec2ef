/*
 * Empty payload type; instances carry no fields of their own.
 */
package com.selvonor.posbillmobile.app.request;

public class GetRunnerData {
}
