/*
 * Whether a content package is active or inactive; only two states.
 */
package com.belvofen.webtv.client.api.entities.contentgroup.contentpackage;

public enum PackageStatus {
    ACTIVE,
    INACTIVE
}
