/*
 * Carries an optional Code category and a description for a failed operation. The one-argument
 * constructor leaves the code null, and setters can change both fields later.
 */
package com.intel.common;

public class Error {

    public enum Code {
        NO_TOKEN, INVALID_METHOD_SEQUENCES, INTERNAL_ERROR, INVALID_PARAMETER, USER_CANCELED, SERVICE_UNAVAILABLE
    }

    private Code code;
    private String description;

    public Error(String description) {
        this.setDescription(description);
    }

    public Error(Code code, String description) {
        this.code = code;
        this.setDescription(description);
    }

    public Code getCode() {
        return code;
    }

    public void setCode(Code code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
