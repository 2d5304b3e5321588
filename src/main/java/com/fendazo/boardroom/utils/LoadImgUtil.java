package com.fendazo.boardroom.utils;

import android.content.Context;
import android.widget.ImageView;

import com.fendazo.boardroom.R;

/**
 * The screens' way to the room's background and logo: ReliableResourceImageStore with the type,
 * the revision LoopDataCache holds for it, and the default image (R.drawable.bg, R.drawable.logo).
 * An image URL is the saved "address" followed by the path in LoopDataCache, as the screens build
 * it; an empty URL means that current one.
 */
public class LoadImgUtil {

    /**
     * Shows the stored background (or the default) at once and keeps the view updated. Main
     * thread only.
     */
    public static void loadBackgroundImg(String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        LoopDataCache cache = LoopDataCache.getInstance();
        String request = isEmpty(url) ? currentUrl(cache.getBackground()) : url;
        ReliableResourceImageStore.load(imageView.getContext(), ReliableResourceImageStore.TYPE_BACKGROUND,
                request, cache.getBackgroundRevision(), imageView, R.drawable.bg);
    }

    public static void loadLogoImg(String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        LoopDataCache cache = LoopDataCache.getInstance();
        String request = isEmpty(url) ? currentUrl(cache.getLogo()) : url;
        ReliableResourceImageStore.load(imageView.getContext(), ReliableResourceImageStore.TYPE_LOGO,
                request, cache.getLogoRevision(), imageView, R.drawable.logo);
    }

    /**
     * After a resources push: fetches the images LoopDataCache now names, and updates the views
     * already showing them.
     */
    public static void refreshCurrentImages() {
        Context context = MyApplication.application;
        if (context == null) {
            return;
        }
        LoopDataCache cache = LoopDataCache.getInstance();
        ReliableResourceImageStore.refresh(context, ReliableResourceImageStore.TYPE_BACKGROUND,
                currentUrl(cache.getBackground()), cache.getBackgroundRevision(), R.drawable.bg);
        ReliableResourceImageStore.refresh(context, ReliableResourceImageStore.TYPE_LOGO,
                currentUrl(cache.getLogo()), cache.getLogoRevision(), R.drawable.logo);
    }

    /**
     * When the network is back: restarts the downloads that failed.
     */
    public static void retryPendingImages() {
        ReliableResourceImageStore.retryPending(MyApplication.application);
    }

    private static String currentUrl(String path) {
        return MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE)
                .getString("address", "") + path;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }
}
