package com.belvofen.webtv.client.api.entities.contentgroup;

/**
 * Represents content types of content groups.
 */
public enum ContentType {
    /**
     * Gson maps JSON strings to these constant names. An unrecognised value deserializes to null.
     */
    TV, RADIO, MOVIE, APP, PROMO
}
