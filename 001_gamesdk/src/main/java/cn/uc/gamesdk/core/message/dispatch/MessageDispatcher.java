package cn.uc.gamesdk.core.message.dispatch;

import cn.uc.gamesdk.lib.data.QueueItem;

/**
 * Puts messages and events on the message queue.
 */
public class MessageDispatcher {
    private static MessageDispatcher instance;

    public static synchronized MessageDispatcher getInstance() {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    public void dispatch(QueueItem item) {
        MessageQueue.getInstance().add(item);
    }

    /** An event by its number (101: init done). */
    public void dispatchEvent(int event) {
        // event is an int, so concatenating it gives valid JSON: 101 gives
        // {"name":"event","event":101}.
        dispatch(new QueueItem(event, "{\"name\":\"event\",\"event\":" + event + "}"));
    }
}
