// Stand-in for Xiaomi push (com.xiaomi.mipush.sdk): the result of a push command (register, set-alias...).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private final String command;
    private final List<String> commandArguments;
    private final long resultCode;
    private final String reason;

    public MiPushCommandMessage(String command, List<String> commandArguments, long resultCode, String reason) {
        this.command = command;
        this.commandArguments = commandArguments;
        this.resultCode = resultCode;
        this.reason = reason;
    }

    /** The command name. */
    public String getCommand() {
        return command;
    }

    /** The command's arguments. */
    public List<String> getCommandArguments() {
        return commandArguments;
    }

    /** Why the command failed. */
    public String getReason() {
        return reason;
    }

    /** 0 on success. */
    public long getResultCode() {
        return resultCode;
    }
}
