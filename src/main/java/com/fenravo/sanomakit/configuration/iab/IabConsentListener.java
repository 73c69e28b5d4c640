/*
 * Callbacks for changes to the IAB use flag and the consent string.
 */
package com.fenravo.sanomakit.configuration.iab;

public interface IabConsentListener {

    void onUseIabChanged(boolean useIab);
    void onConsentStringChanged(String consentString);
}
