/*
 * Holds one inward vehicle record. Gson fills the fields from JSON: annotated fields use the
 * annotation's key, and unannotated fields use their Java field names. Android moves the whole
 * record between components as a Parcel. Getters for the plain fields and for three nested models
 * pass the stored value through the inherited check overloads, while the other nested models are
 * returned as stored. The Parcel constructor and writeToParcel share one fixed field order and one
 * null-marker scheme, so any field that is added, removed or moved must change the same way in
 * both.
 */
package com.pelvero.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class InwardListModel extends CheckModel implements Parcelable {
    /**
     * The Parcelable framework looks up this static CREATOR to rebuild instances. createFromParcel
     * hands the Parcel to the protected constructor, and newArray returns an array of the
     * requested size whose slots are all null.
     */
    public static final Creator<InwardListModel> CREATOR = new Creator<InwardListModel>() {
        @Override
        public InwardListModel createFromParcel(Parcel in) {
            return new InwardListModel(in);
        }

        @Override
        public InwardListModel[] newArray(int size) {
            return new InwardListModel[size];
        }
    };
    @SerializedName("id")
    Integer id;
    @SerializedName("status_id")
    Integer status_id;
    /**
     * The JSON key here differs from the Java name: "registration_number" lands in vehicle_number.
     * Renaming the field keeps the binding, but editing the annotation string changes which JSON
     * value is read.
     */
    @SerializedName("registration_number")
    String vehicle_number = "";
    @SerializedName("date")
    String date;
    @SerializedName("time")
    String time;
    @SerializedName("customer_name")
    String customer_name;
    @SerializedName("driver_name")
    String driverName;
    @SerializedName("model_number")
    String vehicle_model;
    @SerializedName("amc_policies")
    String membership;
    /**
     * These nested models carry no annotation, so Gson binds them by their exact Java field names,
     * and renaming any of them changes which JSON key they bind to.
     */
    VehicleDetailsModel vehicleDetailsModel;
    CustomerDetailsModel customerDetailsModel;
    OrderDetailsModel orderDetailsModel;
    RoadTestModel roadTestModel;
    @SerializedName("number")
    String gate_in_number;
    @SerializedName("status_name")
    String status;
    InventryDetailsModel inventryDetailsModel;
    String jobOrderNumber;
    DiagnosisModel diagnosisModel;
    String reg_status;
    VOCModel vocModel;
    InspectionModel inspectionModel;
    DMSModel dmsModel;
    ScheduleModel scheduleModel;
    EstimationDeniedModel estimationDeniedModel;
    /**
     * Initializers like this one run before either constructor body. The Parcel constructor then
     * overwrites every field, so a parceled copy holds whatever was written, including null.
     */
    EstimationModel estimationModel = new EstimationModel();
    @SerializedName("is_customer_agreed")
    Integer isCustomerAgreed;
    VehicleImagesModel vehicleImagesModel;
    @SerializedName("engine_number")
    String engine_number;
    @SerializedName("chassis_number")
    String chassis_number;
    /**
     * Has three states, null, true and false, and the parcel encoding keeps all three apart.
     */
    Boolean isCustomerApproved = false;
    @SerializedName("inward_cancel_reason")
    String cancelReason;
    /**
     * The -1 default survives a parcel round trip because any non-null value is written as flag 1
     * followed by the int.
     */
    Integer inwardCancelStatu = -1;
    DropdownModel coveringLetter_GatePass_Estimate_Pdfs = new DropdownModel();
    DropdownModel inventory_Inspection_manualJobOrder_Pdfs = new DropdownModel();

    /**
     * Leaves every field at its initializer, or null where there is none, until Gson or the
     * setters fill it.
     */
    public InwardListModel() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A single skipped or reordered
     * read shifts every later read onto the wrong bytes.
     */
    protected InwardListModel(Parcel in) {
        // A leading byte marks presence: 0 means the Integer was null and no int follows, and any
        // other value means an int follows.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        if (in.readByte() == 0) {
            status_id = null;
        } else {
            status_id = in.readInt();
        }
        vehicle_number = in.readString();
        date = in.readString();
        time = in.readString();
        customer_name = in.readString();
        driverName = in.readString();
        vehicle_model = in.readString();
        membership = in.readString();
        // The nested type's class loader lets the framework find that type's CREATOR. A null
        // written by writeParcelable comes back as null here.
        vehicleDetailsModel = in.readParcelable(VehicleDetailsModel.class.getClassLoader());
        customerDetailsModel = in.readParcelable(CustomerDetailsModel.class.getClassLoader());
        orderDetailsModel = in.readParcelable(OrderDetailsModel.class.getClassLoader());
        roadTestModel = in.readParcelable(RoadTestModel.class.getClassLoader());
        gate_in_number = in.readString();
        status = in.readString();
        inventryDetailsModel = in.readParcelable(InventryDetailsModel.class.getClassLoader());
        jobOrderNumber = in.readString();
        diagnosisModel = in.readParcelable(DiagnosisModel.class.getClassLoader());
        reg_status = in.readString();
        vocModel = in.readParcelable(VOCModel.class.getClassLoader());
        inspectionModel = in.readParcelable(InspectionModel.class.getClassLoader());
        dmsModel = in.readParcelable(DMSModel.class.getClassLoader());
        scheduleModel = in.readParcelable(ScheduleModel.class.getClassLoader());
        estimationDeniedModel = in.readParcelable(EstimationDeniedModel.class.getClassLoader());
        estimationModel = in.readParcelable(EstimationModel.class.getClassLoader());
        if (in.readByte() == 0) {
            isCustomerAgreed = null;
        } else {
            isCustomerAgreed = in.readInt();
        }
        vehicleImagesModel = in.readParcelable(VehicleImagesModel.class.getClassLoader());
        byte tmpIsCustomerApproved = in.readByte();
        // Decodes the byte that writeToParcel writes: 0 becomes null, 1 becomes true and 2 becomes
        // false. For example, false is written as 2, which is non-zero, and 2 == 1 is false, so
        // the value comes back as false.
        isCustomerApproved = tmpIsCustomerApproved == 0 ? null : tmpIsCustomerApproved == 1;
        engine_number = in.readString();
        chassis_number = in.readString();
        cancelReason = in.readString();
        if (in.readByte() == 0) {
            inwardCancelStatu = null;
        } else {
            inwardCancelStatu = in.readInt();
        }
        // The two DropdownModel fields are the last two values in the stream, matching the final
        // two writes in writeToParcel.
        coveringLetter_GatePass_Estimate_Pdfs = in.readParcelable(DropdownModel.class.getClassLoader());
        inventory_Inspection_manualJobOrder_Pdfs = in.readParcelable(DropdownModel.class.getClassLoader());
    }

    /**
     * Returns the raw field, unlike most String getters here, which go through check.
     */
    public String getCancelReason() {
        return cancelReason;
    }

    /**
     * Returns the raw field, which is -1 unless it was set, deserialized or read from a Parcel as
     * something else.
     */
    public Integer getInwardCancelStatu() {
        return inwardCancelStatu;
    }

    public void setInwardCancelStatu(Integer inwardCancelStatu) {
        this.inwardCancelStatu = inwardCancelStatu;
    }

    public void setEngine_number(String engine_number) {
        this.engine_number = engine_number;
    }

    public void setChassis_number(String chassis_number) {
        this.chassis_number = chassis_number;
    }

    public String getEngine_number() {
        // Passes the raw field through the single-argument check inherited from CheckModel. Every
        // String and Integer getter below that calls check works the same way.
        return check(engine_number);
    }

    public String getChassis_number() {
        return check(chassis_number);
    }

    /**
     * Returns the raw Boolean, which can be null after setCustomerApproved(null) or after
     * parceling a null. Callers that unbox it must allow for that.
     */
    public Boolean getCustomerApproved() {
        return isCustomerApproved;
    }

    public void setCustomerApproved(Boolean customerApproved) {
        isCustomerApproved = customerApproved;
    }

    public VehicleImagesModel getVehicleImagesModel() {
        return vehicleImagesModel;
    }

    public void setVehicleImagesModel(VehicleImagesModel vehicleImagesModel) {
        this.vehicleImagesModel = vehicleImagesModel;
    }

    public Integer getStatus_id() {
        // Routed through the same check overload as the String getters. Code that relies on a null
        // id or status_id should read the field directly rather than use this getter.
        return check(status_id);
    }

    public void setStatus_id(Integer status_id) {
        this.status_id = status_id;
    }

    public EstimationModel getEstimationModel() {
        return estimationModel;
    }

    public void setEstimationModel(EstimationModel estimationModel) {
        this.estimationModel = estimationModel;
    }

    public EstimationDeniedModel getEstimationDeniedModel() {
        return estimationDeniedModel;
    }

    public void setEstimationDeniedModel(EstimationDeniedModel estimationDeniedModel) {
        this.estimationDeniedModel = estimationDeniedModel;
    }

    public ScheduleModel getScheduleModel() {
        return scheduleModel;
    }

    public void setScheduleModel(ScheduleModel scheduleModel) {
        this.scheduleModel = scheduleModel;
    }

    public String getReg_status() {
        return check(reg_status);
    }

    public void setReg_status(String reg_status) {
        this.reg_status = reg_status;
    }

    public DMSModel getDmsModel() {
        return dmsModel;
    }

    public void setDmsModel(DMSModel dmsModel) {
        this.dmsModel = dmsModel;
    }

    public InspectionModel getInspectionModel() {
        return inspectionModel;
    }

    public void setInspectionModel(InspectionModel inspectionModel) {
        this.inspectionModel = inspectionModel;
    }

    public DiagnosisModel getDiagnosisModel() {
        return diagnosisModel;
    }

    public void setDiagnosisModel(DiagnosisModel diagnosisModel) {
        this.diagnosisModel = diagnosisModel;
    }

    public String getJobOrderNumber() {
        return check(jobOrderNumber);
    }

    public void setJobOrderNumber(String jobOrderNumber) {
        this.jobOrderNumber = jobOrderNumber;
    }

    public VOCModel getVocModel() {
        return vocModel;
    }

    public void setVocModel(VOCModel vocModel) {
        this.vocModel = vocModel;
    }

    public RoadTestModel getRoadTestModel() {
        return roadTestModel;
    }

    public void setRoadTestModel(RoadTestModel roadTestModel) {
        this.roadTestModel = roadTestModel;
    }

    public InventryDetailsModel getInventryDetailsModel() {
        // Passes a freshly built InventryDetailsModel as the second argument to check. The cast is
        // needed because that overload returns a wider type. A new instance is allocated on every
        // call, even when the field is already set.
        return (InventryDetailsModel) check(inventryDetailsModel, new InventryDetailsModel());
    }

    public void setInventryDetailsModel(InventryDetailsModel inventryDetailsModel) {
        this.inventryDetailsModel = inventryDetailsModel;
    }

    public CustomerDetailsModel getCustomerDetailsModel() {
        return customerDetailsModel;
    }

    public void setCustomerDetailsModel(CustomerDetailsModel customerDetailsModel) {
        this.customerDetailsModel = customerDetailsModel;
    }

    public String getDriverName() {
        return check(driverName);
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public VehicleDetailsModel getVehicleDetailsModel() {
        return vehicleDetailsModel;
    }

    public void setVehicleDetailsModel(VehicleDetailsModel vehicleDetailsModel) {
        this.vehicleDetailsModel = vehicleDetailsModel;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public Integer getId() {
        return check(id);
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getVehicle_number() {
        return check(vehicle_number);
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    public String getDate() {
        return check(date);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return check(time);
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCustomer_name() {
        return check(customer_name);
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getVehicle_model() {
        return check(vehicle_model);
    }

    public void setVehicle_model(String vehicle_model) {
        this.vehicle_model = vehicle_model;
    }

    public String getMembership() {
        return check(membership);
    }

    public void setMembership(String membership) {
        this.membership = membership;
    }

    public String getGate_in_number() {
        return check(gate_in_number);
    }

    public void setGate_in_number(String gate_in_number) {
        this.gate_in_number = gate_in_number;
    }

    public String getStatus() {
        return check(status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public OrderDetailsModel getOrderDetailsModel() {
        return orderDetailsModel;
    }

    public void setOrderDetailsModel(OrderDetailsModel orderDetailsModel) {
        this.orderDetailsModel = orderDetailsModel;
    }

    public Integer getIsCustomerAgreed() {
        return check(isCustomerAgreed);
    }

    public void setIsCustomerAgreed(Integer isCustomerAgreed) {
        this.isCustomerAgreed = isCustomerAgreed;
    }

    public DropdownModel getCoveringLetter_GatePass_Estimate_Pdfs() {
        // Same two-argument check pattern as getInventryDetailsModel, with a new DropdownModel
        // built on each call.
        return (DropdownModel) check(coveringLetter_GatePass_Estimate_Pdfs, new DropdownModel());
    }

    public void setCoveringLetter_GatePass_Estimate_Pdfs(DropdownModel coveringLetter_GatePass_Estimate_Pdfs) {
        this.coveringLetter_GatePass_Estimate_Pdfs = coveringLetter_GatePass_Estimate_Pdfs;
    }

    public DropdownModel getInventory_Inspection_manualJobOrder_Pdfs() {
        return (DropdownModel) check(inventory_Inspection_manualJobOrder_Pdfs, new DropdownModel());
    }

    public void setInventory_Inspection_manualJobOrder_Pdfs(DropdownModel inventory_Inspection_manualJobOrder_Pdfs) {
        this.inventory_Inspection_manualJobOrder_Pdfs = inventory_Inspection_manualJobOrder_Pdfs;
    }

    @Override
    public int describeContents() {
        // Returns 0, which declares that the parcel contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the presence marker that the constructor's null check reads. A null id becomes
        // the single byte 0, while id 42 becomes byte 1 followed by int 42.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        if (status_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(status_id);
        }
        dest.writeString(vehicle_number);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(customer_name);
        dest.writeString(driverName);
        dest.writeString(vehicle_model);
        dest.writeString(membership);
        // Nested models are written in place and may be null. The framework records the null so
        // that readParcelable returns null for it.
        dest.writeParcelable(vehicleDetailsModel, flags);
        dest.writeParcelable(customerDetailsModel, flags);
        dest.writeParcelable(orderDetailsModel, flags);
        dest.writeParcelable(roadTestModel, flags);
        dest.writeString(gate_in_number);
        dest.writeString(status);
        dest.writeParcelable(inventryDetailsModel, flags);
        dest.writeString(jobOrderNumber);
        dest.writeParcelable(diagnosisModel, flags);
        dest.writeString(reg_status);
        dest.writeParcelable(vocModel, flags);
        dest.writeParcelable(inspectionModel, flags);
        dest.writeParcelable(dmsModel, flags);
        dest.writeParcelable(scheduleModel, flags);
        dest.writeParcelable(estimationDeniedModel, flags);
        dest.writeParcelable(estimationModel, flags);
        // Uses the same null-flag scheme as id. Its position after estimationModel must match the
        // read order in the constructor.
        if (isCustomerAgreed == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(isCustomerAgreed);
        }
        dest.writeParcelable(vehicleImagesModel, flags);
        // Packs the Boolean into one byte: null becomes 0, true becomes 1 and false becomes 2. The
        // constructor reverses this mapping.
        dest.writeByte((byte) (isCustomerApproved == null ? 0 : isCustomerApproved ? 1 : 2));
        dest.writeString(engine_number);
        dest.writeString(chassis_number);
        dest.writeString(cancelReason);
        if (inwardCancelStatu == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(inwardCancelStatu);
        }
        dest.writeParcelable(coveringLetter_GatePass_Estimate_Pdfs, flags);
        // Last write in the stream. Any new field should be appended after this line and read
        // after the matching line in the constructor.
        dest.writeParcelable(inventory_Inspection_manualJobOrder_Pdfs, flags);
    }

}
