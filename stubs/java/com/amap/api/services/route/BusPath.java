// Stand-in for AMap's search services (com.amap.api.services, whose servers can't be had here): one
// way to go by bus, as its steps.
package com.amap.api.services.route;

import java.util.List;

public class BusPath {
	private final List<BusStep> steps;

	BusPath(List<BusStep> steps) {
		this.steps = steps;
	}

	public List<BusStep> getSteps() {
		return steps;
	}
}
