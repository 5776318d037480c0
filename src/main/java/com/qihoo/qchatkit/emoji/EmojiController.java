/*
 * Works out how many pager pages an emoji list fills in portrait or landscape, and loads emoji
 * names from a raw text resource. The layout values sit in static fields that each page-count
 * method overwrites, so NumAtPage holds the per-page size of whichever orientation was computed
 * last. getEmojiList reads every line of the resource and keeps, from lines shaped like
 * key=name.ext, the part between the equals sign and the last dot. The single instance is built
 * lazily through the holder class.
 */
package com.qihoo.qchatkit.emoji;

import android.content.Context;
import android.text.TextUtils;
import android.widget.GridView;

import com.qihoo.qchatkit.push.ALog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class EmojiController
{
    /**
     * Columns per page row, shared by all callers and reset by each page-count method.
     */
    private static int itemCount = 7;
    private static int row = 3;
    /**
     * Set to 20 by the portrait count and to 23 by the landscape count.
     */
    public static int NumAtPage = 20;

    public int getEmojiViewPagerCount(List<String> emojiList)
    {
        itemCount = 7;
        row = 3;
        NumAtPage = 20;
        int totalCount = emojiList.size();
        // A page holds one emoji fewer than its cells; with 3 rows of 7 that is 20 per page.
        int itemPageCount = row*itemCount-1;//每一页最多显示表情数目
        int totalPageCount_old = totalCount/itemPageCount + 1;
        ALog.i("wjw02", "--EmojiController--getEmojiViewPagerCount--totalCount-->"+totalCount);
        ALog.i("wjw02", "--EmojiController--getEmojiViewPagerCount--itemPageCount-->"+itemPageCount);
        ALog.i("wjw02", "--EmojiController--getEmojiViewPagerCount--totalPageCount_old-->"+totalPageCount_old);
        // Rounds the division up: 45 emojis give 45/20+1 = 3 with remainder 5, so 3 pages; 40 give
        // 3 with remainder 0, so 2 pages; an empty list gives 0 pages.
        int totalPageCount = (totalCount%itemPageCount==0? totalPageCount_old-1 : totalPageCount_old);
        ALog.i("wjw02", "--EmojiController--getEmojiViewPagerCount--totalPageCount-->"+totalPageCount);
        return totalPageCount;
    }

    public int getEmojiViewPagerCount_LANDSCAPE(List<String> emojiList)
    {
        itemCount = 12;
        row = 2;
        // With 2 rows of 12 a page holds 23; for example 46 emojis give 46/23+1 = 3, remainder 0,
        // so 2 pages.
        NumAtPage = row*itemCount - 1;
        int totalCount = emojiList.size();
        int itemPageCount = row*itemCount-1;//每一页最多显示表情数目
        int totalPageCount_old = totalCount/itemPageCount + 1;
        ALog.i("wjw02", "--EmojiController--getEmojiViewPagerCount--totalCount-->"+totalCount);
        ALog.i("wjw02", "--EmojiController--getEmojiViewPagerCount--itemPageCount-->"+itemPageCount);
        ALog.i("wjw02", "--EmojiController--getEmojiViewPagerCount--totalPageCount_old-->"+totalPageCount_old);
        int totalPageCount = (totalCount%itemPageCount==0? totalPageCount_old-1 : totalPageCount_old);
        ALog.i("wjw02", "--EmojiController--getEmojiViewPagerCount--totalPageCount-->"+totalPageCount);
        return totalPageCount;
    }

    public static EmojiController getInstance() {
        // The JVM initializes InstanceHolder on first access, so the instance is created once,
        // lazily, without explicit locking.
        return InstanceHolder.emojiController;
    }

    private EmojiController() {
    }

    public static final class InstanceHolder {
        public static final EmojiController emojiController = new EmojiController();
    }


    /**
     * 配置规则
     */
    private static final int ROW_SPACING = 455;
    private static final int COLUMN_WIDTH = 255;
    private static final int NUM_COLUMNS = 22;


    public void configGridView() {
        GridView gv = null;
        gv.setVerticalSpacing(ROW_SPACING);
        gv.setColumnWidth(COLUMN_WIDTH);
        gv.setNumColumns(NUM_COLUMNS);
    }

    private List<String> getFilename(List<String> fileNameList) {
        // An empty input list yields null rather than an empty list.
        if (fileNameList.size() <= 0) {
            return null;
        }
        List<String> fileNameStrList = new ArrayList<String>();
        for (String line : fileNameList) {
            // Blank lines are skipped; every other line needs an equals sign with a dot after it,
            // or split and substring throw. For example a=b.png yields b.
            if (!TextUtils.isEmpty(line) ) {
                String[] split = line.split("=");
                String fileName = split[1].substring(0, split[1].lastIndexOf("."));
                fileNameStrList.add(fileName);
            }
        }
        return fileNameStrList;
    }

    private List<String> readEmojiFile(Context context, int resource) {
        List<String> emojiList = new ArrayList<String>();
        // openRawResource throws Resources.NotFoundException if the id does not name a raw
        // resource.
        InputStream emojiInputStream = context.getResources().openRawResource(resource);
        BufferedReader emojiBufferedReader = null;
        try {
            emojiBufferedReader = new BufferedReader(new InputStreamReader(
                    emojiInputStream, "UTF-8"));
            String line = "";
            // Each line is kept as read, including empty ones, which getFilename later skips.
            while ((line = emojiBufferedReader.readLine()) != null) {
                emojiList.add(line);
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            // On any read failure the method returns null, and the finally block still closes the
            // stream.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                emojiInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return emojiList;
    }

    public List<String> getEmojiList(Context context, int id) {
        return getFilename(readEmojiFile(context, id));
    }

}
