package com.zallavex.spns.client.android;

import java.util.List;

/**
 * Values used while registering with cloud messaging.
 */
final class RegistrationConstants {

    /**
     * Tokens that are not valid registration ids; the same list the preference migration drops.
     */
    static final List<String> EXCLUDED_SOURCES = TimeConstants.EXCLUDED_SOURCES;

    private RegistrationConstants() {
    }
}
