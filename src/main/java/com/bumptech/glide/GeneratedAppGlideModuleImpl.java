/*
 * Hands every setup call Glide makes to one GlideAppModule instance, so whatever that module keeps
 * between applyOptions and registerComponents is shared. It also answers Glide's two remaining
 * questions itself: no module class is excluded, and every RequestManager Glide creates is built
 * by the factory returned here.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.brilezo.utils.glide.GlideAppModule;
import com.brilezo.utils.glide.loader.GlideRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * The class Glide 4.9.0 loads by this name at its first use, in the place of the one its
 * annotation processor would write for the app's @GlideModule: it runs GlideAppModule and makes
 * every RequestManager a GlideRequestManager.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * One instance serves all three delegating methods, so state the app module sets in
     * applyOptions is still there when registerComponents runs.
     */
    private final GlideAppModule appGlideModule = new GlideAppModule();

    public GeneratedAppGlideModuleImpl() {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // The app module decides. When it returns true, Glide also reads modules declared in the
        // manifest.
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no module found by manifest parsing is skipped.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Each call returns a new factory. Its build passes all four arguments through unchanged,
        // so a GlideRequestManager gets the same lifecycle and tree node a plain RequestManager
        // would.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                return new GlideRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
