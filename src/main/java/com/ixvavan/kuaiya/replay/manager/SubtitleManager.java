/*
 * Streams replay chat messages to the event bus in step with playback time. A background thread
 * downloads an index file of time ranges and chunk URLs, checks its start and end markers, and
 * queues the entries. Chunks are then downloaded one after another into the cache and parsed into
 * a time-ordered chat queue until it holds 5000 messages. A timer task advances a playback clock,
 * posts due chats and starts the next chunk download when the queue drops below that size. Seeking
 * discards pending work by raising a freshness timestamp, so callbacks from older requests are
 * ignored.
 */
package com.ixvavan.kuaiya.replay.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.didiglobal.booster.instrument.ShadowThread;
import com.didiglobal.booster.instrument.ShadowTimer;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatFactory;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;

public class SubtitleManager {
    /**
     * Log tag used by the playback loop when it reports the clock and thread name for each posted
     * chat.
     */
    private final String logTag = SubtitleManager.class.getSimpleName();
    /**
     * 本地缓存弹幕文件的目录地址
     * <p>
     * 保存格式如下：
     * <replayId>
     * ----<replayId>_index.txt
     * ----sub/<replayId>_<序号>.txt
     * ....
     */
    String cacheDir = null;
    //队列中的弹幕少于这个数量时，继续抓取下一个小文件
    private static final int preDownloadThreshold = 5000;
    //本条回放总共的小文件个数
    private int indexCount = 0;
    //队列已满、暂停抓取的标识
    private boolean loadFinished = false;
    //启动
    private boolean running = false;
    // 是否暂停，暂停时不分发弹幕
    private boolean paused = true;
    //本条回放消息队列
    LinkedBlockingDeque<BaseChat> chatQueue;
    //本条回放需要抓取的弹幕小文件列表
    LinkedBlockingDeque<IndexBean> indexQueue;
    /**
     * URL of the index file; a chunk URL comes from each index entry instead.
     */
    String sourceUrl;
    String replayId;
    //当前的弹幕下载请求
    private HttpTask httpTask;
    //是否初始化时间偏差
    private boolean offsetInitialized = false;

    /**
     * Runs the single ParseJob; it is created once in start() and cancelled and cleared in
     * release().
     */
    private Timer timer;
    // 索引中第一个小文件的开始时间，用于计算时间偏差
    private int startTime;
    // 弹幕绝对时间与播放相对时间之间的偏差
    long timeOffset;
    // 是否允许再次预抓取下一个小文件
    private boolean fetchPending = true;
    /**
     * Holds the playback clock read by seekToCurrent(), so seekTo() and seekToCurrent() need
     * start() to have run first, otherwise parseJob is null.
     */
    private ParseJob parseJob;
    // 早于此时间发起的请求，其结果会被丢弃
    private long freshnessTime = System.currentTimeMillis();

    /**
     * seekTo() sets this to the current time; every download compares its own start time against
     * it and drops its result if it started earlier.
     */
    final void setFreshnessTime(final long freshnessTime) {
        this.freshnessTime = freshnessTime;
    }


    private long getFreshnessTime() {
        return this.freshnessTime;
    }

    private int getChatQueueSize() {
        return chatQueue.size();
    }

    /**
     * Both queues exist before init() starts the background index download, which can fill them at
     * any time afterwards.
     */
    public SubtitleManager(Context context, String replayId, String sourceUrl) {
        this.sourceUrl = sourceUrl;
        chatQueue = new LinkedBlockingDeque<>();
        indexQueue = new LinkedBlockingDeque<>();
        init(context, replayId);

    }

    /**
     * Only the latest request is cancelled, because each new download overwrites httpTask.
     */
    public void cancelRequest() {
        if (httpTask != null) {
            httpTask.cancel();
        }
    }


    /**
     * The timer runs parseJob once with no delay, and its loop keeps going while running is true,
     * so setRunning(true) must come before this call or the loop ends at once. The clock starts
     * from timeOffset, which is still 0 unless a chunk has already been parsed.
     */
    public void start() {
        if (parseJob == null) {
            parseJob = new ParseJob(timeOffset);
        }

        if (timer == null) {
            timer = ShadowTimer.o0o("\u200Bcom.ixvavan.kuaiya.replay.manager.SubtitleManager");
            if (timer != null) {
                timer.schedule(parseJob, 0);
            }
        }

    }

    public void setRunning(boolean running) {
        this.running = running;
    }


