package com.belberio.android.sdk.multisource.renridex.model.dist;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The mixes of the device, as listed by the mix server.
 */
public class ResultMixes {

    @SerializedName("items")
    private List<RenriDexDist> items = new ArrayList<>();

    public List<RenriDexDist> getItems() {
        return items;
    }
}
