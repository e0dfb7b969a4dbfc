/*
 * Holds the device activation code format as a display mask and a validation pattern, each falling
 * back to a built-in default when its field is null.
 */
package com.belvofen.webtv.client.api.entities.config;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Activation configuration for device.
 */
public class Activation implements Serializable {

    private String mask;
    private String validation;

    @NotNull
    public String getMask() {
        return (mask == null) ? "****-****-****-****" : mask;
    }

    public void setMask(@NotNull String mask) {
        this.mask = mask;
    }

    @NotNull
    public String getValidation() {
        // Only a null field selects the default, so any value that was set is returned as stored,
        // even one that does not match the mask.
        return (validation == null) ? "[A-Z,1-9]{4}(-[A-Z,1-9]{4}){3}" : validation;
    }

    public void setValidation(@NotNull String validation) {
        this.validation = validation;
    }
}
