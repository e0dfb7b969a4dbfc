/*
 * Whether a device is active or inactive; only two states.
 */
package com.belvofen.webtv.client.api.entities.customer.device;

public enum DeviceStatus {
    ACTIVE,
    INACTIVE
}
