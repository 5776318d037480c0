/*
 * Runs a background thread that repeatedly pulls encoded AAC frames from native code into a 16 KB
 * direct buffer and hands each one to a gain_aac_cb callback. begin starts the thread and waits
 * until its loop is running, and release stops it. The loop reads m_nSize, m_nFlag and m_nPts on
 * the outer object right after each native call. A result of 3 means sleep 5 ms and retry, while a
 * negative result or a negative callback return ends the loop.
 */
package com.utils.base;

import com.didiglobal.booster.instrument.ShadowThread;

import java.nio.ByteBuffer;

public class BaseGainAAC {

	private static final String TAG = "BaseGainAAC";
	
	private 	  int           mItemIdx = -1;
	private GainAACThreadPool   m_thread = null;
	// filled in by the native side on each audGetAAC call
	private int  			 m_nSize= 0;
	private int  			 m_nFlag= 0;
	private long 			 m_nPts = 0;
	
	private void pri_stop()
	{
		if (m_thread != null) {
			try {
					// The quit flag is set first so the loop exits at its next check, the
					// interrupt cuts short a 5 ms sleep, and join blocks until run() has returned.
					m_thread.join_cap();
					m_thread.interrupt();
					m_thread.join();
				} 
			catch (InterruptedException e) {
					e.printStackTrace();
				}
		}
	}
	
	
	public int begin(int index, gain_aac_cb cb)
	{
		if (cb == null)
			return -1;
		mItemIdx  = index;
		// A negative index, for example -1, returns -1 without creating a thread.
		boolean init_success = mItemIdx>= 0 ? true : false;
		if (init_success) {
			m_thread = new GainAACThreadPool(mItemIdx,cb);
			ShadowThread.setThreadName(m_thread, "\u200bcom.utils.base.BaseGainAAC");
			m_thread.start();
			// Waits in 1 ms steps until run() has set m_bStart, so callers get 0 only after
			// capture has begun; an interrupt ends the wait early but still returns 0.
			while(!m_thread.is_start())try { Thread.sleep(1); } catch (InterruptedException e1) {e1.printStackTrace();break;}
			return 0;
		}
		return -1;
	}
	
	public  void release()
	{
		pri_stop();
	}

	
	public native int audGetAAC(ByteBuffer buf);
	
    
	public interface gain_aac_cb 
	{
		 int onCapAAC(ByteBuffer data, int size, long pts,int flag);
		 int onErr(int err, int steamIdx);
		 int onExtraReady(ByteBuffer extra, int size);
	}
		
	
	public class GainAACThreadPool extends Thread
	{
		
		/**
		 * Volatile because m_bStart is read by the thread that called begin, and m_bIsQuit is
		 * written by the thread that called release.
		 */
		private  volatile boolean         m_bStart      = false;
		private  volatile boolean 	     m_bIsQuit     = false;		
		private  ByteBuffer   	 m_aac_buf     = null;
		private  ByteBuffer      m_extra_buf   = null;
		private  gain_aac_cb     m_aac_cb      = null;
		public  	  int 		 mItemIdx      = 0;
		
		
		public GainAACThreadPool(int Idx,gain_aac_cb cb)
		{
			super("\u200bcom.utils.base.BaseGainAAC$GainAACThreadPool");
			m_aac_cb = cb;
			mItemIdx = Idx;
			m_aac_buf= ByteBuffer.allocateDirect(16384);
		}
		
		
		public  ByteBuffer get_extradata()
		{
			return m_extra_buf;
		}
		
		public  boolean is_start()
		{
			return m_bStart;
		}
		
		public  void join_cap()
		{
			m_bIsQuit = true;
		}
		
		
		@Override
		public void run() {
			int res = 0;
			m_bStart = true;
			while(!m_bIsQuit)
			{
				res = audGetAAC(m_aac_buf);	
				// A negative result is reported through onErr and ends the loop.
				if (res < 0)
				{
					m_aac_cb.onErr(-1,-1);
					break;
				}
				else if (res == 3)
				{
					try {Thread.sleep(5);} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
					continue;
				}
				
				// flag 1 marks codec extra data at the head of the buffer
				if (m_nFlag == 1)
				{
						// Copies m_nSize bytes from m_aac_buf into a new direct buffer and rewinds
						// both, so onExtraReady and the onCapAAC call below each read from
						// position 0.
						m_extra_buf = ByteBuffer.allocateDirect(m_nSize);
						byte[] temp = new byte[m_extra_buf.capacity()];
						m_aac_buf.get(temp);
		                m_extra_buf.put(temp);
		                m_extra_buf.rewind();
		                m_aac_buf.rewind();
						if (m_nSize > 0)
							m_aac_cb.onExtraReady(m_extra_buf, m_nSize);
				}
				
				// A negative return stops capture without calling onErr.
				int ret = m_aac_cb.onCapAAC(m_aac_buf, m_nSize,m_nPts,m_nFlag);
				if (ret < 0)
					break;
			}
		}
			
	}
	
}
