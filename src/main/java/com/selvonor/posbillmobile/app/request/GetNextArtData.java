/*
 * Immutable entry holding MGrp and SGrp strings and a LastArtNr int, all fixed at construction.
 */
package com.selvonor.posbillmobile.app.request;

public class GetNextArtData 
{
	private final String MGrp;
	private final String SGrp;
	private final int LastArtNr;

	public GetNextArtData(String MGrp, String SGrp, int LastArtNr)
	{
		this.MGrp       = MGrp;
		this.SGrp       = SGrp;
		this.LastArtNr   = LastArtNr;
	}
	
}
