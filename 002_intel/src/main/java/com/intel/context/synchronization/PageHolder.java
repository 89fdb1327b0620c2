package com.intel.context.synchronization;

import com.intel.context.action.ActionException;
import com.intel.context.action.ActionListener;
import com.intel.context.historical.Page;

/**
 * This class is an implementation for responsible of holding a <code>Page</code> object
 *
 */
public final class PageHolder implements ActionListener {

    /** Page object held, empty until a result arrives */
    private Page page = new Page();

    /**
     * Retrieves the current page object
     *
     * @return Page object
     */
    public final Page getPage() {
        // The page is never null: it starts as an empty Page and is only replaced by a real Page
        // result.
        return this.page;
    }

    /**
     * Retrieves the current error registered while retrieving a page
     *
     * @return ActionException object describing the error occurred
     */
    public final ActionException getError() {
        return this.error;
    }

    /**
     * Sets a new page holder
     *
     * @param result New page holder
     * @see com.intel.context.action.ActionListener#onSuccess(java.lang.Object)
     */
    @Override
    public final void onSuccess(Object result) {
        // Results that are not a Page, including null, are ignored, and the page held until then
        // stays in place.
        if (result instanceof Page) {
            this.page = (Page) result;
        }
    }

    /**
     * Action exception describing the error while retrieving a page
     *
     * @see com.intel.context.action.ActionListener#onError(com.intel.context.action.ActionException)
     */
    private ActionException error;

    @Override
    public final void onError(ActionException error) {
        // Only the latest error is kept. A later onSuccess leaves it set, so callers check both
        // the page and the error.
        this.error = error;
    }

}
