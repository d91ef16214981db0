package com.brilezo.utils.glide.loader;

import com.bumptech.glide.request.RequestOptions;

/**
 * The default request options GlideRequestManager stores.
 */
public class GlideRequestOptions extends RequestOptions {
}
