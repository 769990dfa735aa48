/*
 * Holds a current position together with a distance, a duration, a second location and a second
 * duration, plus the times a duration was last retrieved and last failed to be retrieved. It has
 * no logic beyond accessors and toString. Every field is an object type, so a value that was never
 * set reads as null.
 */
package de.zalsarix.parknow.service;

import android.location.Location;

import java.util.Date;

public class CurrentLocation {
	
	private Location location;
	/**
	 * Boxed Long rather than long, so callers can tell "not known yet" (null) apart from a real
	 * zero.
	 */
	private Long distance;
	private Long duration;
	/**
	 * Nothing here clears durationFailureAt when durationRetrievedAt is set, or the other way
	 * round, so both can be non-null at once.
	 */
	private Date durationRetrievedAt;
	private Date durationFailureAt;
	private Location locationTo;
	private Long duration2;

	
	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	public Long getDistance() {
		return distance;
	}
	public void setDistance(Long distance) {
		this.distance = distance;
	}
	public Long getDuration() {
		return duration;
	}
	public void setDuration(Long duration) {
		this.duration = duration;
	}
	public Location getLocationTo() {
		return locationTo;
	}
	public void setLocationTo(Location locationTo) {
		this.locationTo = locationTo;
	}
	public Long getDuration2() {
		return duration2;
	}
	public void setDuration2(Long duration2) {
		this.duration2 = duration2;
	}
	public Date getDurationRetrievedAt() {
		return durationRetrievedAt;
	}
	public void setDurationRetrievedAt(Date durationRetrievedAt) {
		this.durationRetrievedAt = durationRetrievedAt;
	}
	public Date getDurationFailureAt() {
		return durationFailureAt;
	}
	public void setDurationFailureAt(Date durationFailureAt) {
		this.durationFailureAt = durationFailureAt;
	}
	@Override
	public String toString() {
		// Prints every field, with unset ones shown as "null".
		return "CurrentLocation [location=" + location + ", distance="
				+ distance + ", duration=" + duration
				+ ", durationRetrievedAt=" + durationRetrievedAt
				+ ", durationFailureAt=" + durationFailureAt + ", locationTo="
				+ locationTo + ", duration2=" + duration2 + "]";
	}
	

}
