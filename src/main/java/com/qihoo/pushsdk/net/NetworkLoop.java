/*
 * Runs a single-threaded, non-blocking NIO client loop that connects to a push server, writes
 * queued outgoing messages and hands incoming bytes to a parser. startLoop opens the selector,
 * starts a non-blocking connect and submits run to the executor. run then applies queued
 * registration changes, selects, fires expired timeout tags, and sends each ready key to
 * finishConnection, readChannel or flushWrites. Other threads talk to the loop only through
 * pendingChanges, pendingWrites and timeoutQueue, each guarded by its own lock, and wake the
 * selector so changes take effect. Connection state and the owning loop thread are guarded by this
 * instance's lock, so exactly one loop's finally block tears down and reports a disconnect.
 */
package com.qihoo.pushsdk.net;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.qihoo.pushsdk.core.MessageListener;
import com.qihoo.pushsdk.core.Parser;
import com.qihoo.pushsdk.message.MessageManager;
import com.qihoo.pushsdk.message.PushMessage2;
import com.qihoo.pushsdk.tag.EventDispatcher;
import com.qihoo.pushsdk.tag.PushTag;
import com.qihoo.pushsdk.utils.LogUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class NetworkLoop implements EventDispatcher, Runnable {

    private static final String TAG = NetworkLoop.class.getSimpleName();
    /**
     * Each startLoop call submits run as a new task on this pool, and an older loop is stopped by
     * cancelling its future.
     */
    private final ExecutorService executor = ShadowExecutors.newCachedThreadPool("\u200bcom.qihoo.pushsdk.d.b");
    private Selector selector;
    /**
     * Cleared before every read, so received bytes always start at index 0 of the backing array,
     * which is where MessageParser copies them from.
     */
    private ByteBuffer readBuffer = ByteBuffer.allocate(1024 * 1024);
    private SocketChannel channel;
    private MessageListener listener;
    private Parser<PushMessage2> parser;
    /**
     * 待改变的通道状态
     */
    private final List pendingChanges = new LinkedList();
    /**
     * 这是存储的数据，写端想要写的数据， 这个数据list与socketChannel一一对应，每个list按顺序存放想要发送的数据
     */
    private Map<SocketChannel, List<PushMessage2>> pendingWrites = new HashMap<>();
    /**
     * Handle used to interrupt the running loop; cancel(true) interrupts the loop thread, which
     * wakes a blocked select.
     */
    private Future<?> loopFuture;
    /**
     * Marks which loop thread owns cleanup. startLoop sets it to null before submitting a new run,
     * so a cancelled older loop finds it is not current in its finally block and leaves the new
     * connection alone.
     */
    private Thread loopThread;

    public NetworkLoop(MessageListener listener, Parser parser) {
        this.listener = listener;
        this.parser = parser;
    }

    /**
     * Reverses the order by sortKey: a larger key sorts first, and equal keys compare as 0.
     */
    private static Comparator<PushTag> timeoutComparator = new Comparator<PushTag>() {
        public int compareByTime(PushTag rb1, PushTag rb2) {
            return Long.compare(rb2.sortKey, rb1.sortKey);
        }

        @Override
        public int compare(PushTag rb1, PushTag rb2) {
            return compareByTime(rb1, rb2);
        }
    };

    /**
     * Holds PushTag deadlines, and every access synchronizes on the queue itself.
     * fireExpiredTimeouts scans every element with an iterator, so expiry does not depend on the
     * queue's ordering.
     */
    private final PriorityQueue<PushTag> timeoutQueue = new PriorityQueue<PushTag>() {
        @Override
        public Comparator comparator() {
            return timeoutComparator;
        }
    };

    private void clearTimeoutQueue() {
        LogUtils.d(TAG, "removeAllTimeEvent");
        synchronized (timeoutQueue) {
            timeoutQueue.clear();
        }
    }

    /**
     * Tears down the socket, the selector, queued registration changes and the parser's buffered
     * bytes. Any exception is swallowed so cleanup never fails the caller. pendingWrites is left
     * untouched.
     */
    private synchronized void closeConnection() {
        LogUtils.d(TAG, "connectionClosed");
        try {
            if (channel != null) {
                LogUtils.d(TAG, "connectionClosed socketChannel close");
                channel.close();
                channel = null;
            }
            if (selector != null && selector.isOpen()) {
                selector.close();
                selector = null;
                LogUtils.d(TAG, "selector close()");
            }
            if (!pendingChanges.isEmpty()) {
                LogUtils.d(TAG, "connectionClosed pendingChanges.clear");
                pendingChanges.clear();
            }
            parser.reset();
        } catch (Exception e) {

        }
    }

    /**
     * Runs on the loop thread after every select, so a deadline is noticed at most about one
     * select timeout (1000 ms) late. The callback runs while the queue lock is held.
     */
    private void fireExpiredTimeouts() {
        synchronized (timeoutQueue) {
            long now = System.currentTimeMillis();
            Iterator<PushTag> itr = timeoutQueue.iterator();
            while (itr.hasNext()) {
                PushTag pushTag = itr.next();
                // Example: with sortKey 1005000 and now 1005400 the tag has expired. Its callback
                // gets (tag, true) once, because used is then set, and the tag is removed even
                // when it has no callback.
                if (pushTag.sortKey < now) {
                    PushTag.Callback2 callback = pushTag.callback;
                    if (callback != null && !pushTag.used) {
                        callback.onResult(pushTag.tag, true);
                        pushTag.used = true;
                    }
                    itr.remove();
                }
            }
        }
    }

    /**
     * Precondition: a parser and, optionally, a listener were given to the constructor. The
     * selector is reused if it is already open, and the connect is started before any loop thread
     * exists.
     */
    public synchronized void startLoop(SocketAddress socketAddr) throws IOException {
        LogUtils.d(TAG, "startNetworkLoop");
        if (selector == null) {
            LogUtils.d(TAG, "Selector.open");
            selector = Selector.open();
        }
        try {
            // If the connect cannot even be started, the connection is closed and onDisconnected
            // is reported, and no loop is submitted.
            initiateConnection(socketAddr);
        } catch (Exception e) {
            closeConnection();
            if (listener != null)
                listener.onDisconnected();
            return;
        }
        // Cancelling the previous future interrupts its thread. Clearing loopThread stops that
        // thread from running cleanup that would close the channel opened just above.
        if (loopFuture != null)
            loopFuture.cancel(true);
        loopThread = null;
        loopFuture = executor.submit(this);
        if (loopFuture == null)
            LogUtils.d(TAG, "start but mFuture == null!! ! ");
        MessageManager.getInstance().refresh();
    }

    /**
     * Stops the loop without reporting a disconnect. The listener is nulled before the interrupt,
     * so run's finally block finds no listener to notify. The loop thread still closes the
     * connection.
     */
    public synchronized void stopLoop() {
        LogUtils.d(TAG, "stopNetworkLoop ");
        listener = null;
        if (loopFuture != null) {
            LogUtils.d(TAG, "mFuture!=null");
            loopFuture.cancel(true);
            LogUtils.d(TAG, "mFuture.cancel(true)");
            loopFuture = null;
        }
    }

    @Override
    public void run() {
        // A task that was cancelled before it started does not claim ownership, so its finally
        // block does nothing.
        synchronized (this) {
            if (!Thread.currentThread().isInterrupted())
                loopThread = Thread.currentThread();
        }
        LogUtils.d(TAG, "begin select run  loop");
        try {
            while (true) {
                // Registration and interest changes are applied here on the loop thread, just
                // before select, because registering with a selector can block while another
                // thread is inside select.
                synchronized (pendingChanges) {
                    Iterator changes = pendingChanges.iterator();
                    while (changes.hasNext()) {
                        PendingChange change = (PendingChange) changes.next();
                        switch (change.op) {
                            case 2: {
                                SelectionKey key = change.channel.keyFor(selector);
                                if (key != null) {
                                    key.interestOps(change.interestOps);
                                }
                            }

                            case 1:
                                change.channel.register(selector, change.interestOps);
                                break;

                            default:
                                break;

                        }
                    }
                    // Clearing after the pass makes each queued change apply exactly once.
                    pendingChanges.clear();
                }
                // Exit points are interruption from cancel(true) and a selector that
                // closeConnection has nulled.
                if (Thread.currentThread().isInterrupted() || selector == null) {
                    LogUtils.d(TAG, "Thread.currentThread().isInterrupted()");
                    break;
                }

                // The one-second timeout makes timeouts get checked even when there is no socket
                // traffic. A return of 0 means only a timeout or a wakeup.
                int ret = selector.select(1000);
                fireExpiredTimeouts();
                if (ret == 0)

                    continue;
                Iterator<SelectionKey> keysIterator = selector.selectedKeys().iterator();
                while (keysIterator.hasNext()) {
                    SelectionKey key = keysIterator.next();

                    // Selected keys must be removed by hand, or the same key would be reported
                    // again on the next select.
                    keysIterator.remove();
                    if (!key.isValid()) {
                        // 不可用的键是被关闭的key的意思
                        LogUtils.d(TAG, "key is not valid");
                        continue;
                    }

                    // Only one ready operation is handled per key in each pass, in the priority
                    // connect, read, write. Other ready operations are picked up by the next
                    // select.
                    if (key.isConnectable()) {
                        this.finishConnection(key);
                        continue;
                    }

                    if (key.isReadable()) {
                        this.readChannel(key);
                        continue;
                    }

                    if (key.isWritable()) {

                        this.flushWrites(key);
                    }
                }
            }
        } catch (ClosedChannelException e1) {
        } catch (InterruptedIOException iioe) {
            // Restores the interrupt status that the exception consumed, so code after the loop
            // can still see the thread was interrupted.
            Thread.currentThread().interrupt();
        } catch (IOException ioe) {
        } finally {
            LogUtils.d(TAG, "run finally before connectionClosed");
            boolean current;
            // The ownership check and the cleanup share the instance lock, so this cannot
            // interleave with startLoop swapping in a new loop thread.
            synchronized (this) {
                current = loopThread == Thread.currentThread();
                if (current) {
                    loopThread = null;
                    this.clearTimeoutQueue();
                    this.closeConnection();
                }
            }
            if (current && listener != null) {
                listener.onDisconnected();
            } else {
                LogUtils.d(TAG, "run finally and is stop");
            }
        }
    }

    /**
     * Sends queued messages for this channel in FIFO order until the list is empty or the socket
     * accepts only part of a message. onSendFinished is called only once a message has been fully
     * written.
     */
    private void flushWrites(SelectionKey key) throws IOException {
        LogUtils.d(TAG, "write");

        SocketChannel socketChannel = (SocketChannel) key.channel();

        synchronized (pendingWrites) {
            // 这个list就写端想要写但还没写成功的list
            List<PushMessage2> msgList = pendingWrites.get(socketChannel);
            // 这个write方法调用时，存在msgList中的消息可能是未发完的消息
            while (msgList != null && !msgList.isEmpty()) {
                // 每次总是拿出第一个数据
                PushMessage2 msg = msgList.get(0);
                ByteBuffer msgBody = msg.toByteBuffer();
                try {
                    // A write failure cancels the key and closes the channel, then rethrows, which
                    // ends run through its IOException handler and its finally cleanup.
                    socketChannel.write(msgBody);
                } catch (IOException e) {
                    // 如果连接出现问题，cancel key 并关闭 channel
                    key.cancel();
                    if (socketChannel != null) {
                        socketChannel.close();
                    }
                    throw e;
                }

                if (msgBody.remaining() > 0) {
                    // 如果这个消息没有写完，跳出等待下一次写数据，这样做的话就可以保证消息的顺序，因为如果跳过这个消息，接下来的消息可能
                    // 先被发送，消息的顺序会乱
                    LogUtils.d(TAG, "write buffer.remaining() > 0");
                    break;
                }

                if (listener != null) {
                    // 回调消息发送完成接口
                    listener.onSendFinished(msg, true);
                }

                // 将这个发送完成的消息从list中删除
                msgList.remove(0);
            }

            // With nothing left to send, interest switches to read only, so the selector stops
            // reporting the always-writable socket.
            if (msgList == null || msgList.isEmpty()) {
                key.interestOps(SelectionKey.OP_READ);
            }
        }

    }

    // 初始化连接，与服务器建立socket链接
    private void initiateConnection(SocketAddress socketAddr) throws IOException {
        // Runs under startLoop's lock. It must be called after the selector exists, because the
        // registration it queues is applied against that selector.
        LogUtils.d(TAG, "initiateConnection");
        // A connect still in progress is kept rather than restarted, and no new registration is
        // queued for it.
        if (channel != null && channel.isConnectionPending()) {
            LogUtils.d(TAG, "socketChannel.isConnectionPending,ignore try to connection RemoteServer");
            return;
        }
        if (channel != null && channel.isOpen())
            channel.close();

        // In non-blocking mode connect returns at once. The result is completed later by
        // finishConnection when the key becomes connectable.
        this.channel = SocketChannel.open();
        channel.configureBlocking(false);
        channel.connect(socketAddr);
        // Op 1 in the loop means register the channel for OP_CONNECT on the loop thread.
        synchronized (pendingChanges) {
            pendingChanges.add(new PendingChange(channel, 1, SelectionKey.OP_CONNECT));
        }
    }

    // 结束init连接的时候的连接
    private void finishConnection(SelectionKey key) throws IOException {
        // Reports the connect outcome to the listener, then asks for write readiness so anything
        // queued during the connect is flushed. When nothing is queued, flushWrites switches
        // straight to OP_READ.
        LogUtils.d(TAG, "finishConnection");
        // 获取到这个消息的channel，跟前面init的时候是对应的
        SocketChannel socketChannel = (SocketChannel) key.channel();

        try {
            // Throws if the connect failed. Only the key is cancelled then, and the channel stays
            // open until closeConnection or the next initiateConnection.
            boolean isConnected = socketChannel.finishConnect();
            if (listener != null) {
                if (isConnected) {
                    listener.onConnected(socketChannel);
                } else {
                    listener.onDisconnected();
                }
            }
        } catch (IOException e) {
            // cancel the channel's registration with our selector
            key.cancel();
            if (listener != null) {
                listener.onDisconnected();
            }
            return;
        }

        // 设置可写事件
        key.interestOps(SelectionKey.OP_WRITE);
    }

    /**
     * Reads everything currently available into the shared 1 MB buffer and passes the byte count
     * to handleResponse.
     */
    private void readChannel(SelectionKey key) throws IOException {
        SocketChannel socketChannel = (SocketChannel) key.channel();
        readBuffer.clear();

        int len = 0;
        int numRead = 0;
        try {
            // Stops when a read returns 0, either because no more data is ready or because the
            // buffer is full, or at end of stream (-1). numRead sums only positive reads.
            while ((len = socketChannel.read(readBuffer)) != 0 && len != -1) {
                numRead += len;
            }
        } catch (IOException e) {
            key.cancel();
            socketChannel.close();
            throw e;
        }

        // EOF closes the channel. The loop then ends through ClosedChannelException.
        if (len == -1) {
            key.channel().close();
            key.cancel();
            throw new ClosedChannelException();
        }
        // A read pass that got no bytes is not passed to the parser.
        if (numRead > 0) {
            this.handleResponse(readBuffer, numRead);
        }
    }

    /**
     * May be called from any thread. Messages sent before startLoop has opened a selector are
     * dropped silently.
     */
    public void sendMessage(SocketChannel socketChannel, PushMessage2 msg) {
        // Copies the selector into a local so that a concurrent closeConnection nulling the field
        // cannot cause a null dereference before wakeup.
        Selector currentSelector = selector;
        if (currentSelector == null) {
            return;
        }
        synchronized (pendingChanges) {
            // Op 2 asks the loop to set OP_WRITE on this channel's existing key. Locks are always
            // taken in the order pendingChanges, then pendingWrites.
            this.pendingChanges.add(new PendingChange(socketChannel, 2, SelectionKey.OP_WRITE));

            synchronized (pendingWrites) {
                List<PushMessage2> msgList = pendingWrites.get(socketChannel);
                if (msgList == null) {
                    msgList = new ArrayList<>();
                    pendingWrites.put(socketChannel, msgList);
                }
                msgList.add(msg);
            }
        }
        // Wakes a blocked select so the pending change is applied now rather than after the
        // one-second timeout.
        currentSelector.wakeup();
    }

    /**
     * Parses on the loop thread and passes the batch to the listener, even when it is empty.
     */
    private void handleResponse(ByteBuffer buf, int numRead) throws IOException {
        LogUtils.d(TAG, String.format(Locale.ENGLISH, "handleResponse read num:%d", numRead));
        List<PushMessage2> msgs = parser.parse(buf, numRead);
        if (listener != null) {
            listener.onRawMessageRecv(msgs);
        }
    }

    @Override
    public void addEvent(PushTag PushTag) {
        synchronized (timeoutQueue) {
            // createdAt is added to the current time to form the deadline. Example: createdAt 5000
            // at now 1000000 gives sortKey 1005000, which fires on the first check after that
            // time.
            PushTag.sortKey = PushTag.createdAt + System.currentTimeMillis();
            timeoutQueue.add(PushTag);
        }
    }

    @Override
    public void removeEvent(String tag) {
        synchronized (timeoutQueue) {
            LogUtils.d(TAG, "removeResponseTimeOutEvent: eventId:" + tag);
            // Removes every queued tag whose tag string equals the argument, not just the first,
            // and fires no callbacks.
            Iterator<PushTag> itr = timeoutQueue.iterator();
            while (itr.hasNext()) {
                PushTag PushTag = itr.next();
                if (PushTag.tag.equals(tag)) {
                    itr.remove();
                }
            }
        }
    }

    @Override
    public void addMessageEvent(PushMessage2 msg) {
        // Wraps the message in a PushTag built from its legacy tag and queues it through addEvent.
        addEvent(new PushTag(PushTag.buildLegacyTag(msg), 0, null));
    }

    @Override
    public void clearEvents() {
        synchronized (timeoutQueue) {
            LogUtils.d(TAG, "removeAllTimeOutEvent");
            // Same effect as clearTimeoutQueue. Pending callbacks are discarded without being
            // fired.
            timeoutQueue.clear();
        }
    }
}
