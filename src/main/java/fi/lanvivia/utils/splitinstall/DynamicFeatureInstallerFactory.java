/*
 * Builds a new DynamicFeatureInstaller on every get(), using the Context that the injected
 * provider returns at that moment; create is a static shortcut for the constructor.
 */
package fi.lanvivia.utils.splitinstall;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DynamicFeatureInstallerFactory implements Factory<DynamicFeatureInstaller> {
    private final Provider<Context> contextProvider;

    public DynamicFeatureInstallerFactory(Provider<Context> contextProvider) {
        this.contextProvider =contextProvider;
    }

    public static DynamicFeatureInstallerFactory create(Provider<Context> context) {
        return new DynamicFeatureInstallerFactory(context);
    }

    @Override
    public DynamicFeatureInstaller get() {
        return new DynamicFeatureInstaller(contextProvider.get());
    }
}
