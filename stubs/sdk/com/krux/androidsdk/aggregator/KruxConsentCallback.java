// Stand-in for the Krux Android SDK's consent callback type (com.krux:androidsdk is not served); the app hands none in.
package com.krux.androidsdk.aggregator;

/**
 * Consent answers of the aggregator; no member of it is called here.
 */
public interface KruxConsentCallback {
}
