package com.torrotro.deployit.core.rest.api.support;

import org.jboss.resteasy.spi.HttpResponse;

public class PaginationSupport {

    public static final String X_TOTAL_COUNT = "X-Total-Count";

    /**
     * Tells the client how many items there are in all pages together.
     */
    public static void addTotalCountHeader(long count, HttpResponse response) {
        response.getOutputHeaders().putSingle(X_TOTAL_COUNT, count);
    }
}
