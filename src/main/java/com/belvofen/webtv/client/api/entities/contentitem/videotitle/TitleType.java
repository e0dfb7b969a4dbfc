/*
 * Kind of video title: a movie, a series or an episode.
 */
package com.belvofen.webtv.client.api.entities.contentitem.videotitle;

public enum TitleType {
    MOVIE,
    SERIES,
    EPISODE
}
