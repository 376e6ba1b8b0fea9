/*
 * Holds three free-text strings, with no parceling or Gson annotations.
 */
package com.pelvero.connect.models;

public class CaptureVocModel {
    String clutch_problem;
    String gear_problem;
    String others;

    /**
     * Only clutch_problem comes from the argument and may be null; gear_problem and others start
     * as empty strings, not null.
     */
    public CaptureVocModel(String clutch_problem) {
        this.clutch_problem = clutch_problem;
        this.gear_problem = "";
        this.others = "";
    }

    public String getClutch_problem() {
        return clutch_problem;
    }

    public void setClutch_problem(String clutch_problem) {
        this.clutch_problem = clutch_problem;
    }

    public String getGear_problem() {
        return gear_problem;
    }

    public void setGear_problem(String gear_problem) {
        this.gear_problem = gear_problem;
    }

    public String getOthers() {
        return others;
    }

    public void setOthers(String others) {
        this.others = others;
    }
}
