// Stand-in for AMap's search services (com.amap.api.services, whose servers can't be had here): one
// way to go on a drive route, as its steps.
package com.amap.api.services.route;

import java.util.List;

public class DrivePath {
	private final List<DriveStep> steps;

	DrivePath(List<DriveStep> steps) {
		this.steps = steps;
	}

	public List<DriveStep> getSteps() {
		return steps;
	}
}
