/*
 * Binds CameraInfo records to a table through AbsTable, adding no behaviour.
 */
package com.dalvalor.db;

import com.qihoo.persistence.AbsTable;

public class ToffeeCameraHistoryTable extends AbsTable<CameraInfo> {
}
