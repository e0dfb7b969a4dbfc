/*
 * One playable stream of a content item: its name, status, screen ratio, volume, the video, audio
 * and subtitle tracks it carries, its URLs and its source and distribution providers. Getters
 * replace unset values with defaults: the empty string, INACTIVE status, zero for the numbers and
 * a fresh empty set for each collection. The id and the source provider may be null. Identity
 * rests on the id alone, which lets Channel keep its streams in a set and find one by id through
 * getSource.
 */
package com.belvofen.webtv.client.api.entities.contentitem;

import com.belvofen.webtv.client.api.entities.common.Identifiable;
import com.belvofen.webtv.client.api.entities.common.ObjectId;
import com.belvofen.webtv.client.api.entities.contentitem.track.AudioTrack;
import com.belvofen.webtv.client.api.entities.contentitem.track.SubtitlesTrack;
import com.belvofen.webtv.client.api.entities.contentitem.track.VideoTrack;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MediaStream implements Identifiable<String>
{
    /**
     * Maps to the "_id" key and is nullable; it is the only field that equals and hashCode read.
     */
    @SerializedName("_id")
    private String id;

    @SerializedName("name")
    private String name;
    @SerializedName("status")
    private MediaStreamStatus status;
    /**
     * Boxed so a missing value stays null inside the object, while getScreenRatio still reports it
     * as 0.
     */
    @SerializedName("screenRatio")
    private Double screenRatio;
    @SerializedName("volume")
    private Double volume;

    /**
     * Each track type compares by name, so within one of these sets two tracks of the same kind
     * with the same name count as one entry.
     */
    private Set<VideoTrack> videoTracks;
    private Set<AudioTrack> audioTracks;
    private Set<SubtitlesTrack> subtitlesTracks;

    private Set<String> urls;
    private ObjectId sourceProvider;
    private Set<String> distributionProviders;

    public MediaStream()
    {

    }

    @Nullable
    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public void setId(@Nullable String id)
    {
        this.id = id;
    }

    @NotNull
    public String getName()
    {
        return name != null ? name : "";
    }

    public void setName(@NotNull String name)
    {
        this.name = name;
    }

    @NotNull
    public MediaStreamStatus getStatus()
    {
        // An unset status reads as INACTIVE, so callers of this getter cannot tell a stream with
        // no status from an inactive one.
        return status != null ? status : MediaStreamStatus.INACTIVE;
    }

    public void setStatus(@NotNull MediaStreamStatus status)
    {
        this.status = status;
    }

    public double getScreenRatio()
    {
        // Unboxes to 0 when unset; for example, a stream whose screenRatio was never given reports
        // 0.0.
        return screenRatio != null ? screenRatio : 0;
    }

    public void setScreenRatio(double screenRatio)
    {
        this.screenRatio = screenRatio;
    }

    public double getVolume()
    {
        return volume != null ? volume : 0;
    }

    public void setVolume(double volume)
    {
        this.volume = volume;
    }

    @NotNull
    public Set<VideoTrack> getVideoTracks()
    {
        // When unset, a fresh empty set comes back on each call and is not stored, so additions to
        // it are lost unless passed to setVideoTracks.
        return videoTracks != null ? videoTracks : new LinkedHashSet<>();
    }

    public void setVideoTracks(@NotNull Set<VideoTrack> videoTracks)
    {
        this.videoTracks = videoTracks;
    }

    @NotNull
    public Set<AudioTrack> getAudioTracks()
    {
        return audioTracks != null ? audioTracks : new LinkedHashSet<>();
    }

    public void setAudioTracks(@NotNull Set<AudioTrack> audioTracks)
    {
        this.audioTracks = audioTracks;
    }

    @NotNull
    public Set<SubtitlesTrack> getSubtitlesTracks()
    {
        return subtitlesTracks != null ? subtitlesTracks : new LinkedHashSet<>();
    }

    public void setSubtitlesTracks(@NotNull Set<SubtitlesTrack> subtitlesTracks)
    {
        this.subtitlesTracks = subtitlesTracks;
    }

    @Nullable
    public ObjectId getSourceProvider()
    {
        return sourceProvider;
    }

    public void setSourceProvider(@Nullable ObjectId sourceProvider)
    {
        this.sourceProvider = sourceProvider;
    }

    @NotNull
    public Set<String> getDistributionProviders()
    {
        return distributionProviders != null ? distributionProviders : new LinkedHashSet<>();
    }

    public void setDistributionProviders(@NotNull Set<String> distributionProviders)
    {
        this.distributionProviders = distributionProviders;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean result;

        if (this == obj)
        {
            result = true;
        }
        else if (obj != null)
        {
            if (getClass() == obj.getClass())
            {
                MediaStream that = (MediaStream) obj;
                // Two streams with null ids are equal, and a null id never equals a non-null one;
                // for example, ids "a" and "a" match, while "a" and null do not.
                if (id != null)
                {
                    result = id.equals(that.id);
                }
                else if (that.id != null)
                {
                    result = false;
                }
                else
                {
                    result = true;
                }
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
        // Returns 0 for a null id, which keeps it in line with equals treating all id-less streams
        // as equal.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString()
    {
        // Leaves out the id, tracks, URLs and providers, and prints unset fields as null rather
        // than as the getter defaults.
        return "MediaStream{" +
                "name='" + name + '\'' +
                ", status=" + status +
                ", screenRatio=" + screenRatio +
                ", volume=" + volume +
                '}';
    }

    @NotNull
    public Set<String> getUrls() {
        // As with the other collections, an unset field yields a new empty set that is not kept.
        return urls != null ? urls : new LinkedHashSet<>();
    }

    public void setUrls(@NotNull Set<String> urls) {
        this.urls = urls;
    }
}
