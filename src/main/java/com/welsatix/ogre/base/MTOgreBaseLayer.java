/*
 * Base class for render layers: it defines layer callback message codes and groups of notification
 * codes, and keeps each layer's id, type, init string, listener, render window and render. The
 * constructor takes a new layer id from MTOgreRender; init must then supply the init string,
 * window and listener. The lifecycle methods in this class return 0 and do nothing. setViewport
 * packs its arguments into MTLayerSettings, serializes them and passes the string to doSettings,
 * which here returns -22.
 */
package com.welsatix.ogre.base;

import com.welsatix.ogre.MTOgreRender;
import com.welsatix.ogre.MTOgreRenderWindow;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;
import com.bribenor.EngineSurfaceTextureBaseSurface;

public class MTOgreBaseLayer {
	
	private static final String TAG = "MTOgreBaseLayer";
	
	/*Layer基础类型*/
	//解析预留值
	public static final int MT_LAYER_TYPE_NONE							= 0;	
	/*Layer回调消息:Layer初始化中*/
	public static final int MT_OGRE_RESOURCE_INIT						= 77824;
	/*Layer回调消息:Layer初始化结束*/
	public static final int MT_OGRE_RESOURCE_DONE						= 77825;
	

	
	/* 物体移动类型动画 */
	public final static int MT_MOVEABLE_STYLE_ANIMATION 				= 	1;
	/* 物体移动类型贴图 */
	public final static int MT_MOVEABLE_STYLE_MATERIAL 				    =   2;
	/* 物体移动类型网格 */
	public final static int MT_MOVEABLE_STYLE_MESH                      =   3;

	
	/*Layer回调消息预留值*/
	protected static final int MT_OGRE_NOTIFY_DEFAULT=0x4000;
	

	//手势关联
	protected static final int MT_OGREPU_NOTIFY_DEFAULT=0x4010;
	
	//手势指代
	protected static final int MT_OGRE_GESTURE_NOTIFY_DEFAULT=0x4020;
	
	//涂鸦2D
	protected static final int MT_OGRE_DOODLE_NOTIFY_DEFAULT=0x4030;
	
	//IMG/VIDEO/DIR
	protected static final int MT_OGRE_ENTITY_NOTIFY_DEFAULT=0x4040;
	
	
	//AR/Packetization
	protected static final int MT_OGRE_ARPACKET_NOTIFY_DEFAULT=0x4050;
	
	//物理模拟
	protected static final int MT_OGRE_PHYSIC_NOTIFY_DEFAULT=0x4070;
	
	
	//脸部驱动/Ardome/Deform
	protected static final int MT_OGRE_INTERACTION_NOTIFY_DEFAULT=0x4080;
	
	//Pose/SkeletalAnime
	protected static final int MT_OGRE_SKELETALANIME_NOTIFY_DEFAULT=0x4090;
	
	
	//Ibball
	protected static final int MT_OGRE_IBBALL_NOTIFY_DEFAULT=0x4100;
	
	//Cartoon/Gradientcolor&highlightline
	protected static final int MT_OGRE_CARTOON_NOTIFY_DEFAULT=0x40c0;
	
	//镜面反射(平面/曲面/凹凸贴图渲染/自定义材料/环境映射)
	protected static final int MT_OGRE_CUBEMAP_NOTIFY_DEFAULT=0x40a0;
	
	//扩展属性
	protected static final int MT_OGRE_XTRA_NOTIFY_DEFAULT=0x4200;
	
	//根据手势驱动或者人脸驱动物体移动并发射子弹
	protected static final int MT_OGRE_RADARPACKET_NOTIFY_DEFAULT=0x4060;
	
	protected static final int MT_OGRE_VOX_NOTIFY_DEFAULT=0x40b0; 
	
	
	protected int m_RunState=0;
	
	/**
	 * Set once in the constructor from MTOgreRender.getLayerIndex, so each layer built gets the
	 * next index.
	 */
	protected final int m_LayerId;
	
	protected int m_LayerType=0;
	
	/**
	 * Stays empty unless init receives a string that MTUtils accepts.
	 */
	protected String m_InitInfo="";
	
	protected MTOgreBaseListener m_Listener;
	
	protected MTOgreRenderWindow m_RenderWindow;
	
	protected MTOgreRender m_OgreRender;
	
	private EngineSurfaceTextureBaseSurface mEngineSurfaceTextureBaseSurface;
	
	
	public MTOgreBaseLayer(MTOgreRender ogrerender) {
		
		// 生成唯一标识
		m_LayerId=MTOgreRender.getLayerIndex();
		m_OgreRender=ogrerender;
		
		MTLog.i(TAG, "ogre layer id:"+m_LayerId);
	}
	
	public int init(String init,MTOgreRenderWindow window,MTOgreBaseListener observer){
		
		// An invalid init string keeps the earlier value instead of clearing it.
		if(MTUtils.isValidString(init)){
			m_InitInfo=init;
		}
		
		m_RenderWindow=window;
		
		m_Listener=observer;
		
		return 0;
	}

	public void release(){
		
	}
	
	/**
	 * Replaces the listener set by init.
	 */
	public int setListener(MTOgreBaseListener listener){
		
		m_Listener=listener;
		return 0;
	}
	
	public int start(){
		
		return 0;
	}
	
	public int stop(){
		
		return 0;
	}
	
	
	public int setViewport(float x,float y,float width,float height){
		
		// Only the view fields are set; the other MTLayerSettings fields keep their defaults in
		// the serialized string.
		MTLayerSettings setting=new MTLayerSettings();
		setting.viewX=x;
		setting.viewY=y;
		setting.viewWidth=width;
		setting.viewHeight=height;
		return doSettings(MTLayerSettings.serialInfo(setting));
	}
	
	public int doSettings(String param){
		
		// This class applies nothing and returns -22, so setViewport also returns -22 unless
		// doSettings is overridden.
		int ret = -22;
		
			
		
		return ret;	
	}

	public EngineSurfaceTextureBaseSurface getEngineSurfaceTextureBaseSurface() {
		return mEngineSurfaceTextureBaseSurface;
	}

	public void setEngineSurfaceTextureBaseSurface(
			EngineSurfaceTextureBaseSurface mEngineSurfaceTextureBaseSurface) {
		this.mEngineSurfaceTextureBaseSurface = mEngineSurfaceTextureBaseSurface;
	}
	
}
