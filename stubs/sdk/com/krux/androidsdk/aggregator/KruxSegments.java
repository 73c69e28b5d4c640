// Stand-in for the Krux Android SDK's segments callback (com.krux:androidsdk is not served).
package com.krux.androidsdk.aggregator;

/**
 * Receives the user's audience segments as one comma-separated string.
 */
public interface KruxSegments {

    void getSegments(String segments);
}
