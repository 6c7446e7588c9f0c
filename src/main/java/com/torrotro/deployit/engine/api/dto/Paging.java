package com.torrotro.deployit.engine.api.dto;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.QueryParam;

/**
 * A page of a listing, read from the query parameters; resultsPerPage is -1 when not given.
 */
public class Paging {

    @QueryParam("page")
    @DefaultValue("1")
    private int page = 1;

    @QueryParam("resultsPerPage")
    @DefaultValue("-1")
    private int resultsPerPage = -1;

    public Paging() {
    }

    public Paging(int page, int resultsPerPage) {
        this.page = page;
        this.resultsPerPage = resultsPerPage;
    }

    public int page() {
        return page;
    }

    public int resultsPerPage() {
        return resultsPerPage;
    }
}
