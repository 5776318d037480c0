/*
 * Wraps the native physics world. init creates it, stepSimulate advances it, buildConstraint joins
 * two native bodies from a JSON description, and dispose releases it. setPhysicalDebug turns debug
 * drawing on or off on both sides. renderDebug places nativeGetDrawerInfo between the drawer's
 * begin(camera) and end, and line data arrives through getDebugDrawerPoints.
 */
package net.melraro.physical;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.nativecore.utils.LogDebug;

public class PTNativeWorld extends PTNativeParent
{
	private static final String TAG = "PTNativeWorld";
	private PTDebugDrawer m_debugDrawer;
	private Vector3 m_debugFrom = new Vector3();
	private Vector3 m_debugTo = new Vector3();
	private Vector3 m_debugColor = new Vector3();
	
	public PTNativeWorld()
	{
	}
	
	//called from native code for each debug line
	private int getDebugDrawerPoints(float fromx,float fromy,float fromz,
			                         float tox,float toy,float toz,
			                         float colorx,float colory,float colorz)
	{
		
		// The three vectors are reused for every line, so the drawer must not keep references to
		// them; lines are dropped while no drawer is open.
		if(m_debugDrawer != null)
		{
			m_debugFrom.set(fromx, fromy, fromz);
			m_debugTo.set(tox, toy, toz);
			m_debugColor.set(colorx, colory, colorz);
			m_debugDrawer.drawLine(m_debugFrom, m_debugTo, m_debugColor);
		}
		return 0;

	}
	/**
	 * Returns -1 before the world has a handle, else the native result.
	 */
	public int buildConstraint(long bodyA,long bodyB,String  jsonstr)
	{
		int retVal = -1;
		if(isHandleValid() == true){
			retVal = nativeBuildConstraint(mHandle,bodyA,bodyB,jsonstr);
		}

		return retVal;
	}
	
	/**
	 * The Java drawer is released first, then the native world if it has a handle.
	 */
	public void dispose(){

		if(m_debugDrawer != null){
			m_debugDrawer.dispose();
			m_debugDrawer = null;
		}
		if(isHandleValid()==true){
			nativeDone(mHandle);
		}

	}
	
	/**
	 * Succeeds only when native init returns non-negative and the handle is non-zero afterwards; a
	 * non-negative result with a zero handle becomes -1.
	 */
	public int init()
	{
		int retVal = -1;
		retVal = nativeInit();
		if(retVal < 0){
			LogDebug.e(TAG, "phy world init failed");
		}
		else
		{
			if(isHandleValid() == false){
				retVal = -1;
			}
		}
		return retVal;
	}
	
	/**
	 * Does nothing unless a drawer is open and the world has a handle; timings go to the debug
	 * log.
	 */
	public void renderDebug(Camera camera)
	{
		if(m_debugDrawer != null && isHandleValid() == true){
			m_debugDrawer.begin(camera);
			long beforedrawer = System.currentTimeMillis(); 
			nativeGetDrawerInfo(mHandle);
			long afterdrawer = System.currentTimeMillis();
			
			m_debugDrawer.end();
			long afterred = System.currentTimeMillis();

			LogDebug.i(TAG, "drawer diff "+(afterdrawer-beforedrawer)+" "+(afterred-afterdrawer) +" total "+(afterred-beforedrawer));
		}
		
	}
	
	/**
	 * Does nothing before the world is initialised. Opening twice replaces the drawer after
	 * disposing the old one.
	 */
	public void setPhysicalDebug(boolean isOpen)
	{
		if(isHandleValid() == true ){
			if(isOpen==true){
				if(m_debugDrawer != null){
					m_debugDrawer.dispose();
				}
                m_debugDrawer = new PTDebugDrawer();
				nativeOpenDrawer(mHandle);
			}
			else{
				nativeCloseDrawer(mHandle);
				if(m_debugDrawer != null){
					m_debugDrawer.dispose();
					m_debugDrawer =null;
				}
			}
		}
		
	}

	/**
	 * Does nothing before the world has a handle.
	 */
	public void stepSimulate(float timeStep)
	{
		if(isHandleValid() == true)
		{
			nativeStep(mHandle,timeStep);
		}
	}
	

	
	private native int  nativeInit();
	private native int  nativeBuildConstraint(long world,long bodyA,long bodyB,String  jsonstr);
	private native int  nativeDone(long hworld);
	private native void nativeOpenDrawer(long hworld);
	private native void nativeCloseDrawer(long hworld);
	private native void nativeGetDrawerInfo(long hworld);
	private native void nativeStep(long hworld,float timeStep);

	
}
