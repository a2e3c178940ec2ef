/*
 * Request pairing the base values with PinnedItemData items; Data is public, so other code may
 * read or replace it.
 */
package com.selvonor.posbillmobile.app.request;

import java.util.ArrayList;
import java.util.List;

public class PinnedItem extends BaseRequest
{
    public List<PinnedItemData> Data = new ArrayList<>();

    public PinnedItem(String API, String Mac, String Error, List<PinnedItemData> data)
    {
        super(API, Mac, Error);
        // The caller's list replaces the initial empty list and stays shared with the caller; null
        // leaves Data null.
        this.Data = data;
    }
}
