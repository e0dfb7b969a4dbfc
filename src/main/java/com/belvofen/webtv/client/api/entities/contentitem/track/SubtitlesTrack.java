/*
 * A subtitles track that adds an encoding and a language to the pid, name and bitrate inherited
 * from Track. An unset encoding reads as UNKNOWN, and the language may be null. Equality and the
 * hash code depend on the name only, so within a set two subtitle tracks with the same name count
 * as one.
 */
package com.belvofen.webtv.client.api.entities.contentitem.track;

import com.belvofen.webtv.client.api.entities.common.StringId;
import com.belvofen.webtv.client.api.entities.utils.Objects;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SubtitlesTrack extends Track
{
    @SerializedName("encoding")
    private SubtitlesEncodingType encoding;

    /**
     * Not annotated and not part of equality; it may stay null.
     */
    private StringId language;

    public SubtitlesTrack()
    {

    }

    @NotNull
    public SubtitlesEncodingType getEncoding()
    {
        return encoding != null ? encoding : SubtitlesEncodingType.UNKNOWN;
    }

    public void setEncoding(@NotNull SubtitlesEncodingType encoding)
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
            if (getClass() == other.getClass())
            {
                SubtitlesTrack subtitlesTrack = (SubtitlesTrack) other;

                // Language and encoding play no part here; for example, two tracks with the same
                // name but different languages are equal.
                result = Objects.equals(name, subtitlesTrack.name);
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
        return Objects.hashCode(name);
    }

    @Override
    public String toString()
    {
        // Shows only the raw encoding and language, so the name that decides equality does not
        // appear.
        return "SubtitlesTrack{" +
                "encoding=" + encoding +
                ", language=" + language +
                '}';
    }
}
