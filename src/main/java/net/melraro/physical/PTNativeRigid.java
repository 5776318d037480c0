/*
 * Wraps one native rigid body. initEx creates it from mass, radius, length, a kinematic flag and a
 * matrix's position and rotation; updateTransform pushes a new pose. getTransform reads the
 * current pose back, and dispose releases the body. Scale is taken out of each matrix but never
 * passed on.
 */
package net.melraro.physical;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.nativecore.utils.LogDebug;

public class PTNativeRigid extends PTNativeParent
{

	private static final String TAG = "BTNativeRigid";
	
	private Vector3 m_pos = new Vector3();
	private Quaternion m_rotate = new Quaternion();
	private Vector3 m_scale = new Vector3();
	
	/**
	 * getTransform reads these right after nativeGetTrans, which fills them.
	 */
	public float px =0f,py=0f,pz=0f;
	public float rw=1f,rx=0f,ry=0f,rz=0f;
	
	private Matrix4 m_transform = new Matrix4();
	
	
	public PTNativeRigid(){
		
	}

	public void dispose(){
		if(isHandleValid()==true)
		{
			nativeDone(mHandle);
		}
	}
	
	/**
	 * Returns the shared m_transform, overwritten by each call, holding translation and rotation
	 * with unit scale; callers copy it if they keep it.
	 */
	public Matrix4 getTransform(){
		long beforetrans = System.nanoTime();
		nativeGetTrans(mHandle);
		long afterrans = System.nanoTime();
		m_transform.set(px, py, pz, rx, ry, rz, rw);
		long afterset = System.nanoTime();

		LogDebug.i(TAG,"getTransform native get "+(afterrans-beforetrans)+" "+(afterset - afterrans)+" "+(afterset - beforetrans));
		return m_transform;
	}
	
	public int initEx(long hworld,float mass,float radius,float length,boolean bkinematic,Matrix4 mat) {
		float newradius = radius;

		// Both radius ends are taken off the length: radius 0.1 and length 1.0 send 0.8.
		float newlength = length-newradius*2;
		//radius too large for the length, derive it from the length instead
		if(newlength<=0){
			// E.g. radius 0.3, length 0.5 gives -0.1, so radius becomes 0.075 and length 0.35;
			// after this the sent length is always 0.7 × length.
			newradius = length*0.15f;
			newlength = length - 2*newradius;
		}

		mat.getTranslation(m_pos); mat.getRotation(m_rotate, true); mat.getScale(m_scale);

		 int retval = nativeInitEx(hworld,mass,newradius,newlength,(true==bkinematic)?1:0,m_pos.x,m_pos.y,m_pos.z,m_rotate.x,m_rotate.y,m_rotate.z,m_rotate.w);
        if(retval<0)
        {
            LogDebug.i(TAG,"nativeInit error ");
        }
        else {
            LogDebug.i(TAG,"nativeInit java end " );
        }
        return retval;
	}
	
	/**
	 * Returns 0 without a native call when there is no handle; otherwise the native result,
	 * returned early when negative.
	 */
	public int updateTransform(Matrix4 mat) {

		long beforeupdatetrans = System.nanoTime();

		int retVal=0;
		if(isHandleValid() == true){
			mat.getTranslation(m_pos); mat.getRotation(m_rotate, true); mat.getScale(m_scale);
			retVal = nativeUpdateTrans(mHandle,m_pos.x,m_pos.y,m_pos.z,m_rotate.x,m_rotate.y,m_rotate.z,m_rotate.w);
			if(retVal<0)
				return retVal;
		}


		long afterupdatetrans = System.nanoTime();

		LogDebug.i(TAG,"updatebefore "+(afterupdatetrans-beforeupdatetrans));
		return retVal;
	}

	private native int  nativeInitEx(long hworld,
                                    float mass,float radiu,float length,
                                    int bkinematic,
                                    float posx,float posy,float posz,
                                    float rotatex,float rotatey,float rotatez,float rotatew);

	
	private native int  nativeUpdateTrans(long hrigid,float posx,float posy,float posz,
										float rotatex,float rotatey,float rotatez,float rotatew);

	private native void nativeGetTrans(long hrigid);
	private native int  nativeDone(long hrigid);


	
}
