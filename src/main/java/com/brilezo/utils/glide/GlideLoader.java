/*
 * Static helpers that start Glide image loads into an ImageView: a plain load, one with rounded
 * corners, and one with a circle crop. Each builds its own RequestOptions with full disk caching,
 * installs them as the default options of the RequestManager for the given context, then loads the
 * URL into the view. Any exception thrown while starting the load is printed and swallowed, so the
 * caller never sees it and the view keeps whatever it showed before.
 */
package com.brilezo.utils.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.brilezo.R;

public class GlideLoader {

    public static void load(Context context,String url,ImageView view){
        try {
            // 配置策略
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            // setDefaultRequestOptions replaces the defaults of the RequestManager returned for
            // this context, so later loads through that same manager that set no options of their
            // own also get these options.
            Glide.with(context)
                    .setDefaultRequestOptions(requestOptions)
                    .load(url)
                    .into(view);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 圆角效果展示
     * @param context
     * @param url
     * @param view
     * @param radius
     * @param resId
     */
    public static void loadRounded(Context context, String url, ImageView view, int radius, int resId){
        // The same resId serves as both the placeholder while loading and the image shown when the
        // load fails.
        try {
            // 配置策略
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(resId)
                    .error(resId)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .transform(new RoundedCornersTransformation(context, radius));
            Glide.with(context)
                    .setDefaultRequestOptions(requestOptions)
                    .load(url)
                    .into(view);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 圆形展示
     * @param context
     * @param url
     * @param view
     */
    public static void loadCircle(Context context, String url, ImageView view){
        // The default circle drawable fills both the placeholder and the error slot, and
        // CircleTransformation is applied to the loaded image.
        try {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.ic_default_circle)
                    .error(R.drawable.ic_default_circle)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new CircleTransformation(context));
            Glide.with(context)
                    .setDefaultRequestOptions(requestOptions)
                    .load(url)
                    .into(view);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
