package com.qihoo.persistence;

/**
 * Base of the objects kept as rows of an {@link AbsTable}.
 */
public abstract class AbsTableEntity {
}
