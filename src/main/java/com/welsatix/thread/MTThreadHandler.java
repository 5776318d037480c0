/*
 * Runs a thread with its own Looper and a Handler bound to it, so Runnables and messages posted
 * from other threads run one at a time on that thread. addTask, queueEvent and runAsyncTask post a
 * task that runs once. runSyncTask wraps the task in an MTTaskObj, and the caller polls until the
 * handler clears it after running, or until end. Messages with any other what code go to the
 * HandleMessageListener. begin starts the thread and waits until run marks it running; end quits
 * the Looper and joins.
 */
package com.welsatix.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.didiglobal.booster.instrument.ShadowThread;
import com.welsatix.utils.MTLog;

//called by other thread, run in its own thread
public class MTThreadHandler extends Thread {
	/**
	 * The handler itself takes these two what codes, so messages sent with them through
	 * sendMessage never reach the listener.
	 */
	private static final int MSG_HANDLE_TASK = 0x100000;
	private static final int MSG_HANDLE_ATASK = MSG_HANDLE_TASK+1;
    private static final String TAG = "MTThreadHandler";

	private int m_Tid = Integer.MIN_VALUE;
	private Handler m_MsgHandler = null;
    private int m_RunState=0;
	private int m_Priority;
	private HandleMessageListener m_OnListener;

	public interface HandleMessageListener {
		int onHandleMessage(Message msg);
	}

	public MTThreadHandler() {
		super("\u200bcom.welsatix.thread.MTThreadHandler");
		m_Priority = Process.THREAD_PRIORITY_DEFAULT;
	}

	public MTThreadHandler(int priority) {
		super("\u200bcom.welsatix.thread.MTThreadHandler");
		m_Priority = priority;
	}
	
	public int addTask(Runnable task) {
		// Read once into a local so that end nulling the field between the check and the send
		// cannot cause a null dereference here.
		Handler handler = m_MsgHandler;
		if(task==null || handler==null){
			return -19;//Empty pointer
		}
		
		Message msg = handler.obtainMessage();
		msg.what = MSG_HANDLE_TASK;
		msg.obj = task;
		handler.sendMessage(msg);
		return 0;
	}

	public int begin() {
        m_RunState = 3;

        ShadowThread.setThreadName(this, "\u200bcom.welsatix.thread.MTThreadHandler");
		start();
        int waitCount =0;
         // make sure runing before return
		try {
            while (4!=m_RunState){
                Thread.sleep(1);
                waitCount++;
                if(waitCount>500){
                    MTLog.e(TAG,"wait running OverTime");
                    return -131073;
                }
            }
		} catch (InterruptedException e) {
			e.printStackTrace();
			return -131074;
		}		
		return 0;
	}
	
	public int end() {
        m_RunState=6;
		if(m_MsgHandler!=null){
			// Quitting makes Looper.loop in run return and drops any messages still queued, so a
			// pending addTask task never runs.
			m_MsgHandler.getLooper().quit();
			m_MsgHandler=null;
		}
		
		try {
			this.interrupt();
			this.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return 0;
	}	
	
	public Handler getHandler() {
		// Returns null before run has created the handler and after end has set the state to 6.
		if(4!=m_RunState)
			return null;
		return m_MsgHandler;
	}
	
	public int getThreadId() {
		return m_Tid;
	}

	public int queueEvent(Runnable task) {
	     addTask(task);
	        return 0;
	}
	    
	public void release() {
		if(6!=m_RunState)
			this.end();
	}

	public int removeAllTask() {
	    m_MsgHandler.removeCallbacksAndMessages(null);
		return 0;
	}
	
	public void removeMessages(int what) {
		if(m_MsgHandler !=null)
	    	m_MsgHandler.removeMessages(what);
	}
	
	public int removeTask(Runnable task) {
		if(task==null){
			return -19;//Empty pointer
		}
		
	    Handler handler = m_MsgHandler;
	    if(handler==null){
	        return -19;//Empty pointer
	    }
	    // Matches only plain tasks posted by addTask with this same instance; tasks queued by
	    // runSyncTask are wrapped in MTTaskObj and are not removed.
	    handler.removeMessages(MSG_HANDLE_TASK, task);
		return 0;
	}

	@Override
	public void run() {
		m_Tid = Process.myTid();
		
		// Must come before creating the Handler, because its no-argument constructor binds to the
		// current thread's Looper.
		Looper.prepare();
		m_MsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		switch (msg.what) {
		    case MSG_HANDLE_TASK:
				Runnable task = (Runnable)msg.obj;
				if (task != null)
					task.run();
		        break;
            case MSG_HANDLE_ATASK:
				MTTaskObj taskObj = (MTTaskObj) msg.obj;
				if (taskObj != null) {
	                Runnable task2 = taskObj.task;
	                if(task2!=null)
	                    task2.run();
                    // Clearing the field is the signal that releases the caller waiting in
                    // runSyncTask.
                    taskObj.task=null;
				}
                break;
		    default:
		        if(m_OnListener!=null)
		            m_OnListener.onHandleMessage(msg);
		        break;
        	}// switch(msg.what)
		}// handleMessage
	}; // Handler
		Process.setThreadPriority(m_Priority);
		
		// Set only after the handler exists, so once begin returns 0, getHandler and addTask can
		// use it.
		m_RunState = 4;
		Looper.loop();
	}

    public int runAsyncTask(Runnable task){
        addTask(task);
        return 0;
    }

	// Do the exact operation in child thread.
	public int runSyncTask(Runnable task) {
	    if(task==null || m_MsgHandler==null){
	        return -19;
	    }
	    
		MTTaskObj taskObj=new MTTaskObj();
		taskObj.task=task;
		Message msg = m_MsgHandler.obtainMessage();
		msg.what=MSG_HANDLE_ATASK;
		msg.obj=taskObj;
		m_MsgHandler.sendMessage(msg);
		try {
			// Also stops waiting when end sets the state to 6, and then returns 0 even if the task
			// never ran.
			while (6!=m_RunState && taskObj.task != null) {
				Thread.sleep(1);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			return -131074;
		}
		return 0;
	}

	public boolean sendEmptyMessage(int what) {
	    if(m_MsgHandler !=null){
            // Returns false when the handler is gone or the Looper refuses the message.
            return m_MsgHandler.sendEmptyMessage(what);
        }
	    return false;
	}
    
    public boolean sendMessage(Message msg) {
        if(m_MsgHandler !=null){
            return m_MsgHandler.sendMessage(msg);

        }
        return false;
    }
	
	public void setHandleMessageListener(HandleMessageListener listener) {
	    m_OnListener=listener;
	}
	
	private class MTTaskObj {
		public Runnable task = null;
	}
}
