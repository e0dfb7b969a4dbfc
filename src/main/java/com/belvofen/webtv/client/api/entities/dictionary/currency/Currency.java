/*
 * Holds a currency's display data read from JSON by Gson: its title, codes and symbol, and how
 * fractions and thousands are formatted. No getter here substitutes a fallback, so every reference
 * field comes back exactly as stored, null included. The class extends BaseIdentifiable but keeps
 * its own id field and overrides getId and setId to read and write that field.
 */
package com.belvofen.webtv.client.api.entities.dictionary.currency;

import com.belvofen.webtv.client.api.entities.common.BaseIdentifiable;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public class Currency extends BaseIdentifiable<String> {

    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("code")
    private String code;

    /**
     * Boxed, like fractionDigits and fractionValue, so a missing key stays null and callers must
     * check for null before unboxing.
     */
    @SerializedName("number")
    private Integer number;

    @SerializedName("symbol")
    private String symbol;

    /**
     * The only primitive field: a missing key reads as 0 and cannot be told apart from an explicit
     * 0.
     */
    @SerializedName("symbolPosition")
    private int symbolPosition;

    @SerializedName("fractionName")
    private String fractionName;

    @SerializedName("fractionSymbol")
    private String fractionSymbol;

    @SerializedName("fractionDigits")
    private Integer fractionDigits;

    /**
     * A Double, so unboxing a missing value in arithmetic throws a NullPointerException; check for
     * null first.
     */
    @SerializedName("fractionValue")
    private Double fractionValue;

    @SerializedName("fractionSeparator")
    private String fractionSeparator;

    @SerializedName("thousandSeparator")
    private String thousandSeparator;


    @Nullable
    @Override
    public String getId() {
        // Returns the stored id unchanged, so an id never read from JSON or set by a caller is
        // null here.
        return id;
    }

    @Override
    public void setId(@Nullable String id) {
        this.id = id;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    @Nullable
    public String getCode() {
        return code;
    }

    public void setCode(@Nullable String code) {
        this.code = code;
    }

    @Nullable
    public Integer getNumber() {
        return number;
    }

    public void setNumber(@Nullable Integer number) {
        this.number = number;
    }

    @Nullable
    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(@Nullable String symbol) {
        this.symbol = symbol;
    }

    /**
     * No null case exists here because the field is a primitive int, which starts at 0.
     */
    public int getSymbolPosition() {
        return symbolPosition;
    }

    public void setSymbolPosition(int symbolPosition) {
        this.symbolPosition = symbolPosition;
    }

    @Nullable
    public String getFractionName() {
        return fractionName;
    }

    public void setFractionName(@Nullable String fractionName) {
        this.fractionName = fractionName;
    }

    @Nullable
    public String getFractionSymbol() {
        return fractionSymbol;
    }

    public void setFractionSymbol(@Nullable String fractionSymbol) {
        this.fractionSymbol = fractionSymbol;
    }

    @Nullable
    public Integer getFractionDigits() {
        // May be null when the JSON lacks "fractionDigits"; callers that format amounts must pick
        // their own default.
        return fractionDigits;
    }

    public void setFractionDigits(@Nullable Integer fractionDigits) {
        this.fractionDigits = fractionDigits;
    }

    @Nullable
    public Double getFractionValue() {
        return fractionValue;
    }

    public void setFractionValue(@Nullable Double fractionValue) {
        this.fractionValue = fractionValue;
    }

    @Nullable
    public String getFractionSeparator() {
        return fractionSeparator;
    }

    public void setFractionSeparator(@Nullable String fractionSeparator) {
        this.fractionSeparator = fractionSeparator;
    }

    @Nullable
    public String getThousandSeparator() {
        return thousandSeparator;
    }

    public void setThousandSeparator(@Nullable String thousandSeparator) {
        this.thousandSeparator = thousandSeparator;
    }
}
