/*
 * Audio codecs a track can name, plus an UNKNOWN value.
 */
package com.belvofen.webtv.client.api.entities.contentitem.track;

public enum AudioEncodingType
{
    UNKNOWN,
    AAC,
    MP3,
    AC3
}
