/*
 * Immutable login entry holding password, workstation and version strings, fixed at construction
 * because no accessors exist.
 */
package com.selvonor.posbillmobile.app.request;

public class CheckLoginData 
{
	
	private final String Password;
	private final String Workstation;
	private final String Version;

	public CheckLoginData(String Password, String Workstation, String Version)
	{
		this.Password    = Password;
		this.Workstation = Workstation;
		this.Version     = Version;
	}

	
}
