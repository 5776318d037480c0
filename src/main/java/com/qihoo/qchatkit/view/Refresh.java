package com.qihoo.qchatkit.view;

/**
 * Lets callers close out header and footer refreshes and control the footer.
 */
public interface Refresh {
    void setHeaderRefreshFinish(boolean success);

    void setFooterRefreshFinish();

    void refreshByClick();

    void setFooterRefreshNoMore(boolean noMore);

    void setShowFooterIgnoreAnyCase(boolean showFooter);

}
