/*
 * Fixed set of audience ratings a video title can carry.
 */
package com.belvofen.webtv.client.api.entities.contentitem.videotitle;

public enum MpaaRating {
    G,
    PG,
    PG_13,
    R,
    NC_17
}
