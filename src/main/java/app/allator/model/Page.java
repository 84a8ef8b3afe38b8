/*
 * Generic page of results that Gson maps to the keys data, total and offset. The no-argument
 * constructor serves deserialization, and the other builds a page directly.
 */
package app.allator.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Page<T>
{
    @SerializedName("data")
    private List<T> data;

    @SerializedName("total")
    private int total;

    @SerializedName("offset")
    private int offset;

    public Page()
    {
    }

    public String toString()
    {
        return "data size : " + data.size() + "\ntotal : " + total + "\noffset : " + offset;
    }

    public Page(List<T> data, int total, int offset)
    {
        this.data = data;
        this.total = total;
        this.offset = offset;
    }
}
