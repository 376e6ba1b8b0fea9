/*
 * Gate-in response: GateLog carries the logged pass number, registration number and label, while
 * the two message getters return fixed English text for display.
 */
package com.pelvero.connect.models;

import com.google.gson.annotations.SerializedName;

public class GateInResponseModel extends SuccessModel {

    @SerializedName("messageShort")
    private String messageShort;

    @SerializedName("messageDetail")
    private String messageDetail;

    @SerializedName("gate_log")
    private GateLog gateLog;

    public GateLog getGateLog() {
        return gateLog;
    }

    public String getMessageDetail() {
        return "Vehicle successfully gated In";
    }

    public String getMessageShort() {
        return "Gate In Success";
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing GateInResponseModel; its
     * getters pass fields through CheckModel.check.
     */
    public class GateLog extends CheckModel {

        @SerializedName("number")
        private String number;
        @SerializedName("registration_number")
        private String registration_number;
        @SerializedName("label")
        private String label;

        public String getNumber() {
            return check(number);
        }

        public String getRegistration_number() {
            return check(registration_number);
        }

        public String getLabel() {
            return check(label);
        }
    }

}
