/*
 * Holds a web app's full item list and splits it into fixed-size pages for display.
 * processForMultiPage reads webAppEntireList and replaces wanMultiPageList with a new list of
 * pages. Callers therefore fill webAppEntireList before calling it and read wanMultiPageList
 * afterwards. The Parcelable methods write and read no fields, so a parceled copy arrives with a
 * null webAppEntireList and an empty page list.
 */
package com.bralefen.h5plugin.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WebAppData implements Parcelable {

    public String url;

    /**
     * 这是web app里实际的实体对象列表
     */
    public List<WebAppWatchLiveItemBean> webAppEntireList;

    /**
     * 这是根据分页情况设置的可分页的实体对象列表
     */
    public List<List<WebAppWatchLiveItemBean>> wanMultiPageList = new ArrayList<>();

    /**
     * 按照给定的分页条目数，对web app里app列表进行分页处理
     *
     * @param pageCount 分页条数
     */
    public void processForMultiPage(int pageCount) {
        // With no source list or a page size of zero or less, the method returns at once and keeps
        // the previous pages. Before the first successful call that is the empty list set at
        // declaration.
        if (webAppEntireList == null || pageCount <= 0) {
            return;
        }

        // Worked example: 7 items with pageCount 3 gives divideCount 2 and remainder 1.
        int divideCount = webAppEntireList.size() / pageCount;
        int remainder = webAppEntireList.size() % pageCount;
        // A partial last page adds one page, so the 7-item example needs 2 + 1 = 3 pages; 6 items
        // would give exactly 2.
        int actualSize = divideCount + (remainder == 0 ? 0 : 1);

        // Every page list is created up front, so the fill loop below can index pages directly.
        List<List<WebAppWatchLiveItemBean>> dstList = new ArrayList<>(actualSize);
        for (int i = 0; i < actualSize; i++) {
            dstList.add(new ArrayList<>());
        }

        for (int indIndex = 0; indIndex < webAppEntireList.size(); indIndex++) {
            // Integer division maps item positions to pages: with pageCount 3, items 0–2 go to
            // page 0, items 3–5 to page 1 and item 6 to page 2.
            int destIndex = indIndex / pageCount;
            if (destIndex < 0 || destIndex >= dstList.size()) {
                return;
            }
            List<WebAppWatchLiveItemBean> itemBeans = dstList.get(destIndex);
            if (itemBeans == null) {
                dstList.add(new ArrayList<>());
            }
            itemBeans.add(webAppEntireList.get(indIndex));
        }
        // The new pages replace the old list rather than extend it. An empty source list produces
        // an empty page list.
        wanMultiPageList = dstList;
    }

    public WebAppData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, and the matching constructor reads nothing; the two must stay in step if
     * fields are ever parceled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected WebAppData(Parcel in) {
    }

    public static final Creator<WebAppData> CREATOR = new Creator<WebAppData>() {
        @Override
        public WebAppData createFromParcel(Parcel source) {
            return new WebAppData(source);
        }

        @Override
        public WebAppData[] newArray(int size) {
            return new WebAppData[size];
        }
    };
}
