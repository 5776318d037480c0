package com.qihoo.qchat.model;

/**
 * Body of a message that carries a file: its name, the path on this device and the URL after
 * upload.
 */
public abstract class FileMessageBody extends MessageBody {
    protected String fileName;
    protected String localUrl;
    protected String remoteUrl;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }
}
