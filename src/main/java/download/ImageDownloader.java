/*
 * Fetches one URL at a time into a fixed byte buffer on a worker thread and decodes it into a
 * Pixmap. It then creates the Texture on the application thread through postRunnable before
 * calling the listener. The idle flag shows a caller whether the downloader can take another URL:
 * prepare clears it, and each success or failure path sets it again.
 */
package download;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.StreamUtils;
import com.squareup.okhttp.Request;

import java.io.InputStream;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;

public class ImageDownloader implements Runnable {

    public static abstract class DownloadListener {
        public abstract void onLoaded(String url, Texture texture, Pixmap pixmap);

        public abstract void onFailed(String url);
    }

    /**
     * Reused for every download and sized 320 * 240 = 76800 bytes; longer responses are cut off at
     * that length.
     */
    private final byte[] buffer;

    private String url;
    private DownloadListener listener;
    /**
     * Volatile because it is written on the worker or application thread and read on the thread
     * that dispatches downloads.
     */
    private volatile boolean idle;

    public ImageDownloader() {
        this.buffer = new byte[320 * 240];
        this.idle = true;
    }

    public boolean isIdle() {
        return idle;
    }

    public void prepare(String url, DownloadListener listener) {
        this.idle = false;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Catches failures that escape loadTexture, such as a Pixmap that cannot be decoded, and
        // reports them like a failed fetch.
        try {
            loadTexture();
        } catch (Exception err) {
            listener.onFailed(url);
            idle = true;
        }
    }

    private void loadTexture() {
        GameSettings.maybeDelay();

        int size = fetchBytes(buffer, url);

        // A size of 0 covers both an empty body and any fetch error, since fetchBytes turns
        // exceptions into 0.
        if (size != 0) {
            final Pixmap pixmap = new Pixmap(buffer, 0, size);
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Creating a Texture needs the GL context, which is why this runs on the
                    // application thread through postRunnable and not on the worker.
                    final Texture texture = new Texture(pixmap);

                    listener.onLoaded(url, texture, pixmap);

                    // idle is set only after the Pixmap has been built from the buffer, so a new
                    // download cannot overwrite those bytes while they are still in use.
                    idle = true;
                }
            });
        } else {
            listener.onFailed(url);
            idle = true;
        }
    }

    private int fetchBytes(byte[] buffer, String asset) {
        Request request = new Request.Builder().url(asset).build();
        InputStream in = null;
        try {
            in = ApiService.getInstance().getHttpClient().newCall(request).execute().body().byteStream();

            int writeAt = 0;
            int len;

            // Stop once the buffer is full, a zero-length read never reaches the end of the stream
            while (writeAt < buffer.length && (len = in.read(buffer, writeAt, buffer.length - writeAt)) != -1) {
                writeAt += len;
            }

            // The number of bytes read, at most the buffer length.
            return writeAt;
        } catch (Exception err) {
            err.printStackTrace();
            return 0;
        } finally {
            // Runs on success and on failure; in is still null when the request failed before a
            // stream was opened.
            StreamUtils.closeQuietly(in);
        }
    }
}
