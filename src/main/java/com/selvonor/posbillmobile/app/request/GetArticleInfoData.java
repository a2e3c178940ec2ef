/*
 * Immutable entry holding one ArticleID string, fixed at construction.
 */
package com.selvonor.posbillmobile.app.request;

public class GetArticleInfoData 
{
	private final String ArticleID;

	public GetArticleInfoData(String ArticleID)
	{
		this.ArticleID = ArticleID;
	}
}
