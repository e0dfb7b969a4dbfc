package com.belvofen.webtv.client.api.entities.customer;

/**
 * Also the status type of Product and ProductSpec, which both read a missing status as INACTIVE.
 */
public enum CustomerStatus {
    ACTIVE,
    INACTIVE,
    AWAITING_AUTHORIZATION,
    SUSPENDED_BY_CUSTOMER,
    SUSPENDED_BY_FINANCE,
    DELETED
}
