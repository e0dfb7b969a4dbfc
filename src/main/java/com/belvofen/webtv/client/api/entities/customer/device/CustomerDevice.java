/*
 * Describes one device registered to a customer, filled by Gson from JSON keys such as "type",
 * "mac" and "serial". Only the device type and status fall back to defaults, UNKNOWN and INACTIVE,
 * when absent. Every other getter returns the stored value, null included, and so does getId.
 * Identity rests on the identifier alone: two devices with the same id but different details count
 * as one, for example in a HashSet.
 */
package com.belvofen.webtv.client.api.entities.customer.device;

import com.belvofen.webtv.client.api.entities.common.Identifiable;
import com.belvofen.webtv.client.api.entities.common.StringId;
import com.belvofen.webtv.client.api.entities.utils.Objects;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class CustomerDevice implements Identifiable<String> {

    @Nullable
    private String id;

    /**
     * The JSON key "type" is mapped onto this differently named field.
     */
    @Nullable
    @SerializedName("type")
    private DeviceType deviceType;

    @Nullable
    @SerializedName("mac")
    private String mac;

    @Nullable
    @SerializedName("serial")
    private String serial;

    @Nullable
    @SerializedName("brand")
    private String brand;

    @Nullable
    @SerializedName("model")
    private String model;

    @Nullable
    @SerializedName("platform")
    private StringId platform;

    @Nullable
    @SerializedName("status")
    private DeviceStatus status;

    @Nullable
    @SerializedName("created")
    private Date created;

    @Override
    @Nullable
    public String getId() {
        return id;
    }

    @Override
    public void setId(@Nullable String id) {
        this.id = id;
    }

    @NotNull
    public DeviceType getDeviceType() {
        // A device whose JSON has no "type" reads as UNKNOWN instead of null; the fallback is not
        // written back to the field.
        return deviceType != null ? deviceType : DeviceType.UNKNOWN;
    }

    public void setDeviceType(@NotNull DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    @Nullable
    public String getMac() {
        return mac;
    }

    public void setMac(@Nullable String mac) {
        this.mac = mac;
    }

    @Nullable
    public String getSerial() {
        return serial;
    }

    public void setSerial(@Nullable String serial) {
        this.serial = serial;
    }

    @Nullable
    public String getBrand() {
        return brand;
    }

    public void setBrand(@Nullable String brand) {
        this.brand = brand;
    }

    @Nullable
    public String getModel() {
        return model;
    }

    public void setModel(@Nullable String model) {
        this.model = model;
    }

    @Nullable
    public StringId getPlatform() {
        return platform;
    }

    public void setPlatform(@Nullable StringId platform) {
        this.platform = platform;
    }

    @NotNull
    public DeviceStatus getStatus() {
        // A missing status reads as INACTIVE, so only an explicit status makes a device look
        // active.
        return status != null ? status : DeviceStatus.INACTIVE;
    }

    public void setStatus(@NotNull DeviceStatus status) {
        this.status = status;
    }

    @Nullable
    public Date getCreated() {
        return created;
    }

    public void setCreated(@Nullable Date created) {
        this.created = created;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // CustomerDevice, which keeps equals symmetric.
        if (other == null || getClass() != other.getClass())
            return false;
        CustomerDevice device = (CustomerDevice) other;
        // Compares the raw id field; brand, model, status and the other fields play no part.
        return Objects.equals(this.id, device.id);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal devices hash alike; changing
        // one method without the other would break lookups in hash-based collections.
        return Objects.hashCode(this.id);
    }
}
