package cn.uc.gamesdk.core.message.dispatch;

import cn.uc.gamesdk.lib.data.QueueItem;
import cn.uc.gamesdk.lib.db.DatabaseHelper;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.multirequest.RequestSender;
import cn.uc.gamesdk.lib.multirequest.Response;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Holds the dispatched messages and, once started, sends them to the server (stat.report) in order on its own
 * thread. A message that can't be sent goes to the message store for the next start.
 */
public class MessageQueue {
    private static final String TAG = "MessageQueue";

    private static MessageQueue instance;

    /**
     * Unbounded, so add never blocks or drops. Items added before start wait until start.
     */
    private final BlockingQueue<QueueItem> items = new LinkedBlockingQueue<QueueItem>();

    private Thread worker;

    public static synchronized MessageQueue getInstance() {
        if (instance == null) {
            instance = new MessageQueue();
        }
        return instance;
    }

    public void add(QueueItem item) {
        items.offer(item);
    }

    /** Starts sending; later calls do nothing. */
    public synchronized void start() {
        if (worker != null) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    QueueItem item;
                    try {
                        // Blocks until an item arrives. An interrupt ends the worker, but worker
                        // stays set, so start won't run it again.
                        item = items.take();
                    } catch (InterruptedException e) {
                        return;
                    }
                    send(item);
                }
            }
        }, TAG);
        // A daemon thread, so it doesn't keep the process alive.
        worker.setDaemon(true);
        worker.start();
    }

    private void send(QueueItem item) {
        try {
            Response response = RequestSender.send(null, "stat.report", item.getData(), "core_4.0.0.5");
            // A failed reply is saved for the next start. An exception is only logged, and that
            // item is not saved.
            if (!response.isSuccess()) {
                DatabaseHelper.getMessageStore().save(item);
            }
        } catch (Exception e) {
            Logger.error(TAG, "send", "消息发送失败", e);
        }
    }
}
