/*
 * Deletes WebView and Volley cache contents and downloaded script files from app storage on an
 * RxJava io worker. Each of the three steps is tried on its own, and any exception is only
 * printed.
 */
package fi.lanvivia.utils;

import android.content.Context;

import java.io.File;

import rx.schedulers.Schedulers;

/**
 * Cleans cache files
 */
public class CacheCleaner {

    /**
     * Deletes every .js file directly in the files directory except menu.js and configuration.js;
     * a null listing from listFiles ends as an exception that cleanCaches catches.
     */
    private void deleteScriptFiles(Context context) throws Exception {
        File dir = context.getFilesDir();
        File[] files = dir.listFiles();
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".js") &&
                    !name.equals("menu.js") &&
                    !name.equals("configuration.js")) {
                file.delete();
            }
        }
    }

    /**
     * Empties the directory depth first but never deletes dir itself; the non-short-circuit &
     * still recurses after an earlier failure, and any failed delete makes the result false.
     */
    private boolean deleteRecursively(File dir) throws Exception {
        boolean result = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    result = result & deleteRecursively(file);
                }
                if (!file.delete()) {
                    result = false;
                }
            }
        }
        return result;
    }

    private void cleanCaches(Context context) {
        try {
            deleteWebViewCache(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            deleteVolleyCache(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            deleteScriptFiles(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteVolleyCache(Context context) throws Exception {
        File cacheDir = new File(context.getCacheDir(), "/volley");
        deleteRecursively(cacheDir);
    }

    private void deleteWebViewCache(Context context) throws Exception {
        // app_webview sits beside the cache directory, inside the app's data directory.
        File cacheDir = new File(context.getCacheDir().getParent(), "/app_webview");
        deleteRecursively(cacheDir);
    }

    public void cleanInBackground(Context context) {
        Schedulers.io().createWorker().schedule(() -> {
            cleanCaches(context);
        });
    }
}
