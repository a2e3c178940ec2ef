package com.selvonor.posbillmobile.app.model.TabBarTiles_Items;

import java.util.ArrayList;

/**
 * A group of MyListAdapter: its heading and its entries.
 */
public class HeaderInfo {

    private String name;
    private ArrayList<DetailInfo> productList = new ArrayList<>();

    public HeaderInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<DetailInfo> getProductList() {
        return productList;
    }
}
