/*
 * A TV channel content item that adds an id, description, status, channel number, rating, offset,
 * logo and background pictures, and the set of media streams that can play it. Equality uses only
 * the raw id field. Getters fill unset numbers with 0 and unset collections with a new empty set.
 * getSource scans the stored streams for a matching id, and removeSource builds on it to delete
 * that stream from the stored set.
 */
package com.belvofen.webtv.client.api.entities.contentitem.channel;

import com.belvofen.webtv.client.api.entities.common.Picture;
import com.belvofen.webtv.client.api.entities.contentitem.ContentItem;
import com.belvofen.webtv.client.api.entities.contentitem.MediaStream;
import com.belvofen.webtv.client.api.entities.utils.Objects;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Channel extends ContentItem
{
    /**
     * Public so other code can refer to the serialized key of the number field by name; the
     * annotation on number uses this same constant.
     */
    public static final String NUMBER_FIELD_NAME = "number";

    @SerializedName("_id")
    protected String id;

    @SerializedName("description")
    protected String description;

    @SerializedName("status")
    protected ChannelStatus status;

    @SerializedName(NUMBER_FIELD_NAME)
    protected Integer number;

    @SerializedName("rating")
    protected Double rating;

    /**
     * Not annotated; it stays null until setOffset is called, and getOffset reports 0 meanwhile.
     */
    private Integer offset;

    private Set<Picture> logos;
    private Set<Picture> backgrounds;

    private Set<MediaStream> sources;

    public Channel()
    {

    }

    /**
     * Leaves the id, offset and the picture and stream sets unset, so their getters return
     * defaults until the setters are called.
     */
    public Channel(String description, ChannelStatus status, Integer number, Double rating)
    {
        this.description = description;
        this.status = status;
        this.number = number;
        this.rating = rating;
    }

    @NotNull
    @Override
    public String getId()
    {
        // An unset id reads as the empty string here, but equals and hashCode use the raw field,
        // not this getter.
        return id != null ? id : "";
    }

    @Override
    public void setId(@NotNull String id)
    {
        this.id = id;
    }

    @Nullable
    public String getDescription()
    {
        return description;
    }

    public void setDescription(@Nullable String description)
    {
        this.description = description;
    }

    @Nullable
    public ChannelStatus getStatus()
    {
        return status;
    }

    public void setStatus(@Nullable ChannelStatus status)
    {
        this.status = status;
    }

    /**
     * The boxed field lets a missing number read back as 0.
     */
    public int getNumber()
    {
        return number != null ? number : 0;
    }

    public void setNumber(int number)
    {
        this.number = number;
    }

    public double getRating()
    {
        return rating != null ? rating : 0;
    }

    public void setRating(double rating)
    {
        this.rating = rating;
    }

    public int getOffset()
    {
        return offset != null ? offset : 0;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    @NotNull
    public Set<Picture> getLogos()
    {
        return logos != null ? logos : new LinkedHashSet<>();
    }

    public void setLogos(@NotNull Set<Picture> logos)
    {
        this.logos = logos;
    }

    @NotNull
    public Set<Picture> getBackgrounds()
    {
        return backgrounds != null ? backgrounds : new LinkedHashSet<>();
    }

    public void setBackgrounds(@NotNull Set<Picture> backgrounds)
    {
        this.backgrounds = backgrounds;
    }

    @NotNull
    public Set<MediaStream> getSources()
    {
        return sources != null ? sources : new LinkedHashSet<>();
    }

    public void setSources(@NotNull Set<MediaStream> sources)
    {
        this.sources = sources;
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
                Channel channel = (Channel) other;

                // Compares the raw id fields, so the empty-string default of getId plays no part.
                result = Objects.equals(id, channel.id);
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

    @Nullable
    public MediaStream getSource(String id)
    {
        if (sources != null)
        {
            for (MediaStream stream : sources)
            {
                if (stream.getId().equals(id))
                {
                    return stream;
                }
            }
        }

        return null;
    }

    public void removeSource(String id)
    {
        // Looks the stream up first so the removal uses the stored instance; since MediaStream
        // equality is by id, this drops the entry with that id.
        MediaStream source = getSource(id);

        // Nothing happens when the id is not found or no sources were stored; a non-null result
        // can only come from a non-null sources set, so the removal below has a set to act on.
        if (source != null)
        {
            sources.remove(source);
        }
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(id);
    }

    @Override
    public String toString()
    {
        // Prints raw fields, so unset values appear as null rather than as getter defaults;
        // offset, pictures and sources are left out.
        return "TvChannel{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", status=" + status +
                ", number=" + number +
                ", rating=" + rating +
                '}';
    }
}
