package com.intel.context.sensing;

/**
 * Represents a sensing event.
 *
 */
public class SensingEvent {
  
  /**
   * Code enumerator with identifiers for the events.
   *
   */
  public enum Code {
    SERVICE_STARTED,
    SERVICE_STOPPED,
    PROVIDER_ENABLED,
    PROVIDER_DISABLED
  }
  
  private Code code;
  private String description;
  /**
   * The constructor does not set this, so it stays null until setExtra is called. It is typed
   * Object, so readers must cast it.
   */
  private Object extra;
  
  /**
   * The description is set through its setter, so a subclass that overrides setDescription also
   * sees it.
   */
  public SensingEvent(Code code, String description) {
    this.code = code;
    setDescription(description);
  }
  
  /**
   * Returns the code indicating which event happened.
   * 
   * @return the the event code.
   */
  public Code getCode() {
    return code;
  }
  
  /**
   * Sets the event code.
   * 
   * @param code the event code to set.
   */
  public void setCode(Code code) {
    this.code = code;
  }
  
  /**
   * Returns a human-readable description of the event occurred.
   * 
   * @return the event description.
   */
  public String getDescription() {
    return description;
  }
  
  /**
   * Sets the description of the event.
   * 
   * @param description the event description to set.
   */
  public void setDescription(String description) {
    this.description = description;
  }
  
  /**
   * Returns some extra information from the event.
   * 
   * @return the extra information.
   */
  public Object getExtra() {
    return extra;
  }
  
  /**
   * Sets some extra information from the event.
   * 
   * @param extra the extra information to set.
   */
  public void setExtra(Object extra) {
    this.extra = extra;
  }
}
