/*
 * Describes a video title read from JSON: text fields, numeric facts, ratings, people, pictures
 * and media clips. The identifier comes from the JSON key "_id". Numeric fields are stored as
 * wrapper objects so an absent value stays null, and their getters turn null into 0. Collection
 * getters turn null into a new empty collection. Equality and hashing both go through getId(), so
 * the two stay consistent.
 */
package com.belvofen.webtv.client.api.entities.contentitem.videotitle;

import com.belvofen.webtv.client.api.entities.common.Picture;
import com.belvofen.webtv.client.api.entities.contentitem.ContentItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VideoTitle extends ContentItem {

    @SerializedName("_id")
    private String id;
    private TitleType titleType;
    private String plot;
    private String plotSimple;
    /**
     * Wrapper types let a missing JSON value stay null. The getters report null as 0, so an unset
     * season and season 0 read the same.
     */
    private Integer season;
    private Integer episode;
    private String synopsis;
    private Integer runtime;
    private Integer year;
    private Double rating;
    private MpaaRating mpaaRating;
    private VideoTitleStatus status;
    private Set<String> filmingLocations;
    private Set<String> studios;
    private Set<String> producers;
    private Set<String> directors;
    private Set<Cast> cast;
    private Set<Picture> posters;
    private Set<Picture> backgrounds;
    private List<Picture> screenshots;
    private Set<MediaClip> sources;
    private Set<MediaClip> trailers;

    @NotNull
    @Override
    public String getId() {
        // An unset id reads as an empty string, which equals() and hashCode() rely on so they need
        // no null checks.
        return id != null ? id : "";
    }

    @Override
    public void setId(@NotNull String id) {
        this.id = id;
    }

    @Nullable
    public TitleType getTitleType() {
        return titleType;
    }

    public void setTitleType(@Nullable TitleType titleType) {
        this.titleType = titleType;
    }

    @Nullable
    public String getPlot() {
        return plot;
    }

    public void setPlot(@Nullable String plot) {
        this.plot = plot;
    }

    @Nullable
    public String getPlotSimple() {
        return plotSimple;
    }

    public void setPlotSimple(@Nullable String plotSimple) {
        this.plotSimple = plotSimple;
    }

    public int getSeason() {
        return season != null ? season : 0;
    }

    /**
     * Boxes the int, so after any setter call the field is non-null and the 0 fallback in the
     * getter no longer applies.
     */
    public void setSeason(int season) {
        this.season = season;
    }

    public int getEpisode() {
        return episode != null ? episode : 0;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    @Nullable
    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(@Nullable String synopsis) {
        this.synopsis = synopsis;
    }

    public int getRuntime() {
        return runtime != null ? runtime : 0;
    }

    public void setRuntime(int runtime) {
        this.runtime = runtime;
    }

    public int getYear() {
        return year != null ? year : 0;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public double getRating() {
        // Null maps to 0.0, so through this getter a title with no rating cannot be told apart
        // from one rated 0.
        return rating != null ? rating : 0;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    @Nullable
    public MpaaRating getMpaaRating() {
        return mpaaRating;
    }

    public void setMpaaRating(@Nullable MpaaRating mpaaRating) {
        this.mpaaRating = mpaaRating;
    }

    @Nullable
    public VideoTitleStatus getStatus() {
        return status;
    }

    public void setStatus(@Nullable VideoTitleStatus status) {
        this.status = status;
    }

    @NotNull
    public Set<String> getFilmingLocations() {
        // The empty set built here is not stored in the field, so adding to it leaves the title
        // unchanged; call setFilmingLocations to keep entries. The same holds for every collection
        // getter below.
        return filmingLocations != null ? filmingLocations : new LinkedHashSet<>();
    }

    public void setFilmingLocations(@NotNull Set<String> filmingLocations) {
        this.filmingLocations = filmingLocations;
    }

    @NotNull
    public Set<String> getStudios() {
        return studios != null ? studios : new LinkedHashSet<>();
    }

    public void setStudios(@NotNull Set<String> studios) {
        this.studios = studios;
    }

    @NotNull
    public Set<String> getProducers() {
        return producers != null ? producers : new LinkedHashSet<>();
    }

    public void setProducers(@NotNull Set<String> producers) {
        this.producers = producers;
    }

    @NotNull
    public Set<String> getDirectors() {
        return directors != null ? directors : new LinkedHashSet<>();
    }

    public void setDirectors(@NotNull Set<String> directors) {
        this.directors = directors;
    }

    @NotNull
    public Set<Cast> getCast() {
        // Set membership of Cast entries follows Cast.equals, so in a hash-based set, entries
        // sharing an id count as one element.
        return cast != null ? cast : new LinkedHashSet<>();
    }

    public void setCast(@NotNull Set<Cast> cast) {
        this.cast = cast;
    }

    @NotNull
    public Set<Picture> getPosters() {
        return posters != null ? posters : new LinkedHashSet<>();
    }

    public void setPosters(@NotNull Set<Picture> posters) {
        this.posters = posters;
    }

    @NotNull
    public Set<Picture> getBackgrounds() {
        return backgrounds != null ? backgrounds : new LinkedHashSet<>();
    }

    public void setBackgrounds(@NotNull Set<Picture> backgrounds) {
        this.backgrounds = backgrounds;
    }

    @NotNull
    public List<Picture> getScreenshots() {
        // Screenshots are a list, unlike the other picture groups, so order and duplicates are
        // kept.
        return screenshots != null ? screenshots : new ArrayList<>();
    }

    public void setScreenshots(@NotNull List<Picture> screenshots) {
        this.screenshots = screenshots;
    }

    @NotNull
    public Set<MediaClip> getSources() {
        return sources != null ? sources : new LinkedHashSet<>();
    }

    public void setSources(@NotNull Set<MediaClip> sources) {
        this.sources = sources;
    }

    @NotNull
    public Set<MediaClip> getTrailers() {
        return trailers != null ? trailers : new LinkedHashSet<>();
    }

    public void setTrailers(@NotNull Set<MediaClip> trailers) {
        this.trailers = trailers;
    }

    @Override
    public boolean equals(Object o) {
        // Uses instanceof, so a subclass instance with the same id also counts as equal. Titles
        // with no id compare equal to each other through the empty-string default.
        return o instanceof VideoTitle && ((VideoTitle) o).getId().equals(getId());
    }

    @Override
    public int hashCode() {
        // Hashes the same value that equals() compares, so equal titles always share a hash code.
        return getId().hashCode();
    }
}
