package com.intel.context.provider.storage;

import com.intel.context.item.ContextType;

import java.util.Date;
import java.util.List;

/**
 * Selects stored items: by date range, pushed state and context types (each optional), at most
 * limit of them (0 = no limit).
 */
public final class ItemQuery {
    private Date startDate;
    private Date endDate;
    private Boolean pushed;
    private List<ContextType> contextTypes;
    private int limit;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Boolean isPushed() {
        return pushed;
    }

    public void setPushed(Boolean pushed) {
        this.pushed = pushed;
    }

    public List<ContextType> getContextTypes() {
        return contextTypes;
    }

    public void setContextTypes(List<ContextType> contextTypes) {
        this.contextTypes = contextTypes;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
