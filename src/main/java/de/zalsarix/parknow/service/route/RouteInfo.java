package de.zalsarix.parknow.service.route;

/**
 * Length and travel time of a route: distance in metres, duration in seconds.
 */
public class RouteInfo {

	private Long distance;
	private Long duration;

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
}
