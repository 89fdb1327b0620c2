package com.intel.context.sync.listeners;

import com.intel.context.action.ActionException;
import com.intel.context.action.ActionListener;
import com.intel.context.historical.Page;

/**
 * This listener holds a reference to a Page object and to an error if any.
 * This object can later use their references to retrieve the information that
 * was set
 *
 */
public final class PageHolder implements ActionListener
{
  /** Page reference */
  private Page page;
  /** Error reference */
  private ActionException error;

  /**
   * Constructor
   */
  public PageHolder()
  {
    // Starts with an empty Page rather than null, so getPage never returns null even when no Page
    // is ever delivered.
    page = new Page();
    error = null;
  }

  /**
   * Returns a reference to a Page object
   *
   * @return      reference to the page
   */
  public final Page getPage()
  {
    return page;
  }

  /**
   * Returns a reference to an error. If any
   *
   * @return      reference to the error
   */
  public final ActionException getError()
  {
    return error;
  }

  /**
   * Action on success method
   *
   * @param data  the data passed
   */
  public final void onSuccess(final Object data)
  {
    // Only Page objects are kept
    if(data instanceof Page)
    {
      // Any other payload, null included, is ignored and the previous page is kept.
      page = (Page) data;
    }
  }

  /**
   * Action on error method
   *
   * @param exception the exception thrown by the framework
   */
  public final void onError(final ActionException exception)
  {
    // A later onSuccess does not clear this, so check getError before relying on getPage.
    error = exception;
  }
}
