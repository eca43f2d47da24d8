// Stand-in for AMap's search services (com.amap.api.services, whose servers can't be had here): one
// way to go on a walk route, as its steps.
package com.amap.api.services.route;

import java.util.List;

public class WalkPath {
	private final List<WalkStep> steps;

	WalkPath(List<WalkStep> steps) {
		this.steps = steps;
	}

	public List<WalkStep> getSteps() {
		return steps;
	}
}
