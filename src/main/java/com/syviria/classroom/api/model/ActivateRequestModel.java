package com.syviria.classroom.api.model;

/**
 * The body of an activation request: the code the user typed.
 */
public class ActivateRequestModel {
    private String activateCode;

    public ActivateRequestModel(String activateCode) {
        this.activateCode = activateCode;
    }

    public String getActivateCode() {
        return activateCode;
    }
}
