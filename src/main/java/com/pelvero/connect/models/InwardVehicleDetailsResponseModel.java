/*
 * Response model that extends SuccessModel with one nested vehicle-details object, exposed only
 * through a getter.
 */
package com.pelvero.connect.models;

public class InwardVehicleDetailsResponseModel extends SuccessModel {
    protected InwardVehicleDetailsModel inwardVehicleDetailsModel;

    public InwardVehicleDetailsModel getInwardVehicleDetailsModel() {
        return inwardVehicleDetailsModel;
    }

    /**
     * This is a non-static inner class with no members, so each instance is tied to an enclosing
     * response object.
     */
    public class InwardVehicleDetailsModel{
    }
}
