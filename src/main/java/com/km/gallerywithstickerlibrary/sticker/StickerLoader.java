/*
 * Downloads a JSON document on an AsyncTask and parses it either as a category index or as one
 * category's sticker list, reporting the outcome through a LoadCallback. load records the type and
 * starts a DownloadTask. onPreExecute shows a ProcessDialog, the background step fetches the text,
 * and onPostExecute dismisses the dialog and calls handleResponse, which picks the parser from the
 * recorded type. The callback, type and dialog live on the loader and are shared with its current
 * task, so a second load on the same loader replaces them.
 */
package com.km.gallerywithstickerlibrary.sticker;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerLoader {
    private LoadCallback callback;
    DownloadTask task;
    private String type;
    private ProcessDialog dialog;

    public interface LoadCallback {
        void onStickersLoaded(String type, ArrayList<Sticker> stickers);

        void onCategoriesLoaded(ArrayList<StickerCategory> categories);

        void onLoadError();

        void onNoNetwork();
    }

    /**
     * This expects an object with "base" and a "categories" array; without "base" the list comes
     * back empty. Every category receives that same base, and a missing icon, name or url key
     * leaves the field null.
     */
    public static ArrayList<StickerCategory> parseCategories(String response) {
        ArrayList<StickerCategory> categories = new ArrayList<StickerCategory>();

        // Any exception, including one from a null or empty response, is swallowed. Categories
        // added before the exception are kept, so a bad element at index 3 returns categories 0 to
        // 2.
        try {
            JSONObject jsonObj = new JSONObject(response);

            if (jsonObj.has("base")) {
                JSONArray jsonArr = jsonObj.getJSONArray("categories");

                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject obj = jsonArr.getJSONObject(i);

                    StickerCategory category = new StickerCategory();

                    if (obj.has("icon")) {
                        category.setIcon(obj.getString("icon"));
                    }
                    if (obj.has("name")) {
                        category.setName(obj.getString("name"));
                    }
                    if (obj.has("url")) {
                        category.setUrl(obj.getString("url"));
                    }

                    category.setBase(jsonObj.getString("base"));
                    categories.add(category);
                }
            }

        } catch (Exception e) {
        }
        return categories;
    }

    /**
     * Unlike parseCategories, this stores each sticker's full address as base plus url. An entry
     * without url still adds a Sticker whose url is null.
     */
    private ArrayList<Sticker> parseStickers(String response) {
        ArrayList<Sticker> stickers = new ArrayList<Sticker>();
        try {
            JSONObject jsonObj = new JSONObject(response);

            if (jsonObj.has("base")) {
                JSONArray jsonArr = jsonObj.getJSONArray("stickers");
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject obj = jsonArr.getJSONObject(i);
                    Sticker sticker = new Sticker();
                    if (obj.has("url")) {
                        sticker.setUrl(jsonObj.getString("base")
                                + obj.getString("url"));
                    }
                    stickers.add(sticker);
                }
            }
        } catch (Exception e) {

        }
        return stickers;
    }

    /**
     * The type "Index", compared ignoring case, selects category parsing. Any other type is parsed
     * as a sticker list and passed back as the key in onStickersLoaded.
     */
    public void handleResponse(Context context, LoadCallback callback,
                               String response) {
        this.callback = callback;
        if (type.equalsIgnoreCase("Index")) {
            ArrayList<StickerCategory> categories = parseCategories(response);

            // An empty list, which is also what a failed, offline or oversized download yields,
            // triggers no callback here.
            if (categories != null && categories.size() > 0) {
                this.callback.onCategoriesLoaded(categories);
            }
        } else {
            ArrayList<Sticker> stickers = parseStickers(response);

            if (stickers != null && stickers.size() > 0) {
                this.callback.onStickersLoaded(type, stickers);
            }
        }
    }

    /**
     * context must be an Activity, because onPreExecute casts it to show the dialog. type is
     * stored before execute so that handleResponse can read it when the task posts back.
     */
    public void load(Context context, LoadCallback callback, String type,
                     String url) {
        task = new DownloadTask(context, callback);
        this.type = type;
        task.execute(new String[]{url});
    }

    public class DownloadTask extends AsyncTask {
        private Context context;


        /**
         * The constructor installs the callback on the outer loader, where both the background
         * step and handleResponse read it.
         */
        public DownloadTask(Context context, LoadCallback callback) {
            this.context = context;
            StickerLoader.this.callback = callback;
        }

        private boolean isNetworkAvailable() {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }

        /**
         * Runs on the worker thread. It returns the body decoded as UTF-8, an empty string when
         * the size limit is passed, or null on an exception or no network after it notifies the
         * callback.
         */
        protected String downloadInBackground(String... sUrl) {
            if (isNetworkAvailable()) {
                try {

                    URL url = new URL(sUrl[0]);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    InputStream inputStream = new BufferedInputStream(
                            url.openStream(), 8192);

                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    ByteArrayOutputStream responseBuilder = new ByteArrayOutputStream();

                    while ((count = inputStream.read(data)) != -1) {
                        // responses of 1 MB or more are dropped
                        if (total >= 1048576L)
                            return "";

                        // The limit is tested before the bytes just read are added. A body of
                        // exactly 1048576 bytes ends with read returning -1 and is kept, while one
                        // more byte makes the next pass return the empty string.
                        total += count;
                        responseBuilder.write(data, 0, count);
                    }

                    inputStream.close();
                    return responseBuilder.toString("UTF-8");

                } catch (Exception e) {

                    // On failure, onLoadError is called here and the dialog is dismissed, and the
                    // null result still goes on to onDownloadFinished.
                    e.printStackTrace();
                    callback.onLoadError();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    return null;
                }
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                }
                callback.onNoNetwork();
                return null;
            }
        }

        /**
         * Runs on the main thread after every download, so handleResponse also receives null or
         * empty results.
         */
        protected void onDownloadFinished(String result) {
            if (dialog != null) {
                dialog.dismiss();
            }

            handleResponse(context, callback, result);

            super.onPostExecute(result);
        }

        protected void reportProgress(Integer... args) {

            super.onProgressUpdate(args);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onDownloadFinished((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProcessDialog((Activity) context);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            reportProgress((Integer[]) values);
        }

    }

}
