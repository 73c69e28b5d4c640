/*
 * Turns a location into an SPNSGeotags object: getGeotags builds a GeoTagRequest from the context,
 * its GeoPreferences and the location, runs it synchronously, and maps the returned string map
 * through createGeotagInformation, which calls addItemInfo once per known key. Configuration or
 * communication failures, like a null or empty map, yield null rather than an exception.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import java.util.Map;

/**
 * Geotag provider that resolves the geotags of a location through a {@link GeoTagRequest}.
 *
 * @see SPNSGeotagProvider
 */
public class SPNSFenravoServicesGeotagProvider implements SPNSGeotagProvider
{
	
	// -------------------------------------------------------------------------
	// Methods
	// -------------------------------------------------------------------------
	
	private void addItemInfo(Map<String, String> geoTagMap, SPNSGeotags geotag, String type, String mapKey) {
		if (TextUtils.isEmpty(mapKey)) {
			return;
		}

		if (geoTagMap.containsKey(mapKey)) {
			String value = geoTagMap.get(mapKey);
			// A key that is present but has an empty value leaves that field unset.
			if (TextUtils.isEmpty(value)) {
				return;
			}

			// Unmatched type codes fall through silently, so a new mapping needs both a case here
			// and a call in createGeotagInformation.
			switch (type) {
				case "cc":
					geotag.setCountryCode(value);
					break;
				case "zip":
					geotag.setPostalCode(value);
					break;
				case "adm1":
					geotag.setAdministrativeArea(value);
					break;
				case "adm2":
					geotag.setSubAdministrativeArea(value);
					break;
				case "loc1":
					geotag.setLocality(value);
					break;
				case "loc2":
					geotag.setSubLocality(value);
					break;
			}
		}
	}

	private SPNSGeotags createGeotagInformation(Map<String, String> geoTagMap) {
		if (geoTagMap == null || geoTagMap.isEmpty()) {
			return null;
		}

		SPNSGeotags geotags = new SPNSGeotags();

		addItemInfo(geoTagMap, geotags, "cc", "country_code");
		addItemInfo(geoTagMap, geotags, "zip", "postal_code");
		// The map's "country" key fills the administrative area, not the country code, and
		// "province" fills the sub-administrative area.
		addItemInfo(geoTagMap, geotags, "adm1", "country");
		addItemInfo(geoTagMap, geotags, "adm2", "province");
		addItemInfo(geoTagMap, geotags, "loc1", "municipality");
		addItemInfo(geoTagMap, geotags, "loc2", "locality");

		return geotags;
	}
	
	@Override
	public SPNSGeotags getGeotags(final Context context, Location location)
	{
		try
		{
			final GeoTagRequest request = new GeoTagRequest(
							context,
							GeoPreferences.getInstance(context),
							location
			);

			Map<String, String> geotags = request.call();
			return createGeotagInformation(geotags);
		}
		catch (SPNSConfigurationException e) { /* no geotags available */ }
		catch (SPNSCommunicationException e) { /* no geotags available */ }
		
		return null;
	}

}
