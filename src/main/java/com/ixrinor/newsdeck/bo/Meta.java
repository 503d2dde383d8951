package com.ixrinor.newsdeck.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Pagination metadata filled by Gson. SerializedName maps snake_case JSON keys onto fields, while
 * page keeps its own name.
 */
public final class Meta
        implements Serializable {

    @SerializedName("per_page")
    public int count;

    public int page;

    @SerializedName("total_count")
    public int totalCount;

    @SerializedName("page_count")
    public int totalPage;

    @SerializedName("has_next")
    public boolean hasNext;

}
