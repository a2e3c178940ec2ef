/*
 * Declares an empty class with no fields or methods, so an instance carries no data.
 */
package com.selvonor.posbillmobile.app.model.TabBarTiles_Items;

public class MainSubTitleModel
{
}

//model/TabBarTiles_Items/MainSubTitleModel.java
