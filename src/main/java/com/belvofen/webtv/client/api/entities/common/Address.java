/*
 * Holds a postal address whose getters return "" for unset parts, and builds a one-line form of it
 * for display. getFormattedAddress groups the street lines, zip with city, and country, and skips
 * any group that is empty.
 */
package com.belvofen.webtv.client.api.entities.common;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
@Named(name = "Address", showInActivity = false)
public class Address implements Serializable {
	private String city;
	private String state;
	private String zip;
	private String address;
	private String address2;
	private String country;

	public Address() {
	}

	@NotNull
	public String getAddress() {
		return (address != null) ? address : "";
	}

	public void setAddress(@NotNull String address) {
		this.address = address;
	}

	@NotNull
	public String getAddress2() {
		return (address2 != null) ? address2 : "";
	}

	public void setAddress2(@NotNull String address2) {
		this.address2 = address2;
	}

	@NotNull
	public String getCity() {
		return (city != null) ? city : "";
	}

	public void setCity(@NotNull String city) {
		this.city = city;
	}

	@NotNull
	public String getState() {
		return (state != null) ? state : "";
	}

	public void setState(@NotNull String state) {
		this.state = state;
	}

	@NotNull
	public String getZip() {
		return (zip != null) ? zip : "";
	}

	public void setZip(@NotNull String zip) {
		this.zip = zip;
	}

	@NotNull
	public String getCountry() {
		return (country != null) ? country : "";
	}

	public void setCountry(@NotNull String country) {
		this.country = country;
	}

	@NotNull
	public String getFormattedAddress() {
		// Trimming drops the separating newline when address2 is empty, so no blank street line is
		// produced.
		final String address = (getAddress() + "\n" + getAddress2()).trim();
		// State takes no part in the formatted address, and zip is placed before city.
		final String city = (getZip() + " " + getCity()).trim();
		final String country = getCountry();

		final StringBuilder sb = new StringBuilder(address);

		if (!city.isEmpty()) {
			sb.append("\n").append(city);
		}

		if (!country.isEmpty()) {
			sb.append("\n").append(country);
		}

		// Every newline, including the one between address and address2, becomes ", ". For
		// example, "1 Main St", zip "1000", city "Town" and country "BE" give "1 Main St, 1000
		// Town, BE". The trim removes the leading newline when the street part is empty.
		return sb.toString().trim().replace("\n", ", ");
	}

	@Override
	public String toString() {
		// Prints the raw fields, so unset ones show as null rather than "".
		return "Address{" +
				"address='" + address + '\'' +
				", address2='" + address2 + '\'' +
				", city='" + city + '\'' +
				", state='" + state + '\'' +
				", zip='" + zip + '\'' +
				'}';
	}
}
