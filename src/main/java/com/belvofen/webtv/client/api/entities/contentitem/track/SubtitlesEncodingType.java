/*
 * Subtitle formats a track can name, plus an UNKNOWN value.
 */
package com.belvofen.webtv.client.api.entities.contentitem.track;

public enum SubtitlesEncodingType
{
    UNKNOWN,
    SRT,
    WEBVTT
}
