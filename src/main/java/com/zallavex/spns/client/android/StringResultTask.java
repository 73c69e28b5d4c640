package com.zallavex.spns.client.android;

/**
 * Result holding a boolean value and a string value.
 */
class StringResultTask extends BooleanSetting {
    private String value;
    
    /**
     * The no-argument form leaves value null until setValue is called.
     */
    StringResultTask() {
        super();
    }
    
    void setValue(String value) {
        this.value = value;
    }
    
    String getValue() {
        return value;
    }
    
    /**
     * Pairs the boolean result held by BooleanSetting with a string.
     */
    StringResultTask(boolean result, String value) {
        super(result);
        this.value = value;
    }
}
