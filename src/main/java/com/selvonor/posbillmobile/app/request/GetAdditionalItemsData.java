/*
 * Immutable entry pairing an ArticleID with a GroupType, both strings fixed at construction.
 */
package com.selvonor.posbillmobile.app.request;

public class GetAdditionalItemsData
{

	private final String ArticleID;
	private final String GroupType;

	public GetAdditionalItemsData(String ArticleID, String GroupType)
	{
		this.ArticleID = ArticleID;
		this.GroupType = GroupType;
	}
	
}
