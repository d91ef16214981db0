/*
 * Glide set-up for the app: it registers a loader that turns String models into ByteBuffers
 * through SafeTextModelLoaderFactory.
 */
package com.brilezo.utils.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.brilezo.utils.glide.loader.SafeTextModelLoaderFactory;

import java.nio.ByteBuffer;

/**
 * The app's Glide module. Glide reaches it through com.bumptech.glide.GeneratedAppGlideModuleImpl,
 * which also hands Glide the factory of GlideRequestManager.
 */
@GlideModule
public final class GlideAppModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Ahead of the default String loaders, so ".safe.txt" urls are read as Base64 text.
        registry.prepend(String.class, ByteBuffer.class, new SafeTextModelLoaderFactory());
    }
}
