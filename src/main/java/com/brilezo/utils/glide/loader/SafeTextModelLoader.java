package com.brilezo.utils.glide.loader;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.nio.ByteBuffer;

/**
 * Glide loader for String models that contain ".safe.txt". The bytes come from Base64DataFetcher.
 */
public final class SafeTextModelLoader implements
        ModelLoader<String, ByteBuffer> {

    @Override
    public LoadData<ByteBuffer> buildLoadData(String model,
                                              int width, int height,
                                              Options options) {
        // The cache key is the model string alone, so width, height and options never produce
        // separate cache entries.
        return createLoadData(model, width, height, options);
    }

    @Override
    public boolean handles(String model) {
        return matchesSafeTxt(model);
    }

    /**
     * 创建 LoadData
     * @param model 图片地址
     * @param width Glide 配置
     * @param height Glide 配置
     * @param options Glide 配置
     * @return 加载数据
     */
    public LoadData<ByteBuffer> createLoadData(String model,
                                               int width, int height,
                                               Options options){
        // size param not used
        return new LoadData<>(new ObjectKey(model), new Base64DataFetcher(model));
    }

    /**
     * 判断 model
     * @param model 图片地址
     * @return if true ,continue
     */
    public boolean matchesSafeTxt (String model){
        // The match is anywhere in the string, including a query part. A null model throws
        // NullPointerException.
        return model.contains(".safe.txt");
    }
}
