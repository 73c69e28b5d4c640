/*
 * Enumerates delivery statistics events, each carrying a lowercase wire name that toString returns
 * in place of the constant's own name.
 */
package com.zallavex.spns.client.android;

public enum SPNSDeliveryStatisticsEvent {

    RECEIVED("received"),
    OPENED("opened"),
    DISMISSED("dismissed"),
    ACTION_1("action_1"),
    ACTION_2("action_2"),
    ACTION_OTHER("action_other");

    private String name;

    SPNSDeliveryStatisticsEvent(String name){
        this.name = name;
    }

    protected String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        return getName();
    }
}
