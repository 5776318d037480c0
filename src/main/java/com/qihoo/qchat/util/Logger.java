/*
 * Forwards log lines to LongLinkManager through QChatAgent's async runner, and drops them while
 * the agent is not yet initialized.
 */
package com.qihoo.qchat.util;

import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.net.longlink.LongLinkManager;

public class Logger {
	public static void i(final String tag, final String value) {
		if (!QChatAgent.getInstance().isInited()) {
			return ;
		}
		
		// 通过QChatAgent异步写log
		QChatAgent.getInstance().asyncRun(new Runnable() {
			@Override
			public void run() {
				LongLinkManager.log(tag, value);
			}
		});
	}
}
