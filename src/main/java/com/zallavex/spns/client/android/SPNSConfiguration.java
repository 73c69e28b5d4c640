package com.zallavex.spns.client.android;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * This class is a representation of SPNS configuration parameters used for configuring the SPNS SDK.
 * It is typically loaded from assets (a conventional location for storing files) of a host
 * application.
 */
public class SPNSConfiguration implements Serializable {

    /**
     * The serialized form includes the sender, the secret and the debug flag, so renaming or
     * retyping these fields changes what stored instances can be read back into.
     */
    private static final long serialVersionUID = -5521236030365168785L;

    private String gcmSender;
    private String spnsSecret;
    private boolean debug;

    /**
     * Builds a configuration from loaded properties. An empty value counts as missing, the same as
     * an absent key. The debug flag is true only for the text "true" in any letter case; an absent
     * key or any other text gives false.
     */
    private static SPNSConfiguration fromProperties(Properties props)
            throws SPNSConfigurationException {
        SPNSConfiguration conf = new SPNSConfiguration();

        conf.setGcmSender(props.getProperty("gcmSender", null));
        conf.setSpnsSecret(props.getProperty("spnsSecret", null));
        conf.setDebug(Boolean.parseBoolean(props.getProperty("debug")));

        if(TextUtils.isEmpty(conf.getGcmSender()) || TextUtils.isEmpty(conf.getSpnsSecret())) {
            throw new SPNSConfigurationException("Property file does not contain the GCM Sender ID or the SPNS Secret!");
        }

        return conf;
    }

    /**
     * Loads the configuration from assets of the App.
     * @param context Context
     * @param filename Name of the file in assets
     * @return Instance of the SPNSConfiguration
     * @throws SPNSConfigurationException in case of any exception related to loading the assets
     */
    public static SPNSConfiguration loadFromAssets(Context context, String filename)
            throws SPNSConfigurationException {
        // Every failure is rethrown as one exception naming the file, with the original failure as
        // its cause. This includes a missing asset, a malformed file and the missing-value
        // exception from fromProperties.
        try {
            try (InputStream is = context.getAssets().open(filename)) {
                Properties props = new Properties();
                props.load(is);

                return fromProperties(props);
            }
        } catch (Exception e) {
            throw new SPNSConfigurationException(String.format("The configuration file %s is missing or invalid", filename), e);
        }
    }

    public String getGcmSender() {
        return gcmSender;
    }

    public String getSpnsSecret() {
        return spnsSecret;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * The same flag as {@link #isDebug()}, read as the {@code debug} property from Kotlin.
     */
    public boolean getDebug() {
        return debug;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof SPNSConfiguration)) {
            return false;
        }

        // An instance without both a sender and a secret matches no other instance.
        if(TextUtils.isEmpty(this.gcmSender) || TextUtils.isEmpty(this.spnsSecret)){
            return false;
        }

        return this.gcmSender.equals(((SPNSConfiguration) obj).getGcmSender()) &&
                this.spnsSecret.equals(((SPNSConfiguration) obj).getSpnsSecret()) &&
                this.debug == ((SPNSConfiguration)obj).isDebug();
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setGcmSender(String gcmSender) {
        this.gcmSender = gcmSender;
    }

    public void setSpnsSecret(String spnsSecret) {
        this.spnsSecret = spnsSecret;
    }

    @Override
    public int hashCode() {
        // Instances without both values fall back to identity hashing, which keeps them consistent
        // with equals never matching them.
        if(TextUtils.isEmpty(this.gcmSender) || TextUtils.isEmpty(this.spnsSecret)){
            return super.hashCode();
        }

        int result = 17;
        result = 31 * result + this.gcmSender.hashCode();
        result = 31 * result + this.spnsSecret.hashCode();
        result = 31 * result + Boolean.valueOf(this.debug).hashCode();

        return result;
    }
}