    /**
     * An empty replayId or a cache directory that cannot be resolved leaves the manager without a
     * replayId and skips the download. Any earlier cache for this replay is removed first, so
     * downloads always start from an empty directory.
     */
    private void init(Context context, final String replayId) {
        if (TextUtils.isEmpty(replayId)) {
            return;
        }
        ensureCacheDir(context);
        if (TextUtils.isEmpty(cacheDir)) {
            return;
        }
        this.replayId = replayId;

        if (new File(cacheDir + replayId + "/").exists()) {
            deleteFile(cacheDir + replayId + "/");
        }
        FileUtilsLite.createDir(cacheDir + replayId + "/");

        Thread thread = new Thread(ShadowThread.makeThreadName("SubtitleManager-init", "\u200Bcom.ixvavan.kuaiya.replay.manager.SubtitleManager$1")) {
            @Override
            public void run() {
                // timeOffset is still 0 here, so the first load starts from the beginning of the
                // index.
                downloadIndex(sourceUrl, cacheDir, replayId, timeOffset);
            }
        };
        ShadowThread.setThreadName(thread, "\u200Bcom.ixvavan.kuaiya.replay.manager.SubtitleManager");
        thread.start();
    }


    public void seekToCurrent() {
        seekTo(parseJob.currentTime);
    }

    /**
     * The relative playback time is turned into absolute chat time by adding timeOffset; e.g.
     * offset 1000 and a seek to 300 loads chats from 1300 onward.
     */
    public void seekTo(long currentTime) {
        long time = timeOffset + currentTime;
        parseJob.setCurrentTime(currentTime);


        final long jumpTime = time;
        // Cancelling first stops the most recent download from writing into the directory that is
        // about to be deleted.
        if (httpTask != null) {
            httpTask.cancel();
        }
        Thread thread = new Thread(ShadowThread.makeThreadName("SubtitleManager-jumpTime", "\u200Bcom.ixvavan.kuaiya.replay.manager.SubtitleManager$2")) {
            @Override
            public void run() {
                // Deleting the chunks, replacing both queues and raising the freshness time
                // together make any download still in flight drop its result.
                deleteFile(cacheDir + replayId + "/" + "sub/");
                chatQueue = new LinkedBlockingDeque<>();
                indexQueue = new LinkedBlockingDeque<>();
                setFreshnessTime(System.currentTimeMillis());
                // A cached index is reused without downloading it again; otherwise the index is
                // fetched and checked before loading.
                if (new File(cacheDir + replayId + "/" + replayId + "_index.txt").exists()) {
                    loadLocalSubtitle(cacheDir, replayId, jumpTime);
                } else {
                    downloadIndex(sourceUrl, cacheDir, replayId, jumpTime);
                }
            }
        };
        ShadowThread.setThreadName(thread, "\u200Bcom.ixvavan.kuaiya.replay.manager.SubtitleManager");
        thread.start();
    }

    public void setPaused(boolean pause) {
        this.paused = pause;
    }


