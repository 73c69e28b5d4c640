/*
 * Provides the application Context to the generated component. get() delegates to provideContext,
 * which reads AppModule.getContext() and throws a NullPointerException with the given message if
 * that returns null.
 */
package fi.lanvivia;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModuleContextFactory implements Factory<Context> {
    private final AppModule module;

    public AppModuleContextFactory(AppModule module) {
        this.module = module;
    }

    public static AppModuleContextFactory create(AppModule module) {
        return new AppModuleContextFactory(module);
    }

    public static Context provideContext(AppModule instance) {
        return Preconditions.checkNotNull(instance.getContext(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Context get() {
        return provideContext(this.module);
    }
}
