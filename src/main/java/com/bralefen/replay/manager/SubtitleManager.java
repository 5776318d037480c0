/*
 * Downloads a replay's subtitle index and its chat segment files into a local cache, parses them
 * into in-memory queues, and plays the chats back on a timer thread by posting them to the event
 * bus as a player clock advances. Construction wipes the cache and starts a background index
 * download. checkIndexFile validates that file's first and last lines, then loadIndex fills
 * indexQueue, skips entries that end before the start time and downloads the first needed segment.
 * Each finished segment is parsed into chatQueue and chains the next download until 5000 chats are
 * buffered, and pollChats resumes the chain later. jumpTo and release rely on start() having
 * created parseJob and the timer; startTimestamp marks which downloads are still current.
 */
package com.bralefen.replay.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.didiglobal.booster.instrument.ShadowThread;
import com.didiglobal.booster.instrument.ShadowTimer;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatFactory;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.FileRequestListener;
import com.bralefen.ppio.IPPIODownloadStateListener;
import com.bralefen.ppio.PreDownloadFileRequest;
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

    private final String tag = SubtitleManager.class.getSimpleName();
    /**
     * Gap between chat timestamps and player time, set once as the first parsed chat's time minus
     * firstIndexTime. For example, chat time 1005 and index start 5 give 1000, so player time 30
     * maps to chat time 1030.
     */
    long timeOffset;
    /**
     * Start time of the first index entry, recorded only until timeOffset has been set.
     */
    private int firstIndexTime;
    /**
     * Volatile because jumpTo swaps in a new instance from its worker thread while the timer
     * thread and download callbacks keep reading this field.
     */
    volatile LinkedBlockingDeque<BaseChat> chatQueue;
    volatile LinkedBlockingDeque<IndexBean> indexQueue;
    String cacheDir = null;
    private ParseJob parseJob;
    private Timer timer;
    private HttpTask downloadTask;
    /**
     * Entry count right after parsing the index. Subtracting the remaining queue size gives the
     * 1-based position of the entry just polled: with 10 entries, polling the third leaves 7, so
     * subId is 3.
     */
    private int indexCount = 0;
    /**
     * Set when the segment chain stops at 5000 buffered chats, so that pollChats knows it must
     * restart the chain itself.
     */
    private boolean loadFinished = false;
    private boolean running = false;
    /**
     * Starts paused, so ParseJob emits nothing until setPaused(false) is called.
     */
    private boolean paused = true;
    private boolean timeOffsetSet = false;
    private boolean needLoad = true;
    /**
     * Generation marker. A download whose start value is older than this was begun before the last
     * jumpTo, so its results are ignored.
     */
    private volatile long startTimestamp = System.currentTimeMillis();
    String sourceUrl;
    String replayId;

    public SubtitleManager(Context context, String replayId, String sourceUrl) {
        this.sourceUrl = sourceUrl;
        // The queues are created before init because the download thread started there may fill
        // them.
        this.chatQueue = new LinkedBlockingDeque<>();
        this.indexQueue = new LinkedBlockingDeque<>();
        this.init(context, replayId);
    }

    /**
     * Returns early, leaving replayId null, when no id is given or no cache directory could be
     * prepared.
     */
    private void init(Context context, final String replayId) {
        if (TextUtils.isEmpty(replayId)) return;
        this.prepareDirs(context);

        if (TextUtils.isEmpty(cacheDir)) return;
        this.replayId = replayId;

        // Clears leftovers for this replay so that jumpTo's existence check cannot reuse an index
        // file from an earlier session.
        File file = new File(cacheDir + replayId + "/");
        if (file.exists()) {
            deleteFile(cacheDir + replayId + "/");
        }
        FileUtilsLite.createDir(cacheDir + replayId + "/");

        Thread thread = new Thread(ShadowThread.makeThreadName("SubtitleManager-init", "\u200bcom.bralefen.replay.manager.SubtitleManager$1")) {
            @Override
            public void run() {
                // timeOffset is still 0 here, so the index is loaded from the very start of the
                // replay.
                downloadIndex(sourceUrl, cacheDir, replayId, timeOffset);
            }
        };
        ShadowThread.setThreadName(thread, "\u200bcom.bralefen.replay.manager.SubtitleManager");
        thread.start();
    }

    /**
     * Builds cacheDir as the base directory plus "subtitle/" with exactly one separator, e.g.
     * "/data/x" becomes "/data/x/subtitle/". An existing directory is deleted and recreated, so
     * the whole subtitle cache, not only this replay's, is emptied.
     */
    private void prepareDirs(Context context) {
        if (null == cacheDir) {
            try {
                String base = FileUtilsLite.getBaseDir();
                if (base.endsWith("/")) {
                    cacheDir = base + "subtitle/";
                } else {
                    cacheDir = base + "/subtitle/";
                }
            } catch (Exception e) {
                //do nothing
            }
        }

        File subtitleDir = new File(cacheDir);
        if (!subtitleDir.exists()) {
            subtitleDir.mkdirs();
        } else {
            deleteFile(cacheDir);
            subtitleDir.mkdirs();
        }
    }

    final void loadIndex(final String cacheDir, final String replayId, final long startTime) {
        String indexFileName = cacheDir + replayId + "/" + replayId + "_index.txt";
        // startTime is in chat time, and subtracting timeOffset brings it back to index time.
        // jumpTo passes time plus timeOffset, so countTime equals the requested player time.
        final long countTime = startTime - timeOffset;
        if (TextUtils.isEmpty(cacheDir) || TextUtils.isEmpty(replayId))
            return;
        // Mode 1 ignores the time argument; it only fills indexQueue.
        this.parseFile(indexFileName, 1, getStartTimestamp());
        indexCount = indexQueue.size();
        IndexBean index = indexQueue.poll();
        if (index == null) {
            return;
        }
        if (!timeOffsetSet) {
            firstIndexTime = index.startTime;
        }
        // Drops entries that end before the target. With entries 0–60 and 60–120 and a countTime
        // of 90, the first is dropped and the second is downloaded.
        while (index != null && index.endTime < countTime) {
            index = indexQueue.poll();
        }
        int subId = indexCount - indexQueue.size();
        if (index != null) {
            // Passing the current wall time as start lets the download pass the freshness check;
            // startTime is the chat-time threshold used when this segment is parsed.
            downloadSegment(index.url, this.cacheDir + replayId + "/sub/" + replayId + "_" + subId + ".txt", System.currentTimeMillis(), startTime);
        }
    }

    /**
     * start is the generation time of the chain and is carried unchanged to every follow-up
     * download, so the whole chain stops once jumpTo raises startTimestamp. end is the minimum
     * chat time that is kept.
     */
    private void downloadSegment(final String url, final String filePath, final long start, final long end) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim()) || TextUtils.isEmpty(filePath) || start < getStartTimestamp())
            return;

        FileRequestListener listener = new FileRequestListener<File>() {
            @Override
            public void onResponse(final File response) {
                // Holding the same lock that jumpTo takes while swapping the queues makes the
                // freshness check and the parse atomic, so stale data never lands in the new
                // queues.
                synchronized (SubtitleManager.this) {
                    if (start >= getStartTimestamp()) {
                        parseFile(filePath, 2, end);
                    } else {
                        LivingLog.logWarning("devuser", "read file failure! not fresh!" + end);
                        return;
                    }
                }
                // Keeps chaining segment downloads while fewer than 5000 chats are buffered.
                // Otherwise it records the stop so pollChats can resume the chain once the queue
                // drains.
                if (getChatCount() < 5000) {
                    IndexBean index = indexQueue.poll();
                    int subId = indexCount - indexQueue.size();
                    if (index != null) {
                        downloadSegment(index.url, cacheDir + replayId + "/sub/" + replayId + "_" + subId + ".txt", start, end);
                    }
                } else {
                    loadFinished = true;
                    needLoad = true;
                }
            }

            @Override
            public void onFailure(HttpError e) {
                Log.d("devuser", "e = " + e.toString());
                LivingLog.logDebug("devuser", "Downloading subtitle Http request failure!");
                // Removes the partial file and moves on to the next index entry, so a failed
                // segment is skipped rather than retried, but only while the chain is still
                // current.
                deleteFile(filePath);
                if (start >= getStartTimestamp()) {
                    IndexBean index = indexQueue.poll();
                    int subId = indexCount - indexQueue.size();
                    if (index != null) {
                        downloadSegment(index.url, cacheDir + replayId + "/sub/" + replayId + "_" + subId + ".txt", start, end);
                    }
                }
            }

            @Override
            public void onAsyncResponse(File response) {
            }
        };
        PreDownloadFileRequest request = new PreDownloadFileRequest();
        request.setUrl(url);
        request.setSavePath(filePath);
        request.setListener(listener);

        request.setStateListener(new IPPIODownloadStateListener() {
            @Override
            public void onTaskStart(HttpTask task) {
                // Keeps the latest task so jumpTo, release and cancelDownload can cancel whichever
                // download is running.
                downloadTask = task;
            }

            @Override
            public void onProgress(long downloadSize, long totalSize, boolean isSuccess) {
            }
        });
        request.execute();
    }

    private long getStartTimestamp() {
        return startTimestamp;
    }

    private int getChatCount() {
        return this.chatQueue.size();
    }

    // mode 1 reads index entries, mode 2 reads chat lines newer than currentTime
    private synchronized void parseFile(String filePath, int mode, long currentTime) {

        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            inputReader = new InputStreamReader(inputStream);
            bufReader = new BufferedReader(inputReader);

            // Read errors are only logged, so the queues keep whatever lines were parsed before
            // the failure.
            String line;
            while ((line = bufReader.readLine()) != null) {
                if (mode == 1) {
                    if (line.equals("index_start") || line.equals("index_end")) {
                        continue;
                    }
                    String[] sourceArray = line.split(",");
                    // Index lines must split into exactly three comma-separated fields, start, end
                    // and URL, so a line whose URL contains a comma is ignored.
                    if (sourceArray != null && sourceArray.length == 3) {
                        int startTime = Integer.valueOf(sourceArray[0]);
                        int endTime = Integer.valueOf(sourceArray[1]);
                        String url = sourceArray[2];
                        indexQueue.offer(new IndexBean(startTime, endTime, url));
                    }
                }

                if (mode == 2) {
                    BaseChat chat = ChatFactory.createChildChat(line);
                    if (chat != null) {
                        if (!timeOffsetSet) {
                            // The first chat parsed after construction fixes the offset for the
                            // rest of the session, including later jumps.
                            timeOffset = chat.time - firstIndexTime;
                            timeOffsetSet = true;
                        }
                        // Chats earlier than currentTime are discarded, so a jump into the middle
                        // of a segment starts at the requested time.
                        if (chat.time >= currentTime) {
                            chatQueue.offer(chat);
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
                if (bufReader != null)
                    bufReader.close();
                if (inputReader != null)
                    inputReader.close();
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    final void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    // the index file is only used when its first line is index_start and its last line starts with index_end
    private void checkIndexFile(String filePath, String cacheDir, long start) {

        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(filePath, "r");
            // An empty file is routed to the FileNotFoundException handler, so it is only logged.
            long len = file.length();
            if (len == 0L) {
                throw new FileNotFoundException();
            } else {
                long pos = 0;
                // Scans forward from byte 1 for the first newline, whose offset equals the
                // header's length: "index_start\n…" stops at 11 and reads 11 bytes. With no
                // newline, pos becomes len and the whole file is compared.
                while (pos < len - 1) {
                    pos++;
                    file.seek(pos);
                    if (file.readByte() == '\n') {
                        break;
                    }
                }
                if (pos == len - 1) {
                    pos = len;
                }
                file.seek(0);
                byte[] bytes = new byte[(int) pos];
                file.read(bytes);
                String headLine = new String(bytes);
                if (!headLine.equals("index_start")) {
                    LivingLog.logWarning("devuser", "Checking head failure, head:" + headLine);
                    file.close();
                    // A bad header deletes the whole cacheDir passed in, so the downloaded index
                    // is discarded.
                    deleteFile(cacheDir);
                    return;
                } else {
                    pos = len - 1;
                    // Scans backward for the newline before the last line, starting one byte
                    // before the end, so a trailing newline is included in the tail.
                    // "…\nindex_end\n" reads "index_end\n", which is why startsWith is used rather
                    // than equals.
                    while (pos > 0) {
                        pos--;
                        file.seek(pos);
                        if (file.readByte() == '\n') {
                            break;
                        }
                    }
                    // When no earlier newline exists, the tail starts at byte 0, so the pointer is
                    // rewound there instead of resting after the byte just read.
                    if (pos == 0) {
                        file.seek(pos);
                    }
                    bytes = new byte[(int) (len - pos)];
                    file.read(bytes);
                    String tailLine = new String(bytes);
                    if (!tailLine.startsWith("index_end")) {
                        LivingLog.logWarning("devuser", "Checking tail failure, tail:" + tailLine);
                        file.close();
                        deleteFile(cacheDir);
                        return;
                    } else {
                        file.close();
                        if (new File(this.cacheDir + replayId + "/" + replayId + "_index.txt").exists()) {
                            loadIndex(this.cacheDir, replayId, start);
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            LivingLog.logDebug("devuser", "File does not exist!");
            e.printStackTrace();
        } catch (IOException e) {
            LivingLog.logDebug("devuser", "Downloading main subtitle file not complete!!");
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    final void deleteFile(String filePath) {
        // Recursive, so it is used both for single files and for whole directories.
        FileUtilsLite.deleteDirRecursive(filePath);
    }

    final void downloadIndex(final String url, final String cacheDir, final String replayId, final long startTime) {
        final String indexFileName = cacheDir + replayId + "/" + replayId + "_index.txt";
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(indexFileName) || TextUtils.isEmpty(url.trim()))
            return;

        FileRequestListener listener = new FileRequestListener<File>() {
            @Override
            public void onResponse(final File response) {
                // The download is validated before loading, so a truncated index is rejected by
                // its missing tail line.
                checkIndexFile(indexFileName, cacheDir, startTime);
            }

            @Override
            public void onFailure(HttpError e) {
                LivingLog.logDebug("devuser", "Downloading subtitle index Http request failure!");
                deleteFile(indexFileName);
            }

            @Override
            public void onAsyncResponse(File response) {
            }
        };
        PreDownloadFileRequest request = new PreDownloadFileRequest();
        request.setUrl(url);
        request.setSavePath(indexFileName);
        request.setListener(listener);

        request.setStateListener(new IPPIODownloadStateListener() {
            @Override
            public void onTaskStart(HttpTask task) {
                downloadTask = task;
            }

            @Override
            public void onProgress(long downloadSize, long totalSize, boolean isSuccess) {
            }
        });
        request.execute();
    }


    //time polled from chatQueue is in the format of Player time, so we should add timeOffset to adapt
    public LinkedList<BaseChat> pollChats(long currentTime) {
        // Both emptiness checks below return an empty list, which ParseJob treats as idle.
        currentTime = currentTime + timeOffset;
        LinkedList<BaseChat> chatsList = new LinkedList<BaseChat>();
        if (chatQueue.isEmpty()) {
            return chatsList;
        }
        if (getChatCount() == 0) {
            return chatsList;
        }
        // Drops chats that are already at least 2 time units behind the adjusted clock, so a late
        // poll does not flush a backlog of stale chats in one burst. The queue may empty while
        // dropping, so each peek() is guarded by an emptiness check.
        while (!chatQueue.isEmpty() && chatQueue.peek().time + 2 <= currentTime) {
            chatQueue.poll();
        }
        // With an adjusted time of 1030 and queued times 1027, 1029, 1030 and 1031, the loop above
        // drops 1027, this loop returns 1029 and 1030, and 1031 stays queued.
        while (!chatQueue.isEmpty() && chatQueue.peek().time <= currentTime) {
            chatsList.add(chatQueue.poll());
            if (getChatCount() == 0) {
                return chatsList;
            }
        }
        // Restarts a chain that stopped at the chat limit, using the current chat time as the
        // filter. needLoad allows only one restart until the chain stops again.
        if (loadFinished && getChatCount() < 5000 && needLoad) {
            IndexBean index = indexQueue.poll();
            int subId = indexCount - indexQueue.size();
            if (index != null) {
                downloadSegment(index.url, cacheDir + replayId + "/sub/" + replayId + "_"
                        + subId + ".txt", System.currentTimeMillis(), currentTime);
                needLoad = false;
            }
        }
        return chatsList;
    }


    public void jumpTo(long time) {
        // startTime is in chat time; parseJob gets the raw player time because pollChats adds the
        // offset itself.
        final long startTime = time + timeOffset;
        this.parseJob.setCurrentTime(time);
        if (null != this.downloadTask) {
            // Cancelling the running download keeps its file from being parsed into the queues
            // about to be replaced.
            this.downloadTask.cancel();
        }
        Thread thread = new Thread(ShadowThread.makeThreadName("SubtitleManager-jumpTime", "\u200bcom.bralefen.replay.manager.SubtitleManager$2")) {
            @Override
            public void run() {
                // Old segments are deleted, then startTimestamp is bumped and the queues replaced
                // under the lock that guards parsing. Callbacks from earlier downloads then fail
                // the freshness check and leave the new queues alone.
                deleteFile(cacheDir + replayId + "/sub/");
                synchronized (SubtitleManager.this) {
                    setStartTimestamp(System.currentTimeMillis());
                    chatQueue = new LinkedBlockingDeque<>();
                    indexQueue = new LinkedBlockingDeque<>();
                }
                // Reuses a cached index when it exists; otherwise the index is downloaded and
                // validated again.
                if (new File(cacheDir + replayId + "/" + replayId + "_index.txt").exists()) {
                    loadIndex(cacheDir, replayId, startTime);
                } else {
                    downloadIndex(sourceUrl, cacheDir, replayId, startTime);
                }
            }
        };
        ShadowThread.setThreadName(thread, "\u200bcom.bralefen.replay.manager.SubtitleManager");
        thread.start();
    }

    public void release() {
        // The running flag is left unchanged; the timer loop ends through parseJob's cancelled
        // flag instead.
        this.chatQueue.clear();
        this.indexQueue.clear();
        if (null != this.parseJob) {
            this.parseJob.cancel();
            this.parseJob = null;
        }
        if (null != this.timer) {
            this.timer.cancel();
            this.timer = null;
        }
        if (null != this.downloadTask) {
            this.downloadTask.cancel();
        }
        // Removes only this replay's directory, index included, so a later jumpTo would download
        // the index again.
        deleteFile(cacheDir + replayId);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void restart() {
        // Restart jumps to player time 0, the start of the replay.
        jumpTo(0);
    }

    public void start() {
        // Scheduled once with no delay, and the loop runs until cancelled. running must already be
        // true when the task starts, or playLoop returns at once. Repeat calls do nothing while
        // the timer exists.
        if (null == this.parseJob) {
            this.parseJob = new ParseJob(timeOffset);
        }
        if (null == this.timer) {
            this.timer = new ShadowTimer("\u200bcom.bralefen.replay.manager.SubtitleManager");
            if (null != this.timer) {
                timer.schedule(this.parseJob, 0);
            }
        }
    }

    public void cancelDownload() {
        if (null != this.downloadTask) {
            this.downloadTask.cancel();
        }
    }

    /**
     * One parsed index line: a segment's time range in index units and its URL.
     */
    private class IndexBean {
        int startTime;
        int endTime;
        String url;

        int subId;

        IndexBean(int startTime, int endTime, String url) {
            super();
            this.startTime = startTime;
            this.endTime = endTime;
            this.url = url;
        }
    }

    /**
     * Timer task that owns a player clock advanced by pollChats' caller rather than by wall time.
     */
    private class ParseJob extends TimerTask {
        private boolean cancelled = false;
        private long currentTime;

        ParseJob(long currentTime) {
            this.currentTime = currentTime;
        }

        public void setCurrentTime(long currentTime) {
            this.currentTime = currentTime;
        }

        @Override
        public boolean cancel() {
            // Setting the flag ends playLoop; TimerTask.cancel alone does not stop a task that is
            // already running.
            this.cancelled = true;
            return super.cancel();
        }

        @Override
        public void run() {
            this.playLoop();
        }

        private void playLoop() {
            // Each idle pass, whether the queue is empty, playback is paused or nothing is due,
            // sleeps one second and advances the clock by 1, so clock units are roughly seconds.
            // After chats are posted, the loop repeats without advancing, and the next poll
            // usually comes back empty.
            while (running && !cancelled) {
                try {
                    if (chatQueue.isEmpty()) {
                        Thread.sleep(1000);
                        this.currentTime++;
                        continue;
                    }
                    if (paused) {
                        Thread.sleep(1000);
                        this.currentTime++;
                        continue;
                    }

                    LinkedList<BaseChat> chatsList = pollChats(this.currentTime);
                    if (chatsList.isEmpty()) {
                        Thread.sleep(1000);
                        this.currentTime++;
                        continue;
                    }

                    while (!chatsList.isEmpty()) {
                        BaseChat chat = chatsList.poll();
                        LivingLog.logInfo(tag, "currentTime = " + this.currentTime);
                        LivingLog.logInfo(tag, "name = " + Thread.currentThread().getName());
                        // Chats are posted from the timer thread, so subscribers receive them off
                        // the main thread unless the bus redirects them.
                        EventBusManager.getInstance().getBus().post(chat);
                    }
                } catch (Exception e) {
                    // Any failure waits one second without advancing the clock, then retries.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }
}