    /**
     * Checks that the downloaded index begins with an "index_start" line and that its last line
     * starts with "index_end", which shows the download is complete. If either check fails, the
     * directory passed as cacheDir is deleted and nothing is loaded. An empty file is handled as a
     * missing file.
     */
    private void checkIndexFile(String indexFilePath, String cacheDir, long jumpTime) {
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(indexFilePath, "r");
            long fileLength = randomAccessFile.length();
            long start = 0;
            if (fileLength == 0) {
                throw new FileNotFoundException();
            }
            long position = 0;
            // Scans forward from byte 1 for the first newline; the bytes before it form the
            // header, and if no newline is found the whole file is used.
            while (position < fileLength - 1) {
                randomAccessFile.seek(position += 1);
                if (randomAccessFile.readByte() == '\n') {
                    break;
                }
            }
            start = (position == fileLength - 1) ? fileLength : position;

            randomAccessFile.seek(0);
            byte[] head = new byte[(int) start];
            randomAccessFile.read(head);

            if (!new String(head).equals("index_start")) {
                LivingLog.logWarning("zhusiyu", "Checking head failure, head:" + new String(head));
                randomAccessFile.close();
                deleteFile(cacheDir);
                return;
            }

            long end = 0;
            // Scans backward, starting before the final byte, for the last newline, so a newline
            // at the very end of the file does not count.
            position = fileLength - 1;
            while (position > 0) {
                randomAccessFile.seek(--position);
                if (randomAccessFile.readByte() == '\n') {
                    end = position;
                    break;
                }
            }
            // With no newline found, the tail is read from the start of the file.
            if (end == 0) {
                randomAccessFile.seek(0);
            }
            byte[] tail = new byte[(int) (fileLength - end)];
            randomAccessFile.read(tail);
            if (!new String(tail).startsWith("index_end")) {
                LivingLog.logWarning("zhusiyu", "Checking tail failure, tail:" + new String(tail));
                randomAccessFile.close();
                deleteFile(cacheDir);
                return;
            }
            randomAccessFile.close();
            // The check and loading use the fields rather than the parameters, so the path comes
            // from the manager's own cache directory and replayId.
            if (new File(this.cacheDir + this.replayId + "/" + this.replayId + "_index.txt").exists()) {
                loadLocalSubtitle(this.cacheDir, this.replayId, jumpTime);
            }

        } catch (FileNotFoundException e) {
            LivingLog.logDebug("zhusiyu", "File does not exist!");
            e.printStackTrace();
        } catch (IOException e) {
            LivingLog.logDebug("zhusiyu", "Downloading main subtitle file not complete!!");
            e.printStackTrace();
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解析本地索引文件，跳过结束时间早于当前时间的小文件，并开始下载对应的弹幕小文件
     *
     * @param subtitleDirPath 缓存目录
     * @param currentTime     弹幕的时间戳
     */
    private void loadLocalSubtitle(String subtitleDirPath, String replayId, long currentTime) {
        // Builds the index path before the empty-value check, so that check only decides whether
        // anything is loaded.
        String indexFilePath = subtitleDirPath + replayId + "/" + replayId + "_index.txt";

        // Index entries hold relative times, so the absolute time is converted back; e.g.
        // currentTime 1300 with offset 1000 gives 300.
        long relativeTime = currentTime - this.timeOffset;

        if (TextUtils.isEmpty(subtitleDirPath) || TextUtils.isEmpty(replayId)) {
            return;
        }
        // The index is read into indexQueue; the third argument has no effect for index parsing.
        parseFile(indexFilePath, 1, getFreshnessTime());

        indexCount = indexQueue.size();
        IndexBean indexBean = indexQueue.poll();

        if (indexBean == null) {
            return;
        }

        // Before any chat has been parsed, the first entry's start time is saved as the base that
        // parseFile uses to compute timeOffset.
        if (!offsetInitialized) {
            startTime = indexBean.startTime;
        }
        // Skips entries that end before the target time; with relativeTime 300, entries [0,120]
        // and [120,240] are dropped and [240,360] is downloaded.
        while (indexBean != null && indexBean.endTime < relativeTime) {
            indexBean = indexQueue.poll();
        }

        // Chunk files are numbered by their position in the index, starting at 1: with 10 entries,
        // polling the third leaves 7, so the file is _3.txt.
        int index = indexCount - indexQueue.size();
        if (indexBean != null) {
            String toFilePath = cacheDir + replayId + "/sub/" + replayId + "_" + index + ".txt";
            downloadSubtitle(indexBean.subPath, toFilePath, System.currentTimeMillis(), currentTime);
        }
    }

    /**
     * Takes the playback time in relative units and returns the chats that are due, after dropping
     * those that are too old. It also restarts chunk fetching once the queue has drained below the
     * threshold.
     */
    public LinkedList<BaseChat> pollDueChats(long time1) {
        final long time = time1 + timeOffset;
        LinkedList<BaseChat> subtitleChats = new LinkedList<>();
        if (chatQueue.isEmpty() || getChatQueueSize() == 0) {
            return subtitleChats;
        }
        // 清除过期的弹幕
        while (chatQueue.peek() != null && chatQueue.peek().time + 2 <= time) {
            chatQueue.poll();
        }

        // 取出到期的弹幕
        while (chatQueue.peek() != null && chatQueue.peek().time <= time) {
            subtitleChats.add(chatQueue.poll());
            if (getChatQueueSize() == 0) {
                return subtitleChats;
            }
        }

        // Only after a download filled the queue to the threshold, and only once until the next
        // download fills it again, because fetchPending is cleared below and set again by the
        // response handler.
        if (loadFinished && getChatQueueSize() < preDownloadThreshold && fetchPending) {
            IndexBean indexBean = indexQueue.poll();
            int index = indexCount - indexQueue.size();
            if (indexBean == null) {
                return subtitleChats;
            }

            String toFilePath = cacheDir + this.replayId + "/sub/" + this.replayId + "_" + index + ".txt";

            // Uses the current time as the request time so the request survives earlier seeks, and
            // the absolute time as the minimum chat time, so chats already passed are not queued
            // again.
            downloadSubtitle(indexBean.subPath, toFilePath, System.currentTimeMillis(), time);
            this.fetchPending = false;
        }
        return subtitleChats;
    }


    private void deleteFile(String path) {
        FileUtilsLite.deleteDirRecursive(path);
    }

    /**
     * Stops the clock and the latest download, then removes this replay's cache directory.
     */
    public void release() {
        chatQueue.clear();
        indexQueue.clear();
        if (parseJob != null) {
            parseJob.cancel();
            parseJob = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (httpTask != null) {
            httpTask.cancel();
        }
        deleteFile(cacheDir + replayId);
    }

    /**
     * Parses an index file (which = 1) into IndexBean entries or a chat chunk (which = 2) into
     * chatQueue. For chunks, the first chat ever parsed fixes timeOffset, and chats earlier than
     * the third argument are skipped. The method is synchronized so parsing done by callbacks and
     * by seek threads never runs at the same time.
     */
    private synchronized void parseFile(String filePath, int which, long newlyTimeOffsetSeconds) {
        FileInputStream in = null;
        InputStreamReader inputReader = null;
        BufferedReader br = null;
        try {
            in = new FileInputStream(filePath);
            inputReader = new InputStreamReader(in);
            br = new BufferedReader(inputReader);
            String newLine = null;
            while ((newLine = br.readLine()) != null) {
                if (which == 1) {
                    // Marker lines are skipped; any other line needs exactly three comma-separated
                    // fields: start time, end time and chunk URL.
                    if (newLine.equals("index_start") || newLine.equals("index_end")) {
                        continue;
                    }
                    String[] content = newLine.split(",");
                    if (content == null || content.length != 3) {
                        continue;
                    }
                    indexQueue.offer(new IndexBean(Integer.valueOf(content[0]), Integer.valueOf(content[1]), content[2]));
                }
                if (which == 2) {
                    final BaseChat baseChat = ChatFactory.createChildChat(newLine);
                    if (baseChat != null) {
                        if (!offsetInitialized) {
                            // Links absolute chat time to relative index time; e.g. a first chat
                            // at 5000 with startTime 0 gives an offset of 5000.
                            timeOffset = baseChat.time - startTime;
                            //offsetInitialized表示timeOffset的初始化标识
                            offsetInitialized = true;
                        }
                        if (baseChat.time >= newlyTimeOffsetSeconds) {
                            chatQueue.offer(baseChat);
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (inputReader != null) {
                    inputReader.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * The base directory plus "subtitle/" is used whether or not the base ends in a slash. An
     * existing directory is wiped and created again, so every new manager clears every replay's
     * cache. If the base directory cannot be read, cacheDir stays null.
     */
    private void ensureCacheDir(Context context) {
        if (cacheDir == null) {
            try {
                String dir = FileUtilsLite.getBaseDir();
                if (dir.endsWith("/")) {
                    cacheDir = dir + "subtitle/";
                } else {
                    cacheDir = dir + "/subtitle/";
                }
            } catch (Exception e) {
                // 获取不到目录时保持为空
            }
        }
        if (cacheDir == null) {
            return;
        }
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        } else {
            deleteFile(cacheDir);
            file.mkdirs();
        }
    }

    /**
     * Downloads one chunk to path and keeps fetching further chunks until the chat queue reaches
     * 5000. The last parameter is the minimum absolute chat time, not the field of the same name.
     * A request older than the freshness time is not even sent.
     */
    private void downloadSubtitle(final String url, final String path, final long requestTime, final long timeOffset) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim()) || TextUtils.isEmpty(path) || requestTime < getFreshnessTime()) {
            return;
        }

        HttpListener<File> listener = new HttpListener<File>() {

            @Override
            public void onResponse(File file) {

                // The check runs again when the response arrives, because a seek may have happened
                // while the download was in progress.
                if (requestTime >= getFreshnessTime()) {

                    parseFile(path, 2, timeOffset);

                    // Reaching the threshold stops the chain; pollDueChats starts the next
                    // download once the queue drains.
                    if (getChatQueueSize() >= preDownloadThreshold) {
                        loadFinished = true;
                        fetchPending = true;
                    } else {
                        IndexBean indexBean = indexQueue.poll();
                        int index = indexCount - indexQueue.size();
                        if (indexBean != null) {
                            String toFilePath = cacheDir + replayId + "/sub/" + replayId + "_" + index + ".txt";
                            // The same requestTime is passed down the chain, so one seek stops the
                            // whole chain.
                            downloadSubtitle(indexBean.subPath, toFilePath, requestTime, timeOffset);
                        }
                    }
                } else {
                    LivingLog.logWarning("zhusiyu", "read file failure! not fresh!" + timeOffset);
                }
            }

            @Override
            public void onFailure(HttpError e) {

                Log.d("zhusiyu", "e = " + e.toString());
                LivingLog.logDebug("zhusiyu", "Downloading subtitle Http request failure!");
                // The failed chunk is deleted and its chats are lost; the chain moves on to the
                // next index entry instead of trying again.
                deleteFile(path);
                if (requestTime >= getFreshnessTime()) {
                    IndexBean indexBean = indexQueue.poll();
                    int index = indexCount - indexQueue.size();
                    if (indexBean != null) {
                        downloadSubtitle(indexBean.subPath, cacheDir + replayId + "/sub/" + replayId + "_" + index + ".txt", requestTime, timeOffset);
                    }
                }
            }
        };

        DownloadFileRequest request = new DownloadFileRequest(url, listener) {
            @Override
            public File getFile() {
                return new File(path);
            }

            @Override
            public void onDownloadProgress(long progress, long total, boolean isFinish) {

            }
        };
        httpTask = HttpClient.addRequest(request);
    }

    /**
     * Downloads the index to its cache path, then checks and loads it, starting at currentTime. A
     * failed download deletes the partial file, so seekTo() downloads it again instead of reading
     * a broken copy.
     */
    private void downloadIndex(String url, final String cacheDir, String replayId, final long currentTime) {
        final String indexFilePath = cacheDir + replayId + "/" + replayId + "_index.txt";

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(indexFilePath) || TextUtils.isEmpty(url.trim())) {
            return;
        }
        HttpListener<File> listener = new HttpListener<File>() {

            @Override
            public void onResponse(File file) {
                checkIndexFile(indexFilePath, cacheDir, currentTime);
            }

            @Override
            public void onFailure(HttpError e) {
                LivingLog.logDebug("zhusiyu", "Downloading subtitle index Http request failure!");
                // 对于数据本身失败的请求，则删除掉
                deleteFile(indexFilePath);
            }
        };

        DownloadFileRequest request = new DownloadFileRequest(url, listener) {

            @Override
            public File getFile() {
                return new File(indexFilePath);
            }

            @Override
            public void onDownloadProgress(long progress, long total, boolean isFinish) {

            }
        };
        httpTask = HttpClient.addRequest(request);
    }

    // 控制向消息队列中塞入弹幕的速度
    private class ParseJob extends TimerTask {
        private boolean cancelled = false;
        private long currentTime;

        ParseJob(long currentTime) {
            this.currentTime = currentTime;
        }

        @Override
        public boolean cancel() {
            // The flag stops playLoop; TimerTask.cancel alone would not end a run that is already
            // executing.
            cancelled = true;
            return super.cancel();
        }

        public void setCurrentTime(long currentTime) {
            this.currentTime = currentTime;
        }

        @Override
        public void run() {
            this.playLoop();
        }

        private void playLoop() {
            final long DEFAULT_SLEEP_TIME = 1000;
            while (running && !cancelled) {
                try {
                    if (chatQueue.isEmpty()) {
                        Thread.sleep(DEFAULT_SLEEP_TIME);
                        currentTime = currentTime + 1;
                        continue;
                    }
                    if (paused) {
                        Thread.sleep(DEFAULT_SLEEP_TIME);
                        currentTime = currentTime + 1;
                        continue;
                    }
                    LinkedList<BaseChat> chats = pollDueChats(currentTime);

                    if (chats.isEmpty()) {
                        Thread.sleep(DEFAULT_SLEEP_TIME);
                        currentTime = currentTime + 1;
                        continue;
                    }
                    while (!chats.isEmpty()) {
                        BaseChat chat = chats.poll();
                        LivingLog.logInfo(logTag, "currentTime = " + currentTime);
                        LivingLog.logInfo(logTag, "name = " + Thread.currentThread().getName());
                        EventBusManager.getInstance().getBus().post(chat);
                    }
                } catch (Exception e) {
                    try {
                        Thread.sleep(DEFAULT_SLEEP_TIME);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * One index line: a start and end in relative time and the chunk URL; only the first entry's
     * start time is kept, as the base for the offset.
     */
    private class IndexBean {
        int startTime, endTime;
        String subPath;

        IndexBean(int startTime, int endTime, String subPath) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.subPath = subPath;
        }

    }

}
