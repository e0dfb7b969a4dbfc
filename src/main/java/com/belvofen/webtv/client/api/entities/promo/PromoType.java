/*
 * Kinds of promo, held in Promo's nullable type field.
 */
package com.belvofen.webtv.client.api.entities.promo;

public enum PromoType {
  PROMO_DETAILS, PROMO_CLIP, TV_CHANNEL, RADIO_CHANNEL, VOD_MOVIE, NAVIGATE;
}
