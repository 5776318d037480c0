/*
 * Contract for a per-tag display statistics collector, implemented by DisplayStatisticManagerImpl
 * and driven by DisplayStatisticRouter. It covers recording items as they appear, reporting items
 * that were shown, clearing state, and uploading cached reports once uploading has been enabled.
 */
package com.bralefen.main.statistic;

import android.view.View;

public interface DisplayStatisticManager {
    void processAppear(String tag, View view);

    void uploadReports();

    void addAppearItem(String tag, DisplayStatisticManagerImpl.ReportItem reportItem);

    void clear();

    void reportDisplay(long attachAt, long until, String tag, String tjdot);

    void reportViewDisplay(long attachAt, long until, String tag, View view);

    void enableUpload();

    void reportItem(DisplayStatisticManagerImpl.ReportItem reportItem);

    void addAppear(long attachAt, long until, String tag, String tjdot);
}
