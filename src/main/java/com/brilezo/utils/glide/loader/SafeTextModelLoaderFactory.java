/*
 * A Glide ModelLoaderFactory whose build method creates a new SafeTextModelLoader each time. That
 * loader accepts String models containing ".safe.txt" and fetches them through Base64DataFetcher.
 */
package com.brilezo.utils.glide.loader;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.nio.ByteBuffer;

public class SafeTextModelLoaderFactory implements ModelLoaderFactory<String, ByteBuffer> {

    /**
     * 构建 LoaderModel
     * @param factory a non {@code null} MultiModelLoaderFactory
     * @return Build
     */
    @Override
    public ModelLoader<String, ByteBuffer> build(MultiModelLoaderFactory factory) {
        return new SafeTextModelLoader();
    }

    /**
     * The factory holds no state, so there is nothing to release.
     */
    @Override
    public void teardown() {
        // no-op
    }
}
