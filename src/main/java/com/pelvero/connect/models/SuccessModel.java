/*
 * Maps a server reply's success flag, message, error string and error list from JSON through Gson.
 */
package com.pelvero.connect.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SuccessModel extends CheckModel {
    @SerializedName("success")
    public boolean success;

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Returns a new empty list when the reply had no errors, so callers can iterate without a null
     * check; items added to that fallback list are not kept.
     */
    public ArrayList<String> getErrors() {
        if (errors != null) {
            return errors;
        } else {
            return new ArrayList<String>();
        }
    }

    public String getError() {
        return error;
    }

    @SerializedName("message")
    public String message;

    @SerializedName("errors")
    public ArrayList<String> errors;

    @SerializedName("error")
    public String error;

}
