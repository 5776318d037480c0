// Stand-in for WCDB (com.tencent.wcdb.Cursor), whose native engine cannot run on this host: the platform cursor type.
package com.tencent.wcdb;

/** A query's rows: the platform cursor, as WCDB's own cursor extends it. */
public interface Cursor extends android.database.Cursor {
}
