/*
 * Reads media details for a file path from the native MediaMsg.GetOnlyInfo call, which returns
 * JSON, and stores the stream counts, durations, video size and rotation in fields. Call parse
 * first; the getters only read what it stored and give zero or false until then. Durations are
 * kept in seconds and converted to milliseconds only by getDuration.
 */
package com.bralefen.localvideo.edit.tools;

import com.nativecore.core.MediaMsg;
import com.nativecore.utils.LogDebug;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaInfoQuery {
	private final static String TAG = "mediainfoquery";
	
	private int m_nVideoCnt = 0;
	private int m_nAudioCnt = 0;
	
	private double m_fTotalDur = 0.0;
	private double m_fVidDur = 0.0;
	private double m_fAudDur = 0.0;
	
	private int m_nWidth=0;
	private int m_nHeight=0;
	private int m_nRotate=0;
	
	public boolean IsRotateAngle(){
		return m_nRotate!=0;
	}
	public int getDuration() {
		// Seconds become truncated milliseconds, e.g. a total of 12.3456 s gives 12345.
		int theTime = (int) (m_fTotalDur * 1000);
		// If the container gives no positive total, use the longer stream duration, e.g. audio
		// 10.2 s and video 10.5 s give 10500.
		if (theTime <= 0) {
			theTime = Math.max((int) (m_fAudDur * 1000),
					(int) (m_fVidDur * 1000));
		}

		return theTime;
	}

	public boolean getHaveAudio() {
		return m_nAudioCnt > 0;
	}

	public boolean getHaveVide() {
		return m_nVideoCnt > 0;
	}

	public int getHeight() {
		return m_nHeight;
	}

	/**
	 * 旋转角度
	 * */
	public int getRotate(){
		return m_nRotate;
	}
	
	public int getWidth() {
		return m_nWidth;
	}
	
	
	//return 0 is ok,failed -1
	public int parse(String nativepath){
		MediaMsg msgCore = new MediaMsg();
		String result = msgCore.GetOnlyInfo(nativepath);
		
		// The native call signals failure with the literal text "NULL", and no field is changed.
		if ( result.equals("NULL")){
			LogDebug.e(TAG, "not get mediainfo");
			return -1;
		}
		
		try {
			JSONObject json = new JSONObject(result);
			// Stays 0 when there is no format object or stream count, so no stream is read.
			int nStreamCnt = 0;
			
			if ( json.has("format")){
				JSONObject format = json.getJSONObject("format");
				if ( format.has("nb_streams")) {
					nStreamCnt = format.getInt("nb_streams");
				}
				
				if ( format.has("duration")) {
					m_fTotalDur = format.getDouble("duration");
				}
			}
			
			// Streams are keyed "streams0", "streams1" and so on; the first missing key ends the
			// scan even if nb_streams is larger.
			for(int i=0;i<nStreamCnt;i++){
				
				String key = "streams" +  i;
				if ( !json.has(key)) break;
				
				JSONObject stream = json.getJSONObject(key);
				String ctype = stream.getString("codec_type"); //encode is audio, video ,subtitle
				
				if ( ctype.equals("audio")){
					m_nAudioCnt++;
					
					if ( stream.has("duration")) {
						double ldur = stream.getDouble("duration");
						// With several audio streams, the duration of the last one read is kept.
						m_fAudDur = ldur;
					}
					
				}else if(ctype.equals("subtitle")){
					// subtitle streams are ignored
				}else if ( ctype.equals("video")){
					m_nVideoCnt++;
					
					if ( stream.has("duration")) {
						double ldur = stream.getDouble("duration");
						m_fVidDur = ldur;
					}
					
					if ( stream.has("width")){
						// Width, height and rotation come from the last video stream that has
						// them.
						m_nWidth = stream.getInt("width");
					}
					
					if ( stream.has("height")){
						m_nHeight = stream.getInt("height");
					}
					
					if ( stream.has("tags")){
						JSONObject tags = stream.getJSONObject("tags");
						
						if ( tags.has("rotate")){
							m_nRotate = tags.getInt("rotate");
						}
					}
					
				}
				
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			// Fields set before the bad entry keep their values even though -1 is returned.
			return -1;
		}
		return 0;
	}
}
