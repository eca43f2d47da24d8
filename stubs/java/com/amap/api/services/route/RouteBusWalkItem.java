// Stand-in for AMap's search services (com.amap.api.services, whose servers can't be had here): the
// walk of a bus route's step, as walk steps.
package com.amap.api.services.route;

import java.util.List;

public class RouteBusWalkItem {
	private final List<WalkStep> steps;

	RouteBusWalkItem(List<WalkStep> steps) {
		this.steps = steps;
	}

	public List<WalkStep> getSteps() {
		return steps;
	}
}
