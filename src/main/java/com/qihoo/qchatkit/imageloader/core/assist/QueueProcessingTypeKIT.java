package com.qihoo.qchatkit.imageloader.core.assist;

/** The order in which waiting loads run: first asked first (FIFO) or last asked first (LIFO). */
public enum QueueProcessingTypeKIT {
    FIFO,
    LIFO
}
