/*
 * Checked exception that carries either no message or the given one; it adds nothing beyond
 * Exception.
 */
package com.intel.context.provider.location.exception;

public class StrategyException extends Exception {

  private static final long serialVersionUID = 7737183449792879L;

  public StrategyException() {
    super();
  }

  public StrategyException(String s) {
    super(s);
  }
}
