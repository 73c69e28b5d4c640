/*
 * Looks images up in three tiers: an LRU memory cache bounded by total bytes, then a file under
 * the cache directory's images folder named from the URL, then a request through MALClient. A
 * fetched image is written to both caches, and a file read from disk is put into memory. The
 * observe methods wrap the lookup in Observable.fromCallable, so nothing runs until subscription,
 * on whatever scheduler the subscriber uses. refreshImage skips both caches and always goes to the
 * network.
 */
package fi.lanvivia.api;

import android.content.Context;
import android.util.LruCache;

import fi.lanvivia.analytics.AnalyticsManager;
import fi.lanvivia.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;
import rx.Observable;

/**
 * Loads images over the API client's HTTP stack and keeps them in memory and in the app's cache
 * directory, so an image already loaded is not fetched again.
 */
public class ImageLoader {

    /** The bytes of one loaded image. */
    public static class CachedImage {
        public final String url;
        public final byte[] bytes;

        public CachedImage(String url, byte[] bytes) {
            this.url = url;
            this.bytes = bytes;
        }
    }

    /**
     * 4 MiB counted in image bytes, not entries; for example four 1,048,576-byte images fill it
     * exactly.
     */
    private static final int MEMORY_CACHE_BYTES = 4 * 1024 * 1024;

    private final File directory;
    private final MALClient client;
    private final NetworkUtils networkUtils;
    private final AnalyticsManager analytics;
    /**
     * sizeOf returns each image's byte length, so the least recently used images are evicted once
     * the total exceeds MEMORY_CACHE_BYTES.
     */
    private final LruCache<String, CachedImage> memoryCache = new LruCache<String, CachedImage>(MEMORY_CACHE_BYTES) {
        @Override
        protected int sizeOf(String key, CachedImage value) {
            return value.bytes.length;
        }
    };

    public ImageLoader(Context context, MALClient client, NetworkUtils networkUtils, AnalyticsManager analytics) {
        // The directory is only created on the first store, by mkdirs.
        this.directory = new File(context.getCacheDir(), "images");
        this.client = client;
        this.networkUtils = networkUtils;
        this.analytics = analytics;
    }

    public boolean isPng(String url) {
        return hasExtension(url, ".png");
    }

    public boolean isJpeg(String url) {
        return hasExtension(url, ".jpg") || hasExtension(url, ".jpeg");
    }

    public boolean isSvg(String url) {
        return hasExtension(url, ".svg");
    }

    /** The cached image, or else the image fetched with the default headers. */
    public Observable<CachedImage> observeImageDefault(String url) {
        // An empty map adds no headers of its own, leaving the client's defaults.
        return Observable.fromCallable(() -> getImage(url, Collections.emptyMap()));
    }

    /** Like observeImageDefault, asking the server for an image type. */
    public Observable<CachedImage> observeFetchImage(String url) {
        return Observable.fromCallable(() -> getImage(url, Collections.singletonMap("Accept", "image/*")));
    }

    /** Fetches the image again whether it is cached or not (blocking); null when the fetch fails. */
    public CachedImage refreshImage(String url, Map<String, String> headers) throws Exception {
        // try-with-resources closes the response and its body however the block ends.
        try (Response response = client.executeRequest(url, headers)) {
            // A failed status or missing body is reported and nothing is cached, so a later lookup
            // requests the image again.
            if (!response.isSuccessful() || response.body() == null) {
                analytics.sendApiErrorAnalytics(url, "Image load failed: " + response.code());
                return null;
            }
            CachedImage image = new CachedImage(url, response.body().bytes());
            store(image);
            return image;
        }
    }

    /**
     * Memory first, then disk, then network; a hit in either cache means no request is made and
     * the headers go unused.
     */
    private CachedImage getImage(String url, Map<String, String> headers) throws Exception {
        CachedImage image = memoryCache.get(url);
        if (image == null) {
            image = readFile(url);
        }
        return image != null ? image : refreshImage(url, headers);
    }

    private CachedImage readFile(String url) {
        File file = fileFor(url);
        if (!file.isFile()) {
            return null;
        }
        try {
            CachedImage image = new CachedImage(url, Files.readAllBytes(file.toPath()));
            memoryCache.put(url, image);
            return image;
        } catch (IOException e) {
            // An unreadable file is deleted, so the next lookup fetches the image instead of
            // failing on the same file again.
            file.delete();
            return null;
        }
    }

    private void store(CachedImage image) {
        // Memory is filled before the disk write, so a failed write still leaves the image usable
        // in memory; the failure only goes to analytics.
        memoryCache.put(image.url, image);
        directory.mkdirs();
        try (FileOutputStream out = new FileOutputStream(fileFor(image.url))) {
            out.write(image.bytes);
        } catch (IOException e) {
            analytics.sendErrorAnalytics("Image cache write error", e.getMessage());
        }
    }

    private File fileFor(String url) {
        // The name is the hex hash code joined to the URL length; for example a 20-character URL
        // whose hash is 255 maps to ff-20, and a negative hash gives eight hex digits.
        return new File(directory, Integer.toHexString(url.hashCode()) + "-" + url.length());
    }

    private static boolean hasExtension(String url, String extension) {
        if (url == null) {
            return false;
        }
        // Lower-cased with Locale.ROOT, and any query string is cut off before the suffix test;
        // for example a.JPG?w=100 becomes a.jpg and counts as JPEG.
        String path = url.toLowerCase(Locale.ROOT);
        int query = path.indexOf('?');
        return (query >= 0 ? path.substring(0, query) : path).endsWith(extension);
    }
}
