/*
 * Extends Glide's RequestManager so that the builders and managers it hands back are typed as
 * GlideRequestBuilder or GlideRequestManager. Base overrides whose return types can't be narrowed
 * forward to same-purpose methods with the narrower type, and those methods call the base method
 * and downcast its result. The builder downcasts rely on the base methods creating their builders
 * through as(), which this class answers with a GlideRequestBuilder. The option and listener
 * downcasts rely on the base methods returning this manager. Default options are kept as
 * GlideRequestOptions, because setRequestOptions wraps any other kind before storing it.
 */
package com.brilezo.utils.glide.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequestManager extends RequestManager {
    public GlideRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // 基类方法转到返回 GlideRequestBuilder / GlideRequestManager 的方法
    @Override
    public RequestManager addDefaultRequestListener(RequestListener<Object> requestListener) {
        // addListener calls super.addDefaultRequestListener, not this override, so the forwarding
        // does not loop back here; each forwarding override below uses the same pattern.
        return addListener(requestListener);
    }

    @Override
    public RequestManager applyDefaultRequestOptions(@NonNull RequestOptions options) {
        return applyOptions(options);
    }

    @Override
    public <ResourceType> RequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // This single override is what the builder downcasts below depend on: any base method that
        // builds through as() gets a GlideRequestBuilder from here.
        return asResource(resourceClass);
    }

    @Override
    public RequestBuilder<Bitmap> asBitmap() {
        return asBitmapRequest();
    }

    @Override
    public RequestBuilder<Drawable> asDrawable() {
        return asDrawableRequest();
    }

    @Override
    public RequestBuilder<File> asFile() {
        return asFileRequest();
    }

    @Override
    public RequestBuilder<GifDrawable> asGif() {
        return asGifRequest();
    }

    @Override
    public RequestBuilder<File> download(@Nullable Object object) {
        return downloadRequest(object);
    }

    @Override
    public RequestBuilder<File> downloadOnly() {
        return downloadOnlyRequest();
    }

    @Override
    @Deprecated
    public RequestBuilder<Drawable> load(@Nullable URL url) {
        return loadUrl(url);
    }

    @Override
    public RequestManager setDefaultRequestOptions(@NonNull RequestOptions options) {
        return setOptions(options);
    }

    public <ResourceType> GlideRequestBuilder<ResourceType> asResource(@NonNull Class<ResourceType> resourceClass) {
        // Creates a new builder on each call, bound to this manager and the shared Glide instance;
        // resourceClass fixes the type it delivers, e.g. Bitmap.class when reached from asBitmap.
        return new GlideRequestBuilder<>(this.glide, this, resourceClass, this.context);
    }

    public synchronized GlideRequestManager applyOptions(@NonNull RequestOptions options) {
        // The cast holds because the base method returns this manager itself.
        return (GlideRequestManager) super.applyDefaultRequestOptions(options);
    }

    public synchronized GlideRequestManager setOptions(@NonNull RequestOptions options) {
        // The base setter stores the options through setRequestOptions, so this path ends in the
        // wrapping override at the bottom of the class.
        return (GlideRequestManager) super.setDefaultRequestOptions(options);
    }

    public GlideRequestManager addListener(RequestListener<Object> requestListener) {
        return (GlideRequestManager) super.addDefaultRequestListener(requestListener);
    }

    public GlideRequestBuilder<Bitmap> asBitmapRequest() {
        // Throws ClassCastException if the base builder was not created through the overridden
        // as().
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    public GlideRequestBuilder<GifDrawable> asGifRequest() {
        return (GlideRequestBuilder<GifDrawable>) super.asGif();
    }

    public GlideRequestBuilder<Drawable> asDrawableRequest() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
        // Each load overload reuses the base loading logic on a Drawable builder and only narrows
        // the returned type.
        return (GlideRequestBuilder<Drawable>) super.load(bitmap);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<Drawable>) super.load(drawable);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return (GlideRequestBuilder<Drawable>) super.load(uri);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable File file) {
        return (GlideRequestBuilder<Drawable>) super.load(file);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable Integer integer) {
        return (GlideRequestBuilder<Drawable>) super.load(integer);
    }

    @Deprecated
    public GlideRequestBuilder<Drawable> loadUrl(@Nullable URL url) {
        // A separate name is needed because the load(URL) override above must keep the base return
        // type.
        return (GlideRequestBuilder<Drawable>) super.load(url);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable byte[] bytes) {
        return (GlideRequestBuilder<Drawable>) super.load(bytes);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(@Nullable Object object) {
        return (GlideRequestBuilder<Drawable>) super.load(object);
    }

    public GlideRequestBuilder<File> downloadOnlyRequest() {
        return (GlideRequestBuilder<File>) super.downloadOnly();
    }

    public GlideRequestBuilder<File> downloadRequest(@Nullable Object object) {
        return (GlideRequestBuilder<File>) super.download(object);
    }

    public GlideRequestBuilder<File> asFileRequest() {
        return (GlideRequestBuilder<File>) super.asFile();
    }

    // 保证使用的是 GlideRequestOptions
    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // Example: a plain RequestOptions is copied into a fresh GlideRequestOptions via apply,
        // while a GlideRequestOptions is stored as is, so the stored options are a
        // GlideRequestOptions on either path.
        if (requestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(requestOptions));
        }
    }
}
