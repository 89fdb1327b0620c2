package com.intel.context.historical;

import com.intel.context.historical.filter.FilterQuery;
import com.intel.context.item.ContextType;

import java.util.List;

/**
 * Options of a historical query; each option that is set becomes one parameter of the items
 * request. Times are "yyyy-MM-dd'T'HH:mm:ss" in GMT.
 */
public class QueryOption {
    private List<String> ids;
    private List<ContextType> contextTypes;
    private String owners;
    private String providers;
    private String clientCreatedTimeBefore;
    private String clientCreatedTimeAfter;
    private String serverCreatedTimeBefore;
    private String serverCreatedTimeAfter;
    private String serverModifiedTimeBefore;
    private String serverModifiedTimeAfter;
    private FilterQuery filter;
    private String fields;
    private Integer limit;
    private Integer offset;
    private String orderby;

    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public List<ContextType> getContextTypes() {
        return contextTypes;
    }

    public void setContextTypes(List<ContextType> contextTypes) {
        this.contextTypes = contextTypes;
    }

    public String getOwners() {
        return owners;
    }

    public void setOwners(String owners) {
        this.owners = owners;
    }

    public String getProviders() {
        return providers;
    }

    public void setProviders(String providers) {
        this.providers = providers;
    }

    public String getClientCreatedTimeBefore() {
        return clientCreatedTimeBefore;
    }

    public void setClientCreatedTimeBefore(String clientCreatedTimeBefore) {
        this.clientCreatedTimeBefore = clientCreatedTimeBefore;
    }

    public String getClientCreatedTimeAfter() {
        return clientCreatedTimeAfter;
    }

    public void setClientCreatedTimeAfter(String clientCreatedTimeAfter) {
        this.clientCreatedTimeAfter = clientCreatedTimeAfter;
    }

    public String getServerCreatedTimeBefore() {
        return serverCreatedTimeBefore;
    }

    public void setServerCreatedTimeBefore(String serverCreatedTimeBefore) {
        this.serverCreatedTimeBefore = serverCreatedTimeBefore;
    }

    public String getServerCreatedTimeAfter() {
        return serverCreatedTimeAfter;
    }

    public void setServerCreatedTimeAfter(String serverCreatedTimeAfter) {
        this.serverCreatedTimeAfter = serverCreatedTimeAfter;
    }

    public String getServerModifiedTimeBefore() {
        return serverModifiedTimeBefore;
    }

    public void setServerModifiedTimeBefore(String serverModifiedTimeBefore) {
        this.serverModifiedTimeBefore = serverModifiedTimeBefore;
    }

    public String getServerModifiedTimeAfter() {
        return serverModifiedTimeAfter;
    }

    public void setServerModifiedTimeAfter(String serverModifiedTimeAfter) {
        this.serverModifiedTimeAfter = serverModifiedTimeAfter;
    }

    public FilterQuery getFilter() {
        return filter;
    }

    public void setFilter(FilterQuery filter) {
        this.filter = filter;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public String getOrderby() {
        return orderby;
    }

    public void setOrderby(String orderby) {
        this.orderby = orderby;
    }
}
