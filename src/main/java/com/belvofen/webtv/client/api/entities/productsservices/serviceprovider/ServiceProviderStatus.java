/*
 * Whether a service provider is active or inactive.
 */
package com.belvofen.webtv.client.api.entities.productsservices.serviceprovider;

public enum ServiceProviderStatus {
  ACTIVE, INACTIVE
}
