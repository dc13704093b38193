/*
 * Fluent wrapper over a Glide RequestBuilder. with binds a new instance to a context's
 * RequestManager, and load starts the request. The option methods store back the builder each
 * returns, and into or intoTarget starts loading. load must come before any option or target call,
 * since requestBuilder stays null until then. Static helpers pause and resume all requests for a
 * context.
 */
package com.dalviria.easyandroid.util.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide 图片加载的链式封装
 * GlideUtils.with(context).load(url).placeholder(id).centerCrop().into(imageView)
 */
public class GlideUtils {

    private final RequestManager requestManager;
    private RequestBuilder<Drawable> requestBuilder;
    /**
     * Defaults to true, which leaves the ImageView's adjustViewBounds untouched.
     */
    private boolean squareImage = true;

    private GlideUtils(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public static GlideUtils with(Context context) {
        return new GlideUtils(Glide.with(context));
    }

    public static void pauseRequests(Context context) {
        Glide.with(context).pauseRequests();
    }

    public static void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }

    /**
     * 加载 URL、File、资源ID 等
     */
    public GlideUtils load(Object model) {
        // An Integer goes to load(Integer), so Glide treats it as a drawable resource id; all
        // other models go through load(Object).
        if (model instanceof Integer) {
            requestBuilder = requestManager.load((Integer) model);
        } else {
            requestBuilder = requestManager.load(model);
        }
        return this;
    }

    public GlideUtils placeholder(int resourceId) {
        requestBuilder = requestBuilder.placeholder(resourceId);
        return this;
    }

    public GlideUtils centerCrop() {
        requestBuilder = requestBuilder.centerCrop();
        return this;
    }

    public GlideUtils fitCenter() {
        requestBuilder = requestBuilder.fitCenter();
        return this;
    }

    public GlideUtils circleCrop() {
        requestBuilder = requestBuilder.circleCrop();
        return this;
    }

    public GlideUtils override(int width, int height) {
        requestBuilder = requestBuilder.override(width, height);
        return this;
    }

    public GlideUtils listener(RequestListener<Drawable> listener) {
        requestBuilder = requestBuilder.listener(listener);
        return this;
    }

    /**
     * false: ImageView 按图片原比例调整边界(adjustViewBounds)
     */
    public GlideUtils isSquareImage(boolean squareImage) {
        this.squareImage = squareImage;
        return this;
    }

    public void into(ImageView imageView) {
        if (!squareImage) {
            // Only ever sets adjustViewBounds to true; a later load with square images on the same
            // view does not reset it.
            imageView.setAdjustViewBounds(true);
        }
        requestBuilder.into(imageView);
    }

    /**
     * 按图片原始尺寸加载后设置到 ImageView，不按 ImageView 尺寸缩放
     */
    public void intoTarget(final ImageView imageView) {
        // A CustomTarget built without a size loads at the original image size, so the ImageView's
        // dimensions play no part in scaling.
        requestBuilder.into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                imageView.setImageDrawable(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                // Swapping in the placeholder on clear stops the view from showing a drawable
                // Glide may reuse or recycle.
                imageView.setImageDrawable(placeholder);
            }
        });
    }

    public void intoTarget(CustomTarget<Drawable> target) {
        requestBuilder.into(target);
    }
}
