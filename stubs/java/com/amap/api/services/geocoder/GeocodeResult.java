// Stand-in for AMap's search services (com.amap.api.services, whose servers can't be had here): the
// answer to an address-to-point search, which the app never asks; it names it only in its listener.
package com.amap.api.services.geocoder;

/**
 * Empty here, whereas AMap's lists the found addresses.
 */
public class GeocodeResult {
}
