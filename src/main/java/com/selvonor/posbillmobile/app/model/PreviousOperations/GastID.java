/*
 * Declares no fields; being Serializable keeps Data, which holds one, serializable.
 */
package com.selvonor.posbillmobile.app.model.PreviousOperations;

public class GastID implements java.io.Serializable{

}
