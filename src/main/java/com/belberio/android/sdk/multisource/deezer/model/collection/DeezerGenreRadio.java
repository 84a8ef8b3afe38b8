/*
 * Gson fills the "id", "title" and "radios" keys of a JSON object into these fields.
 */
package com.belberio.android.sdk.multisource.deezer.model.collection;

import com.belberio.android.sdk.multisource.deezer.model.DeezerItem;
import com.belberio.android.sdk.multisource.deezer.model.DeezerRadio;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeezerGenreRadio extends DeezerItem {

    @SerializedName("id")
    private String mId;

    /**
     * The JSON key "title" is stored in mName.
     */
    @SerializedName("title")
    private String mName;

    @SerializedName("radios")
    private List<DeezerRadio> mRadios;

}
