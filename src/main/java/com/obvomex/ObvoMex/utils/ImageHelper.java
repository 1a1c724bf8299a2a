/*
 * Builds four display option sets once, as statics. Three of them share baseOptions and differ
 * only in placeholder and displayer; the audio-wave set only turns on caching. Every display
 * method hands a URL, a view and one of these sets to the shared ImageLoader singleton. The loader
 * fills the view asynchronously and reuses memory or disk copies, and the many named variants map
 * onto these few sets. getBitMapFromUrl and clear work on that same loader's memory cache. The
 * loader must be initialised before any method here runs.
 */
package com.obvomex.ObvoMex.utils;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.obvomex.ObvoMex.R;

import java.util.List;

/**
 * Loads images by URL into views through Universal Image Loader, with the app's display options:
 * round avatars, rounded-square avatars and plain pictures, each with a placeholder while loading
 * and when the URL is empty or fails.
 */
public class ImageHelper {

    /**
     * Plain pictures use the image placeholder and are shown as decoded.
     */
    public static final DisplayImageOptions sDefaultImageOption = baseOptions(R.drawable.utils_placeholder_image).build();
    /**
     * CircleBitmapDisplayer crops each avatar to a circle; its placeholder is the avatar drawable.
     */
    public static final DisplayImageOptions sAvatarImageOption = baseOptions(R.drawable.utils_placeholder_avatar)
            .displayer(new CircleBitmapDisplayer()).build();
    /**
     * Thumbnails get corners rounded with radius 8 over the image placeholder.
     */
    public static final DisplayImageOptions sRectAvatarImageOption = baseOptions(R.drawable.utils_placeholder_image)
            .displayer(new RoundedBitmapDisplayer(8)).build();
    /**
     * Sets caching only: there is no placeholder and no displayer, so nothing is set for loading,
     * empty or failed URLs.
     */
    public static final DisplayImageOptions sAudioWaveOption = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    private ImageHelper() {
    }

    /**
     * One placeholder covers loading, empty URLs and failures. The EXIF flag makes the loader turn
     * photos by their orientation tag.
     */
    private static DisplayImageOptions.Builder baseOptions(int placeholder) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true);
    }

    /** The loader the app's start set up (AppDelegate). */
    private static ImageLoader loader() {
        return ImageLoader.getInstance();
    }

    public static void displayDefaultImage(String url, ImageView view) {
        loader().displayImage(url, view, sDefaultImageOption);
    }

    public static void displayDefaultImage(String url, ImageView view, ImageLoadingListener listener) {
        loader().displayImage(url, view, sDefaultImageOption, listener);
    }

    public static void displayDefaultImageWithListener(String url, ImageView view, ImageLoadingListener listener) {
        loader().displayImage(url, view, sDefaultImageOption, listener);
    }

    public static void displayAvatarImage(String url, ImageView view) {
        loader().displayImage(url, view, sAvatarImageOption);
    }

    /**
     * Null options fall back to the circular avatar set.
     */
    public static void displayAvatarImage(String url, ImageView view, DisplayImageOptions options) {
        loader().displayImage(url, view, options != null ? options : sAvatarImageOption);
    }

    public static void displayAvatarImage(String url, ImageView view, ImageLoadingListener listener) {
        loader().displayImage(url, view, sAvatarImageOption, listener);
    }

    public static void displayHomeAvatarImage(String url, ImageView view) {
        loader().displayImage(url, view, sAvatarImageOption);
    }

    public static void displayProfileDefaultImage(String url, ImageView view, ImageLoadingListener listener) {
        loader().displayImage(url, view, sDefaultImageOption, listener);
    }

    public static void displayMovieImage(String url, ImageView view, ImageLoadingListener listener) {
        loader().displayImage(url, view, sDefaultImageOption, listener);
    }

    public static void displayPhotoImage(String url, ImageView view) {
        loader().displayImage(url, view, sDefaultImageOption);
    }

    public static void displayVideoImage(String url, ImageView view) {
        loader().displayImage(url, view, sDefaultImageOption);
    }

    public static void displayAapThumbImage(String url, ImageView view) {
        loader().displayImage(url, view, sRectAvatarImageOption);
    }

    /**
     * The picture at the URL. Off the main thread it is loaded (and cached) if need be; on the main
     * thread only a picture already in the memory cache is returned, else null.
     */
    public static Bitmap getBitMapFromUrl(String url) {
        if (url == null || url.isEmpty()) return null;
        ImageLoader loader = loader();
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // loadImageSync blocks until the picture is decoded, which is why it runs only off the
            // main thread.
            return loader.loadImageSync(url, sDefaultImageOption);
        }
        // Memory cache keys include the target size, so one URL can match several entries; the
        // first one found is returned.
        List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url, loader.getMemoryCache());
        return cached.isEmpty() ? null : cached.get(0);
    }

    /**
     * Frees the pictures held in memory.
     */
    public static void clear() {
        // The disk cache is kept, so later loads come from disk instead of the network.
        loader().clearMemoryCache();
    }
}
