package com.selvonor.posbillmobile.app.model.TabBarTiles_Items;

/**
 * An entry of a MyListAdapter group: its sequence number and its text.
 */
public class DetailInfo {

    private String sequence;
    private String name;

    public DetailInfo(String sequence, String name) {
        this.sequence = sequence;
        this.name = name;
    }

    public String getSequence() {
        return sequence;
    }

    public String getName() {
        return name;
    }
}
