/*
 * Holds one country record read from JSON by Gson: names, letter and numeric codes, region,
 * calling codes, currencies, languages, borders and images. The identifier comes from the key
 * "_id". The getters for the id, the common name, the area and every set never return null and
 * substitute "", 0 or a fresh empty set. The other string getters pass null through. Equality and
 * hashing use only the identifier, so records with the same id are interchangeable in sets and
 * maps.
 */
package com.belvofen.webtv.client.api.entities.dictionary.country;

import com.belvofen.webtv.client.api.entities.common.Identifiable;
import com.belvofen.webtv.client.api.entities.common.Picture;
import com.belvofen.webtv.client.api.entities.utils.Objects;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class Country implements Identifiable<String>, Serializable {

    /**
     * A fixed serialVersionUID keeps Country objects serialized earlier readable as long as the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = 7545948622140520975L;

    @SerializedName("name")
    private String name;

    /**
     * Gson fills this from the JSON key "_id".
     */
    @SerializedName("_id")
    private String id;
    private String cca2;
    private String cca3;
    private String ccn3;
    private String cioc;
    private Set<String> borders;
    private String region;
    @SerializedName("commonName")
    private String commonName;
    /**
     * Boxed so that an absent JSON area stays null; getArea turns that null into 0.
     */
    private Integer area;
    private Set<String> callingCode;
    private String capital;
    private Set<String> currency;
    private String demonym;
    private Set<Picture> images;
    private Set<String> languages;
    private String nativeName;
    private String subregion;
    private Set<String> tld;
    /**
     * A plain int with no fallback logic: when the JSON omits it, it reads 0.
     */
    private int order;


    /**
     * Sets only the common name; the id and every other field stay null, so getId on such an
     * instance returns "".
     */
    public Country(@NotNull String commonName) {
        this.commonName = commonName;
    }

    /**
     * Gson calls this no-argument constructor when one exists, so keys missing from the JSON leave
     * their fields at null or 0.
     */
    public Country() { }


    @Override
    @NotNull
    public String getId() {
        // A missing id becomes "", so callers never need a null check; equals still compares the
        // raw field.
        return id != null ? id : "";
    }

    @Override
    public void setId(@NotNull String id) {
        this.id = id;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    @NotNull
    public String getCommonName() {
        return commonName != null ? commonName : "";
    }

    public void setCommonName(@NotNull String commonName) {
        this.commonName = commonName;
    }

    @Nullable
    public String getNativeName() {
        return nativeName;
    }

    public void setNativeName(@Nullable String nativeName) {
        this.nativeName = nativeName;
    }

    @Nullable
    public String getCca2() {
        return cca2;
    }

    public void setCca2(@Nullable String cca2) {
        this.cca2 = cca2;
    }

    @Nullable
    public String getCca3() {
        return cca3;
    }

    public void setCca3(@Nullable String cca3) {
        this.cca3 = cca3;
    }

    @Nullable
    public String getCcn3() {
        return ccn3;
    }

    public void setCcn3(@Nullable String ccn3) {
        this.ccn3 = ccn3;
    }

    @Nullable
    public String getCioc() {
        return cioc;
    }

    public void setCioc(@Nullable String cioc) {
        this.cioc = cioc;
    }

    @Nullable
    public String getSubregion() {
        return subregion;
    }

    public void setSubregion(@Nullable String subregion) {
        this.subregion = subregion;
    }

    @Nullable
    public String getRegion() {
        return region;
    }

    public void setRegion(@Nullable String region) {
        this.region = region;
    }

    @Nullable
    public String getCapital() {
        return capital;
    }

    public void setCapital(@Nullable String capital) {
        this.capital = capital;
    }

    @Nullable
    public String getDemonym() {
        return demonym;
    }

    public void setDemonym(@Nullable String demonym) {
        this.demonym = demonym;
    }

    public int getArea() {
        // Null unboxes to 0 here, so a missing area and a real area of 0 look the same through
        // this getter.
        return area != null ? area : 0;
    }

    public void setArea(int area) {
        // Autoboxes the int, so once this is called the field is never null again.
        this.area = area;
    }

    @NotNull
    public Set<String> getTld() {
        // A new empty set on each call while the field is null; adding to it does not change the
        // country until setTld stores a set. The other set getters below behave the same way.
        return tld != null ? tld : new LinkedHashSet<>();
    }

    public void setTld(@NotNull Set<String> tld) {
        this.tld = tld;
    }

    @NotNull
    public Set<String> getCurrency() {
        return currency != null ? currency : new LinkedHashSet<>();
    }

    public void setCurrency(@NotNull Set<String> currency) {
        this.currency = currency;
    }

    @NotNull
    public Set<String> getCallingCode() {
        return callingCode != null ? callingCode : new LinkedHashSet<>();
    }

    public void setCallingCode(@NotNull Set<String> callingCode) {
        this.callingCode = callingCode;
    }

    @NotNull
    public Set<String> getLanguages() {
        return languages != null ? languages : new LinkedHashSet<>();
    }

    public void setLanguages(@NotNull Set<String> languages) {
        this.languages = languages;
    }

    @NotNull
    public Set<String> getBorders() {
        return borders != null ? borders : new LinkedHashSet<>();
    }

    public void setBorders(@NotNull Set<String> borders) {
        this.borders = borders;
    }

    @NotNull
    public Set<Picture> getImages() {
        return images != null ? images : new LinkedHashSet<>();
    }

    public void setImages(@NotNull Set<Picture> images) {
        this.images = images;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null || getClass() != other.getClass())
            return false;
        Country country = (Country) other;
        // Reads the raw id field, not getId(), so the "" fallback takes no part; countries with
        // different names but the same id are equal.
        return Objects.equals(this.id, country.id);
    }

    @Override
    public int hashCode() {
        // Hashes only the id, matching equals, so equal countries land in the same hash bucket.
        return Objects.hashCode(this.id);
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
