/*
 * Device class this client reports as: TV, STB, MOBILE or UNKNOWN.
 */
package com.belvofen.webtv.client.api.entities.customer.device;

/**
 * The name is sent to the server and shown in the User-Agent.
 */
public enum DeviceType {
    TV,
    STB,
    MOBILE,
    UNKNOWN
}
