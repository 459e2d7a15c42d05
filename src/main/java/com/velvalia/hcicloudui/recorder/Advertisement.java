/*
 * Holds a bitmap and two short text lines for display. The caller's defaults are replaced by JSON
 * that the SDK returns for the service type, or by a cached copy of that JSON when the SDK returns
 * nothing. load() reads the first array element's "content" object: its "stream" is decoded into
 * the image, and its "message" array supplies up to two lines. After a successful parse, the raw
 * JSON is written to a private file named after the service type, which loadFromCache reads back
 * on later calls.
 */
package com.velvalia.hcicloudui.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.velvalia.hcicloudsdk.api.HciCloudSys;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Advertisement {
    private String firstMessage;
    private String secondMessage;
    private String serviceType = "asr";
    private Bitmap image;
    /**
     * Set only after a full parse. Once it is true, later load() calls no longer reset the fields
     * to the caller's defaults, so a later miss keeps the last parsed content.
     */
    private boolean loaded = false;

    public void load(Bitmap image, final String firstMessage, final String secondMessage, final Context context) {
        Log.v("AdvertisementUtil", "loadAd");
        // Defaults apply only until one parse has succeeded.
        if (!loaded) {
            this.image = image;
            this.firstMessage = firstMessage;
            this.secondMessage = secondMessage;
        }

        String resultJson = HciCloudSys.hciGetUiAdvertisementString(serviceType);
        // An empty string or an empty JSON array counts as no advertisement and falls back to the
        // cached copy.
        if (resultJson == null || resultJson.equals("") || resultJson.equals("[]")) {
            resultJson = loadFromCache(serviceType, context);
        }
        // With neither source available, the fields stay as set above; on a first call these are
        // the caller's defaults.
        if (resultJson == null || !(resultJson.length() > 0)) {
            return;
        }
        Log.v("AdvertisementUtil", "resultJson:" + resultJson);
        String resultStream = null;
        try {
            JSONArray jsonArray = new JSONArray(resultJson);
            // Only element 0 is read. An empty array or a missing key throws JSONException, caught
            // below, so loaded stays false and nothing is cached.
            JSONObject contentObject = jsonArray.getJSONObject(0).getJSONObject("content");
            resultStream = contentObject.getString("stream");
            // An empty stream, or bytes that BitmapFactory cannot decode (null result), leave the
            // current image in place.
            if (resultStream.length() > 0) {
                byte[] pictureBuf = Utils.decode(resultStream);
                Bitmap bitmap = BitmapFactory.decodeByteArray(pictureBuf, 0, pictureBuf.length);
                if (bitmap != null) {
                    this.image = bitmap;
                }
            }
            JSONArray messageArray = jsonArray.getJSONObject(0).getJSONObject("content").getJSONArray("message");
            if (messageArray.length() > 0) {
                // A line longer than 15 characters is skipped and the previous text kept; a
                // 20-character entry leaves firstMessage unchanged.
                if (messageArray.getString(0).length() <= 15) {
                    this.firstMessage = messageArray.getString(0);
                }
            }
            if (messageArray.length() > 1) {
                if (messageArray.getString(1).length() <= 15) {
                    this.secondMessage = messageArray.getString(1);
                }
            }
            // cache the result so it can be used when the service returns nothing
            OutputStream outStream = null;
            try {
                // The cache file is named after serviceType in app-private storage. MODE_PRIVATE
                // overwrites any earlier copy.
                outStream = context.openFileOutput(serviceType, Context.MODE_PRIVATE);
                // Encoded with the platform default charset, the same one loadFromCache uses with
                // new String(buffer), so the cached text reads back unchanged on the device.
                byte[] bytes = resultJson.getBytes();
                outStream.write(bytes, 0, bytes.length);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached even when the cache write fails, because the IO errors are caught above.
            loaded = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Bitmap getImage() {
        return image;
    }

    public String getFirstMessage() {
        return firstMessage;
    }

    public String getSecondMessage() {
        return secondMessage;
    }

    /**
     * Returns the cached JSON text, or null when the file does not exist or cannot be read.
     */
    private static String loadFromCache(String serviceType, final Context context) {
        Log.v("AdvertisementUtil", "loadAdCache");
        String resultJson = null;
        InputStream inStream = null;
        try {
            inStream = context.openFileInput(serviceType);

            // The buffer is sized from available(). The loop stops when the buffer is full, since
            // read with length 0 returns 0, or at end of stream. If available() is 0, the result
            // is an empty string, which load() treats as no data.
            byte[] buffer = new byte[inStream.available()];
            int count = 0;
            int length = 0;
            while ((length = inStream.read(buffer, count, buffer.length - count)) > 0) {
                count = count + length;
            }
            resultJson = new String(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return resultJson;
    }
}
