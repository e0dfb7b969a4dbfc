/*
 * Wraps the activation settings of a voucher and returns a new default Activation on each call
 * while none is set, so changes must go through setActivation.
 */
package com.belvofen.webtv.client.api.entities.config;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Voucher configuration for device.
 */
public class Voucher implements Serializable {

    private Activation activation;

    @NotNull
    public Activation getActivation() {
        return (activation != null) ? activation : new Activation();
    }

    public void setActivation(@NotNull Activation activation) {
        this.activation = activation;
    }
}
