/*
 * Abstract base holding the pid, name and bitrate shared by the audio, video and subtitle tracks,
 * with getters that report an unset pid or bitrate as 0.
 */
package com.belvofen.webtv.client.api.entities.contentitem.track;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public abstract class Track
{
    @SerializedName("pid")
    protected Integer pid;
    /**
     * Protected so subclasses can compare the raw, possibly null, name in equals and hashCode;
     * getName returns it unchanged, with no default.
     */
    @SerializedName("name")
    protected String name;
    @SerializedName("bitrate")
    protected Integer bitrate;

    public Track()
    {

    }


    public int getPid()
    {
        // The boxed fields let a missing pid or bitrate stay null, while the getters report each
        // as 0.
        return pid != null ? pid : 0;
    }

    public void setPid(int pid)
    {
        this.pid = pid;
    }

    @Nullable
    public String getName()
    {
        return name;
    }

    public void setName(@Nullable String name)
    {
        this.name = name;
    }

    public int getBitrate()
    {
        return bitrate != null ? bitrate : 0;
    }

    public void setBitrate(int bitrate)
    {
        this.bitrate = bitrate;
    }
}
