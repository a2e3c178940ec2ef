/*
 * CreateOperation entry holding a TName, WLock and Snackmodus flags and NumberOfPersons, all set
 * only by the constructor and without accessors.
 */
package com.selvonor.posbillmobile.app.request;

public class CreateOperationData
{
	private String  TName;
	private boolean WLock;
	private boolean Snackmodus;
	private int     NumberOfPersons;

	public CreateOperationData(String TName, boolean WLock, boolean Snackmodus, int NumberOfPersons)
	{
		this.TName           = TName;
		this.WLock           = WLock;
		this.Snackmodus      = Snackmodus;
		this.NumberOfPersons = NumberOfPersons;
	}
	
}
