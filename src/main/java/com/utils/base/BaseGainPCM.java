/*
 * Runs a background thread that first asks native code for the PCM format and reports channels,
 * sample rate and bits per sample once through onPCMInfoReady. After that it repeatedly fetches
 * PCM data into a direct buffer (64 KB at first) and passes it to onCapPCM. The native calls set
 * the outer fields, which the loop reads afterwards. begin starts the thread and waits for it, and
 * release sets the quit flag, interrupts and joins it.
 */
package com.utils.base;

import com.didiglobal.booster.instrument.ShadowThread;
import com.interf.pcm_cap_interf;
import com.nativecore.utils.LogDebug;

import java.nio.ByteBuffer;

public class BaseGainPCM {
	private static final String TAG = "BaseGainPCM";
	
	private 	  int             mItemIdx = -1;
	private GainPCMThreadPool   m_thread = null;
	// filled in by the native side on each query call
	private int  			 m_nSize= 0;
	private int  			 m_nFlag= 0;
	private long 			 m_nPts = 0;
	
	private int  			 m_nChannels=0;
	private int  			 m_nSampleRt=0;
	private int  			 m_nBitsPerSample=0;
	
	private void pri_stop()
	{
		
		if (m_thread != null) {
			try {
					// The order is quit flag, then interrupt to end any 5 ms sleep, then join.
					m_thread.join_cap();
					m_thread.interrupt();
					m_thread.join();
				} 
			catch (InterruptedException e) {
					e.printStackTrace();
				}
		}
		
	}
	
	
	public int begin(int index,pcm_cap_interf cb)
	{
		if (cb == null)
			return -1;
		
		mItemIdx  = index;
		
		boolean init_success = mItemIdx >= 0 ? true : false;
		if (init_success) {
			m_thread = new GainPCMThreadPool(mItemIdx,cb);
			ShadowThread.setThreadName(m_thread, "\u200bcom.utils.base.BaseGainPCM");
			m_thread.start();
			// Polls every 1 ms until run() has started; returns 0 even if the wait is interrupted.
			while(!m_thread.is_start())try { Thread.sleep(1); } catch (InterruptedException e1) {e1.printStackTrace();break;}
			return 0;
		}
		return -1;
	}
	
	public  void release()
	{
		pri_stop();
	}

	//return 0 query pcm info data already
	//return -1 error, stop
	public native int QueryPCMInfo();
	//return 0 get pcm data
	//return 3 NO DATA READY
	//return -1 error, stop
	public native int QueryPCMData(ByteBuffer data);
	
	public class GainPCMThreadPool extends Thread
	{
		
		private  volatile boolean         m_bStart        = false;
		private  volatile boolean 	     m_bIsQuit       = false;
		/**
		 * Only the capture thread touches this flag, so it is not volatile; once it is true, the
		 * format is never queried again.
		 */
		private  boolean         m_bIsQueryPcmInfo= false;
		
		private  ByteBuffer   	 m_pcm_buf     = null;
		private  pcm_cap_interf     m_pcm_listen      = null;
		public  	  int 		 mItemIdx      = 0;
		
		
		public GainPCMThreadPool(int Idx,pcm_cap_interf cb)
		{
			super("\u200bcom.utils.base.BaseGainPCM$GainPCMThreadPool");
			m_pcm_listen = cb;
			mItemIdx = Idx;
			m_pcm_buf= ByteBuffer.allocateDirect(65536);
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
				if (!m_bIsQueryPcmInfo)
				{
					// Until this returns 0 the loop keeps retrying; its result also reaches the
					// shared check below, so -1 ends capture and 3 sleeps.
					res = QueryPCMInfo();
					if (res == 0 )
					{
						m_bIsQueryPcmInfo = true;
						if (m_pcm_listen != null)
						{
							m_pcm_listen.onPCMInfoReady(m_nChannels, m_nSampleRt, m_nBitsPerSample);
							LogDebug.i(TAG,"pcm header ready channels "+m_nChannels+" samplert "+m_nSampleRt+" bitspersample "+m_nBitsPerSample);
						}
					}
				}
				if (m_bIsQueryPcmInfo)
				{
					res = QueryPCMData(m_pcm_buf);	
					if (res == 0 )
					{
						// flag 100 asks for a larger buffer of m_nSize bytes
						if (m_nFlag == 100)
						{
							// No data is delivered for this call; the next QueryPCMData fills the
							// new buffer. For example, flag 100 with size 131072 replaces the 64
							// KB buffer with a 128 KB one.
							m_pcm_buf = null;
							m_pcm_buf = ByteBuffer.allocateDirect(m_nSize);
							LogDebug.i(TAG,"realloc size "+m_nSize);
						}
						else
							m_pcm_listen.onCapPCM(m_pcm_buf,m_nSize,m_nPts,m_nFlag);
					}
				}
					
				// res holds the result of whichever query ran last in this pass.
				if (res < 0)
				{
					m_pcm_listen.onErr(-2);
					break;
				}
				else if (res == 3)
				{
					try {Thread.sleep(5);} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}  
				}
			}


		}
			
	}
	
}
