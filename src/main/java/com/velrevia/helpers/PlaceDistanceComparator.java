package com.velrevia.helpers;

import com.velrevia.datasource.PlaceDto;

import java.util.Comparator;

/**
 * Orders venues nearest first by their distance from the device.
 */
public class PlaceDistanceComparator implements Comparator<PlaceDto> {
	@Override
	public int compare(PlaceDto lhs, PlaceDto rhs) {
		return Double.compare(lhs.getDistance(), rhs.getDistance());
	}
}
