package com.seldavel;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Environment;
import android.view.Surface;

import com.didiglobal.booster.instrument.ShadowThread;
import com.nativecore.utils.LogDebug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class hwTest {
	private static final String TAG = "CodecEngine";
	private MediaCodec m_codec = null;
	private ByteBuffer[] m_InputBuffers = null;
	private ByteBuffer[] m_OutputBuffers = null;
	private MediaCodec.BufferInfo m_info = null;
	private MediaExtractor extractor;
	private boolean m_bIsWriteFile = true;
	private volatile boolean m_IsThreadStop = false;
    private volatile boolean m_ThreadStop = true;
	private boolean m_bIsFirstFrame = true;

	private FileOutputStream m_outputStream = null;

	private String m_strFile = Environment.getExternalStorageDirectory()
			+ "/test.264";
	
    private int DestroyCodec(){

            // Sets the stop flag and blocks until the decode thread has left its loop, so stop and
            // release never run while that thread still uses the codec. If CodecCreate never
            // started the thread, this returns at once.
            waitTestEnd();
            LogDebug.i(TAG,"20150716 CodecEngineDetroy ENTER");
            // Stop and release are guarded separately, so a stop that throws IllegalStateException
            // still leads to release.
            if (m_codec != null) {
            	try {
            		m_codec.stop();
            	} catch (IllegalStateException e) {
            		e.printStackTrace();
            	}
            	LogDebug.i(TAG,"20150716 CodecEngineDetroy stop end");
            		try {
             		m_codec.release();
             		m_codec = null;
            		LogDebug.i(TAG,"20150716 release end");
            		} catch (IllegalStateException e) {
	            		e.printStackTrace();
	            	}
            }

            if (extractor != null) {
            	extractor.release();
            	extractor = null;
            }
            if (m_outputStream != null) {
            	try {
            		m_outputStream.close();
            	} catch (IOException e) {
            		e.printStackTrace();
            	}
            	m_outputStream = null;
            }
            LogDebug.i(TAG,"20150716 CodecEngineDetroy end");
    

        
        return 0;
    }
	
	public class MediaCodecThread extends Thread {
		
		boolean m_isStartRender = false;
		boolean m_isFirst = true;
		boolean m_isSleep = false;

		int m_inCnt = 0;
		int m_outCnt = 0;

		public MediaCodecThread() {
			super("\u200bcom.seldavel.hwTest$MediaCodecThread");
		}

		@Override
		public void run() {

			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			long startMs = System.currentTimeMillis();
			boolean isDecodeEnd = false;
			try {
			// Runs until interrupted, until waitTestEnd sets m_IsThreadStop, or until the output
			// side reports end of stream.
			while (!Thread.interrupted() && !m_IsThreadStop) {
				m_isSleep = false;

				if (!isDecodeEnd) {
					// Waits at most 10 microseconds for an input buffer, so feeding input never
					// holds up the output poll below.
					int inIndex = m_codec.dequeueInputBuffer(10);
					if (inIndex >= 0) {

						ByteBuffer buffer = m_InputBuffers[inIndex];
						
						int sampleSize = extractor.readSampleData(buffer, 0);
						LogDebug.d(TAG,"20160308 extractor readSampleData sampleSize "+sampleSize+" buffer capabilitey "+buffer.capacity() + " inputCnt " + m_inCnt++);
						// A negative sample size means the extractor has no samples left. An empty
						// buffer flagged END_OF_STREAM is queued once, and isDecodeEnd stops
						// further input.
						if (sampleSize < 0) {
							LogDebug.d(TAG, "InputBuffer BUFFER_FLAG_END_OF_STREAM");
							isDecodeEnd = true;
							m_codec.queueInputBuffer(inIndex, 0, 0, 0,
									MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						} else {
							isDecodeEnd = false;
							if (m_isFirst) {
								LogDebug.i(TAG,"time first input code: " + System.currentTimeMillis());
								m_isFirst = false;
							}

							// Copies the sample into the dump file before queueing. buffer.get
							// moves the buffer position, but queueInputBuffer takes an explicit
							// offset 0 and size, so the decoder still gets the whole sample.
							if(m_bIsWriteFile && m_outputStream != null){
								byte[] bytes = new byte[sampleSize];
								buffer.get(bytes);
								try {
									m_outputStream.write(bytes);
								} catch (IOException e) {
									LogDebug.w(TAG,"failed writing debug data to file");
				                    throw new RuntimeException(e);
								}
							}
							m_codec.queueInputBuffer(inIndex, 0, sampleSize,
									extractor.getSampleTime(), 0);
							// Advances only after the sample is queued, so a failed queue does not
							// skip a sample.
							extractor.advance();
							m_isSleep = false;
						}
					} else {
						m_isSleep = true;
					}
				}

				final int outIndex = m_codec.dequeueOutputBuffer(info, 10);
				switch (outIndex) {
				case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
					LogDebug.d(TAG,"20160308 Time INFO_OUTPUT_BUFFERS_CHANGED " + System.currentTimeMillis());
					// After INFO_OUTPUT_BUFFERS_CHANGED the old array is stale. The default branch
					// below indexes m_OutputBuffers, so it has to be refreshed here.
					m_OutputBuffers = m_codec.getOutputBuffers();
					m_isSleep = true;
					break;
				case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
					MediaFormat format = m_codec.getOutputFormat();
					LogDebug.i(TAG,"20160308 Time ------------ New format " +format+ " time " + System.currentTimeMillis());
					m_isSleep = false;
					break;
				case MediaCodec.INFO_TRY_AGAIN_LATER:
					m_isSleep = true;

					break;
				default:
					
					LogDebug.d(TAG,"20160308 frame out capabilitey "+m_OutputBuffers[outIndex].capacity() + " frame size " +info.size + " offset "+ info.offset + " pts " +info.presentationTimeUs + " outCnt " +m_outCnt++);

					m_isSleep = false;
					m_isStartRender = true;

					// Passing true renders the frame to the Surface given in configure and hands
					// the buffer back to the codec.
					m_codec.releaseOutputBuffer(outIndex, true);
					break;
				}

				// info is only filled in when a buffer is dequeued, so this flag reflects the most
				// recent real output buffer.
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					LogDebug.d(TAG, "OutputBuffer BUFFER_FLAG_END_OF_STREAM, decode finished!!!!!");
					break;
				}

				// keep polling without sleeping until the first frame is rendered
				if (!m_isStartRender) {
					m_isSleep = false;
				}

				// Sleeps 10 ms only when neither side made progress in this pass, which keeps the
				// loop from spinning.
				if (m_isSleep) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}

			} finally {
			// Signals waitTestEnd that the loop is done. It is set on every exit path of the loop,
			// including interrupt.
			m_ThreadStop = true;
			}
		}
	};


    /**
     * Polls every 15 ms. An InterruptedException is only logged, so the wait continues until the
     * thread finishes.
     */
    private void waitTestEnd() {
        m_IsThreadStop = true;
        while(m_ThreadStop == false)
        {
        	try {
                Thread.sleep(15);
            } catch (InterruptedException e) 
            {
                e.printStackTrace();
            }
        }
        
        LogDebug.i(TAG,"wait thread end!===");
        
    }

    private String stx_get_mine(int index)
    {
        return "video/avc";
    }

    public int CodecCreate(String path,Surface surface) {
    	
    	int bRet = -1;
    	MediaFormat format = null;
    	
    	// Opens the dump file before decoding starts. Failing to create it aborts CodecCreate with
    	// a RuntimeException.
    	if(m_bIsWriteFile){
			try {
				m_outputStream = new FileOutputStream(m_strFile);
				LogDebug.d(TAG, "encoded output will be saved as " + m_strFile);
			} catch (IOException ioe) {
				LogDebug.w(TAG,"Unable to create debug output file " + m_strFile);
				throw new RuntimeException(ioe);
			}
		}
		
        extractor = new MediaExtractor(); 
        String mine = ""; 
        try {  
        	
        	extractor.setDataSource(path);  
        	
        } catch (IOException e) {  
        	e.printStackTrace();  
        	return bRet;
        } 
        
        // Only the first track whose MIME type starts with "video/" is selected and configured.
        // The others are ignored.
        for (int i = 0; i < extractor.getTrackCount(); i++) {   
            format = extractor.getTrackFormat(i);
            mine = format.getString(MediaFormat.KEY_MIME);   
            if (mine.startsWith("video/")) {   
                extractor.selectTrack(i);   
                try {
					m_codec = MediaCodec.createDecoderByType(mine);
				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				} 
                int w = format.getInteger(MediaFormat.KEY_WIDTH);   
                int h = format.getInteger(MediaFormat.KEY_HEIGHT);   
  

    			// Writes csd-0 and then csd-1 ahead of any samples, so the dump file starts with
    			// the codec config data. Each is written from its current position up to its
    			// capacity.
    			if (m_bIsWriteFile && m_outputStream != null) {
    				ByteBuffer sps = format.getByteBuffer("csd-0");
    				ByteBuffer pps = format.getByteBuffer("csd-1");
    				if (sps != null && pps != null) {
    					byte[] bytes = new byte[sps.capacity()];
    					sps.duplicate().get(bytes);
    					try {
    						m_outputStream.write(bytes);
    					} catch (IOException e) {
    						LogDebug.w(TAG, "failed writing debug data to file");
    						throw new RuntimeException(e);
    					}

    					bytes = new byte[pps.capacity()];
    					pps.duplicate().get(bytes);
    					try {
    						m_outputStream.write(bytes);
    					} catch (IOException e) {
    						LogDebug.w(TAG, "failed writing debug data to file");
    						throw new RuntimeException(e);
    					}
    				}
    			}
                
                LogDebug.i(TAG, "extract width: "+w+" height: "+h + " formats: " +format);
                
                m_codec.configure(format, surface, null, 0);   
                break;   
            }   
        } 
        if (m_codec == null) {
            return bRet;
        }
        // Input and output buffer arrays are fetched after start, because the codec only provides
        // them once it is started.
        m_codec.start();
        m_InputBuffers = m_codec.getInputBuffers();
        m_OutputBuffers = m_codec.getOutputBuffers();
        
        // The decode thread reads m_codec, extractor and both buffer arrays, so it has to start
        // after they are all set.
        Thread thread = new MediaCodecThread();
        ShadowThread.setThreadName(thread, "\u200bcom.seldavel.hwTest");
        m_ThreadStop = false;
        thread.start();
       
        
        bRet = 0;
        return bRet;
    }

    public int CodecEngineDetroy(){
        
        DestroyCodec();
        return 0;
    }

}
