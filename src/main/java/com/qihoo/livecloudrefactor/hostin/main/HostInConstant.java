package com.qihoo.livecloudrefactor.hostin.main;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Shared constants and state of the co-host (link) module. */
public class HostInConstant {
    /** Uids currently joined to the link channel, the local one included. */
    public static final Set<String> linkUidSet = Collections.synchronizedSet(new HashSet<String>());

    /** How the local camera feeds the link engine: GPU texture or preview-frame callbacks. */
    public enum VideoCapture {
        RECORD_GPU, RECORD_ONPREVIEWFRAME
    }
}
