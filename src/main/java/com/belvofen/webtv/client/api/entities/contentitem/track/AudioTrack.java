/*
 * An audio track of a media stream, adding volume, sampling, encoding and language to the pid,
 * name and bitrate inherited from Track. Unset numbers read as 0 and an unset encoding reads as
 * UNKNOWN, while the language may be null. Two audio tracks are equal when their names match,
 * regardless of every other field, so a set of them keeps one track per name.
 */
package com.belvofen.webtv.client.api.entities.contentitem.track;

import com.belvofen.webtv.client.api.entities.common.StringId;
import com.belvofen.webtv.client.api.entities.utils.Objects;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AudioTrack extends Track
{
    /**
     * Held as an Integer, unlike the Double volume on MediaStream; it is null until set and
     * reported as 0.
     */
    @SerializedName("volume")
    private Integer volume;
    @SerializedName("sampling")
    private Integer sampling;
    @SerializedName("encoding")
    private AudioEncodingType encoding;

    /**
     * Not annotated, nullable, and left out of equals, hashCode and toString.
     */
    private StringId language;

    public AudioTrack()
    {

    }
    
    public int getSampling()
    {
        return sampling != null ? sampling : 0;
    }

    public void setSampling(int sampling)
    {
        this.sampling = sampling;
    }

    public int getVolume()
    {
        return volume != null ? volume : 0;
    }

    public void setVolume(int volume)
    {
        this.volume = volume;
    }

    @NotNull
    public AudioEncodingType getEncoding()
    {
        // An unset encoding reads as UNKNOWN rather than null.
        return encoding != null ? encoding : AudioEncodingType.UNKNOWN;
    }

    public void setEncoding(@NotNull AudioEncodingType encoding)
    {
        this.encoding = encoding;
    }

    @Nullable
    public StringId getLanguage()
    {
        return language;
    }

    public void setLanguage(@Nullable StringId language)
    {
        this.language = language;
    }

    @Override
    public boolean equals(Object other)
    {
        boolean result;

        if (this == other)
        {
            result = true;
        }
        else if (other != null)
        {
            // Requiring the exact class means an AudioTrack never equals a VideoTrack or
            // SubtitlesTrack, even one with the same name.
            if (getClass() == other.getClass())
            {
                AudioTrack audioTrack = (AudioTrack) other;

                // Only the name is compared; for example, two tracks named eng with different
                // bitrates are equal.
                result = Objects.equals(name, audioTrack.name);
            }
            else
            {
                result = false;
            }
        }
        else
        {
            result = false;
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        // Hashes the name alone so that it stays consistent with equals.
        return Objects.hashCode(name);
    }

    @Override
    public String toString()
    {
        // Prints raw fields, so unset values show as null; the language is left out.
        return "VideoTrack{" +
                "pid='" + pid + '\'' +
                ", name='" + name + '\'' +
                ", bitrate='" + bitrate + '\'' +
                ", volume=" + volume +
                ", sampling=" + sampling +
                ", encoding='" + encoding + '\'' +
                '}';
    }
}
