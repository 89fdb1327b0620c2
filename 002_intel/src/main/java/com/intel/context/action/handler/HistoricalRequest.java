package com.intel.context.action.handler;

import com.intel.context.historical.QueryOption;

/**
 * A historical items request: either query options, or the link URL of a page already returned
 * (the URL is then used as it is).
 */
public final class HistoricalRequest {
    private QueryOption query;
    private String linkUrl;

    public void setQuery(QueryOption query) {
        this.query = query;
    }

    public QueryOption getQueryOption() {
        return query;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getUrl() {
        return linkUrl;
    }

    @Override
    public String toString() {
        return "HistoricalRequest [query=" + query + ", linkUrl=" + linkUrl + "]";
    }
}
