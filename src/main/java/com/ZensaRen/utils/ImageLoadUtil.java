/*
 * Thin static wrapper that passes its arguments to the Universal Image Loader singleton's
 * displayImage, reordered as path, target, options, listener.
 */
package com.ZensaRen.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoadUtil {

    /**
     * 用 ImageLoader 把 path 的图片显示到 imageAware 上 (path 为空时显示 options 中的默认图)。
     */
    public static void loadImageByPath(DisplayImageOptions options, String path, ImageAware imageAware,
                                       ImageLoadingListener listener) {
        // ImageLoader.getInstance() must have been set up with init before this call.
        ImageLoader.getInstance().displayImage(path, imageAware, options, listener);
    }
}
