/*
 * Whether a customer profile is read-only or read-write.
 */
package com.belvofen.webtv.client.api.entities.customer;

public enum CustomerProfileAccessLevel {
    READ_ONLY,
    READ_WRITE
}
