/*
 * Carries one venue from the data layer to the screens. Position stays as text, distance is set
 * separately, and prizes holds the venue's prize lines. PlaceDistanceComparator sorts lists of
 * these on distance alone.
 */
package com.velrevia.datasource;

import java.util.List;

/**
 * Plain data holder for a venue. lat and lon are kept as text; distance is in kilometres from
 * the device's position, or -1 when that is unknown.
 */
public class PlaceDto {
	private String id;
	private String title;
	private String phone;
	private String address;
	private String avatar;
	/**
	 * LocationHelper.calculateDistance takes doubles, so lat and lon must be parsed before a
	 * distance can be measured from them.
	 */
	private String lat;
	private String lon;
	/**
	 * PlaceDistanceComparator sorts ascending on this value, so a venue left at -1 (position
	 * unknown) comes before every measured one: -1, then 0.35, then 1.3.
	 */
	private double distance;
	private List<String> prizes;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public List<String> getPrizes() {
		return prizes;
	}

	public void setPrizes(List<String> prizes) {
		this.prizes = prizes;
	}
}
