/*
 * Spreads URL downloads over a fixed set of ImageDownloader objects, each run on a new thread when
 * started, and holds the rest in a first-in first-out queue. A new URL goes to the first idle
 * downloader at once. Queued URLs start only when dispatchPending is called and finds an idle
 * downloader.
 */
package download;

import java.util.ArrayDeque;
import java.util.Deque;

public class DownloadQueue {

    private final Deque<String> pending;
    private final ImageDownloader.DownloadListener listener;
    private final ImageDownloader[] downloaders;

    public DownloadQueue(int concurrency, ImageDownloader.DownloadListener listener) {
        this.pending = new ArrayDeque<>();
        this.listener = listener;

        downloaders = new ImageDownloader[concurrency];

        for (int i = 0; i < downloaders.length; i += 1) {
            downloaders[i] = new ImageDownloader();
        }
    }

    /**
     * Drops only queued URLs; downloads already running still report to the listener.
     */
    public void clearPending() {
        pending.clear();
    }

    /**
     * With no idle downloader the URL goes to the tail of the queue, and with a concurrency of
     * zero every URL queues.
     */
    public void download(String url) {
        for (int i = 0; i < downloaders.length; i += 1) {
            if (downloaders[i].isIdle()) {
                startDownload(downloaders[i], url);
                return;
            }
        }

        pending.offer(url);
    }

    /**
     * Starts at most one queued URL per call, so callers must call it repeatedly to drain the
     * queue; pop takes from the head, which gives first-in first-out order together with offer.
     */
    public void dispatchPending() {
        if (!pending.isEmpty()) {
            for (int i = 0; i < downloaders.length; i += 1) {
                if (downloaders[i].isIdle()) {
                    String url = pending.pop();
                    startDownload(downloaders[i], url);
                    break;
                }
            }
        }
    }

    /**
     * prepare marks the downloader busy before its thread starts, so the next download call will
     * not pick it.
     */
    private void startDownload(ImageDownloader downloader, String url) {
        System.out.println("Started downloading : " + url);
        downloader.prepare(url, listener);
        Thread t = new Thread(downloader);
        t.start();
    }
}
