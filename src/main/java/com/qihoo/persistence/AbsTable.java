package com.qihoo.persistence;

/**
 * A table whose rows are objects of type T; subclasses name the table by their type.
 */
public abstract class AbsTable<T> {
}
