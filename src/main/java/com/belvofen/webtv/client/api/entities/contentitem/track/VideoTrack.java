/*
 * A video track that adds width, height and encoding to the pid, name and bitrate inherited from
 * Track. Unset dimensions read as 0, and an unset encoding reads as UNKNOWN. Equality and the hash
 * code use only the name, so a set of video tracks keeps one track per name even when resolutions
 * differ. For example, tracks of 1920 by 1080 and 1280 by 720 under one name count as one.
 */
package com.belvofen.webtv.client.api.entities.contentitem.track;

import com.belvofen.webtv.client.api.entities.utils.Objects;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class VideoTrack extends Track
{
    @SerializedName("width")
    private Integer width;
    @SerializedName("height")
    private Integer height;
    @SerializedName("encoding")
    private VideoEncodingType encoding;

    public VideoTrack()
    {

    }
    
    public int getWidth()
    {
        // Returns 0 when unset, so to callers a track with no width looks the same as one with
        // width 0.
        return width != null ? width : 0;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getHeight()
    {
        return height != null ? height : 0;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    @NotNull
    public VideoEncodingType getEncoding()
    {
        // An unset encoding reads as UNKNOWN rather than null.
        return encoding != null ? encoding : VideoEncodingType.UNKNOWN;
    }

    public void setEncoding(@NotNull VideoEncodingType encoding)
    {
        this.encoding = encoding;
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
            // Requiring the exact class keeps a VideoTrack from equalling a same-named track of
            // another kind.
            if (getClass() == other.getClass())
            {
                VideoTrack videoTrack = (VideoTrack) other;

                result = Objects.equals(name, videoTrack.name);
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
        // Prints raw fields with the numbers in quotes, so an unset width shows as 'null' instead
        // of the getter's 0.
        return "VideoTrack{" +
                "pid='" + pid + '\'' +
                ", name='" + name + '\'' +
                ", bitrate='" + bitrate + '\'' +
                ", width='" + width + '\'' +
                ", height='" + height + '\'' +
                ", encoding='" + encoding + '\'' +
                '}';
    }
}
