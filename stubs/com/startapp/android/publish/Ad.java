// Stand-in for the ad SDK's ad (com.startapp.android.publish.Ad).
package com.startapp.android.publish;

/**
 * An ad request's result; carries the error message when loading failed.
 */
public class Ad {

    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    protected void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
