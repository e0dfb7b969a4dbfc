/*
 * Kinds of service a customer can hold: LIVE_TV, VOD or APPS.
 */
package com.belvofen.webtv.client.api.entities.productsservices.service;

public enum ServiceType {
  LIVE_TV, VOD, APPS
}
