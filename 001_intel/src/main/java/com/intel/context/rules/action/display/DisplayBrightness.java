package com.intel.context.rules.action.display;

public enum DisplayBrightness {
  /**
   * AUTOMATIC_OFF and LOW share the value 0, so getValue alone cannot tell them apart.
   */
  LOW(0), MEDIUM(127), HIGH(255), AUTOMATIC_ON(1), AUTOMATIC_OFF(0);
  
  private int value;

  private DisplayBrightness(int value) {
    this.value = value;
  }

  public final int getValue() {
    return this.value;
  }
}
