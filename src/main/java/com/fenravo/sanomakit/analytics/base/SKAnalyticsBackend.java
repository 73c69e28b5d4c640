package com.fenravo.sanomakit.analytics.base;

import android.content.Context;

import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsBackendEvent;
import com.fenravo.sanomakit.analytics.base.event.SKAnalyticsEvent;
import com.fenravo.sanomakit.analytics.base.transformer.SKAnalyticsEventTransformer;

import java.util.Map;

/**
 * Base class of an analytics backend to register on the {@link SKAnalyticsEngine}
 * Engine to follow this frameworks event/backend concept.
 * <p>
 */
public abstract class SKAnalyticsBackend<C extends SKAnalyticsBackendConfiguration, E extends SKAnalyticsBackendEvent> {

    /**
     * {@link SKAnalyticsEvent} <-> {@link SKAnalyticsBackendEvent} transformers
     * to process given {@link SKAnalyticsEvent} and save related
     * {@link SKAnalyticsBackendEvent} information to queue for the dispatch.
     */
    public abstract Map<Class<? extends SKAnalyticsEvent>, SKAnalyticsEventTransformer<? extends SKAnalyticsEvent, E>> getEventTransformers();

    /**
     * Return {@link SKAnalyticsEventTransformer} for given {@link SKAnalyticsEvent} class.
     *
     * @param eventClazz The related class to find transformer.
     * @return Interface to transform given event or {@code null} if there are no
     *         registered transformers for given event class.
     */
    public abstract SKAnalyticsEventTransformer<? extends SKAnalyticsEvent, E> getEventTransformerForEvent(
        Class<? extends SKAnalyticsEvent> eventClazz);

    /**
     * Set new {@link SKAnalyticsEventTransformer} for given {@link SKAnalyticsEvent}.
     * This feature allows to change the default behaviour of the transformation
     * for event data based on the client needs. Used by implementing classes.
     *
     * @param event       {@link SKAnalyticsEvent} related to the new transformer.
     * @param transformer {@link SKAnalyticsEventTransformer} to replace old one.
     * @return {@code true} if transformer registered successfully. {@code false} otherwise.
     */
    public abstract boolean replaceEventTransformer(Class<? extends SKAnalyticsEvent> event,
        SKAnalyticsEventTransformer<? extends SKAnalyticsEvent, E> transformer);

    /**
     * Handle event.
     *
     * @param event {@link SKAnalyticsEvent} to handle with
     *              {@link #handleEvent(SKAnalyticsEvent)}.
     */
    public abstract void handleEvent(SKAnalyticsEvent event);

    /**
     * Dispatch analytics backend.
     */
    public abstract void dispatch();

    /**
     * Initialize analytics backend.
     */
    public abstract void initialize(Context context);

    /**
     * Initialize analytics backend with given configuration.
     * @param configuration Backend implementation specific parameter object.
     */
    public abstract void initialize(Context context, C configuration);

    /**
     * Destroy analytics backend.
     */
    public abstract void destroy();

    /**
     * Identifies the backend kind. equals and hashCode depend on it alone, so two backends that
     * return the same value count as equal.
     */
    public abstract int getBackendType();

    /**
     * Render given object equal if the backend types are the same. So the
     * implementation has to write special {@code equals} -method if two instances
     * of same backend have to be treated different.
     *
     * @param obj Object to compare.
     * @return True if backend types are the same.
     */
    @Override
    public boolean equals(Object obj) {
        // Any subclass with the same backend type matches, even one of a different class. A null
        // argument fails instanceof and returns false.
        if (obj instanceof SKAnalyticsBackend) {
            SKAnalyticsBackend backend = (SKAnalyticsBackend) obj;
            return backend.getBackendType() == this.getBackendType();
        }
        return false;
    }

    /**
     * Standard hash-code implementation for all the backends derived from
     * {@link SKAnalyticsBackend} class. The hash-code is defined to relate
     * with the backend type.
     *
     * @return Backend specific standard hash-code. Same for all the instances
     *         of same type.
     */
    @Override
    public int hashCode() {
        // Built only from getBackendType, so it agrees with equals. Example: type 3 gives 31 * 17
        // + 3 = 530.
        int code = 17;

        code = 31 * code + this.getBackendType();

        return code;
    }

    /*
     * Common analytics backend related constants.
     */
    public static final String CONSENT_TIME_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSSZ";
}
