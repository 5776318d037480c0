/*
 * Base for GL drawing surfaces that are bound to the thread that calls init, carry a width and
 * height, and may own a target interface holding an ordered queue of renders that draw source
 * surfaces into this one. Public and protected entry points check that the caller is the bound
 * work thread before touching state, and on failure they log and return -1 or DRAW_SURFACE_ERROR.
 * A draw request sets the want-draw flag here and on every queued render, and drawSurface then
 * runs the subclass onDrawSurface at most once per request and caches its status. GL resources are
 * created and released in two levels: the subclass hook first, then every queued render. init must
 * come before the checked calls, and release unbinds the thread and drops the target interface.
 */
package com.bribenor;

import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseSurface
{
	private final static String TAG = "BribeNor.BaseSurface";

	/**
	 * Draw status codes shared by surfaces and renders; the inner onDrawSurface counts a render as
	 * drawn only when its sources return DRAW_SURFACE_OK, and returns DRAW_SURFACE_UNAVAILABLE
	 * when nothing was drawn.
	 */
	protected final static int DRAW_SURFACE_ERROR = -1;	// draw surface fail.
	protected final static int DRAW_SURFACE_OK = 0;	// draw surface success.
	protected final static int DRAW_SURFACE_SKIP = 1;	// skip draw surface.
	protected final static int DRAW_SURFACE_UNAVAILABLE = 2;	// the surface is unavailable.
	protected final static int DRAW_SURFACE_EOF = 3;	// end of surface.
	protected final static int DRAW_SURFACE_WITH_BACKGROUND_COLOR = 4;	// draw current surface with background color.

	/**
	 * Target-side state of a surface: the queue of renders that draw into it, kept in ascending
	 * render priority so later entries are drawn later, plus the clear colour and the vertical
	 * flip flag given at construction. Subclasses supply beforeDrawSurface and afterDrawSurface,
	 * which wrap every draw into this surface.
	 */
	abstract class TargetBaseSurfaceInterface
	{
		private final static String TAG = "BribeNor.BaseSurface.TargetBaseSurfaceInterface";
		/**
		 * Ordered by sortRenderByPriority; renders are appended by addSourceRender and leave
		 * through removeSourceRender.
		 */
		ArrayList<BaseRender> mSourceRenderQueue = new ArrayList<BaseRender>();
		float mBackgroundRed, mBackgroundGreen, mBackgroundBlue, mBackgroundAlpha;
		boolean mVerticalFlip;
		
		TargetBaseSurfaceInterface(boolean verticalFlip)
		{
			mVerticalFlip = verticalFlip;
		}

		/**
		 * Uses the given render, or else the first source surface's default render, initialises it
		 * with this surface as target, and returns null if there is none or init fails; on success
		 * the render is registered with each non-null source surface and inserted in priority
		 * order.
		 */
		BaseRender addSourceRender(BaseModel[] sourceModels, SourceBaseSurface[] sourceBaseSurfaces, BaseRender sourceRender, boolean verticalFlip)
		{
			if (sourceRender == null)
			{
				// Only element 0 decides the default render type; a null array or null first
				// element with no render given returns null.
				if (sourceBaseSurfaces != null && sourceBaseSurfaces[0] != null)
				{
					sourceRender = sourceBaseSurfaces[0].newDefaultBaseRender();
				}
			}
			if (sourceRender != null)
			{
				if (sourceRender.init(sourceModels, sourceBaseSurfaces, BaseSurface.this, verticalFlip) < 0)
				{
					sourceRender = null;
				}
				else
				{
					if (sourceBaseSurfaces != null)
					{
						for (SourceBaseSurface sourceBaseSurface : sourceBaseSurfaces)
						{
							if (sourceBaseSurface != null)
							{
								sourceBaseSurface.addTargetRender(sourceRender);
							}
						}
					}
					// Appending and then sorting places the render after all renders of equal or
					// lower priority, so the newest render of a priority level is drawn last.
					mSourceRenderQueue.add(sourceRender);
					sortRenderByPriority(sourceRender);
				}
			}
			return sourceRender;
		}
		
		abstract int beforeDrawSurface();
		abstract int afterDrawSurface(int ret);
		
		/**
		 * Draws this surface's queued renders into another surface: if the target's
		 * beforeDrawSurface returns anything but DRAW_SURFACE_OK, that status is returned and
		 * nothing is drawn; otherwise the target's afterDrawSurface receives the draw status and
		 * its return becomes the result.
		 */
		int drawSurfaceOnTarget(TargetBaseSurfaceInterface targetInterface, long tmms)
		{
			int ret = targetInterface.beforeDrawSurface();
			if (ret == DRAW_SURFACE_OK)
			{
				ret = onDrawSurface(tmms);
				ret = targetInterface.afterDrawSurface(ret);
			}
			return ret;
		}
		
		/**
		 * Fills the surface with the background colour alone, ignoring the render queue; a failed
		 * beforeDrawSurface skips both the clear and afterDrawSurface.
		 */
		void drawSurfaceWithBackgroundColor()
		{
			if (beforeDrawSurface() == DRAW_SURFACE_OK)
			{
				BaseGLUtils.clear(mBackgroundRed, mBackgroundGreen, mBackgroundBlue, mBackgroundAlpha);
				afterDrawSurface(DRAW_SURFACE_OK);
			}
		}
		
		/**
		 * Finds the single render whose sources include sourceSurface; returns null when none
		 * matches and also when two or more do, so callers never act on an ambiguous render.
		 */
		BaseRender getSourceRender(BaseSurface sourceSurface)
		{
			BaseRender result = null;
			BaseRender sourceRender;
			int count = 0;
			for (Iterator<BaseRender> iterator = mSourceRenderQueue.iterator(); iterator.hasNext();)
			{
				sourceRender = iterator.next();
				if (sourceRender.isSourceSurface(sourceSurface))
				{
					if (count == 0)
					{
						result = sourceRender;
						count = 1;
					}
					else
					{
						LogDebug.e(TAG, "getSourceRender() error! (sourceSurface is appears more than once.)");
						result = null;
						break;
					}
				}
			}
			return result;
		}
		
		void initAllGLResource()
		{
			// initialize all source renders.
			for (Iterator<BaseRender> iterator = mSourceRenderQueue.iterator(); iterator.hasNext();)
			{
				BaseRender sourceRender = iterator.next();
				sourceRender.onInitGLResource();
			}
		}
		
		boolean isVerticalFlip()
		{
			return mVerticalFlip;
		}
		
		/**
		 * Draws renders in queue order and skips those whose sources report anything but
		 * DRAW_SURFACE_OK. Example: sources reporting SKIP, OK, OK clear the background before the
		 * second render, draw the second and third, and return OK; if none report OK nothing is
		 * cleared and DRAW_SURFACE_UNAVAILABLE is returned.
		 */
		int onDrawSurface(long tmms)
		{
			BaseRender sourceRender;
			int ret = DRAW_SURFACE_UNAVAILABLE;
			for (Iterator<BaseRender> iterator = mSourceRenderQueue.iterator(); iterator.hasNext();)
			{
				sourceRender = iterator.next();
				if (sourceRender.drawSourceSurfaces(tmms) == DRAW_SURFACE_OK)
				{
					// clear the background once, before the first drawn source.
					if (ret == DRAW_SURFACE_UNAVAILABLE)
					{
						ret = DRAW_SURFACE_OK;
						BaseGLUtils.clear(mBackgroundRed, mBackgroundGreen, mBackgroundBlue, mBackgroundAlpha);
					}
					sourceRender.drawTargetSurface(tmms);
				}
			}
			return ret;
		}
		
		/**
		 * Releases renders from the head until the queue is empty; the loop ends only if each
		 * render's release removes it from this queue, as removeSourceRender does.
		 */
		void release()
		{
			BaseRender sourceRender;
			while (mSourceRenderQueue.size() > 0)
			{
				sourceRender = mSourceRenderQueue.get(0);
				sourceRender.release();
			}
		}
		
		void releaseAllGLResource()
		{
			// release all source renders.
			for (Iterator<BaseRender> iterator = mSourceRenderQueue.iterator(); iterator.hasNext();)
			{
				BaseRender sourceRender = iterator.next();
				sourceRender.onReleaseGLResource();
			}
		}
		
		void removeSourceRender(BaseRender sourceRender)
		{
			mSourceRenderQueue.remove(sourceRender);
		}
		
		/**
		 * Each component passes through getSaturatedColor before it is stored, and the stored
		 * values are used by every later clear.
		 */
		void setBackgroundColor(float red, float green, float blue, float alpha)
		{
			mBackgroundRed = BaseGLUtils.getSaturatedColor(red);
			mBackgroundGreen = BaseGLUtils.getSaturatedColor(green);
			mBackgroundBlue = BaseGLUtils.getSaturatedColor(blue);
			mBackgroundAlpha = BaseGLUtils.getSaturatedColor(alpha);
		}
		
		/**
		 * Moves the render to the head and re-sorts, which leaves it first among renders of its
		 * own priority, after all lower ones; returns -1 if it is not queued. Returning right
		 * after changing the list means the iterator is never advanced over the modified list,
		 * which would throw.
		 */
		int setSourceRenderZOrderAtTheBottom(BaseRender sourceRender)
		{
			for (Iterator<BaseRender> iterator = mSourceRenderQueue.iterator(); iterator.hasNext();)
			{
				BaseRender currentRender = iterator.next();
				if (currentRender == sourceRender)
				{
					mSourceRenderQueue.remove(currentRender);
					mSourceRenderQueue.add(0, currentRender);
					
					sortRenderByPriority(currentRender);
					
					return 0;
				}
			}
			return -1;
		}
		
		/**
		 * Appends the render and re-sorts, which leaves it last among renders of its own priority,
		 * before any higher ones; returns -1 if it is not queued.
		 */
		int setSourceRenderZOrderAtTheTop(BaseRender sourceRender)
		{
			for (Iterator<BaseRender> iterator = mSourceRenderQueue.iterator(); iterator.hasNext();)
			{
				BaseRender currentRender = iterator.next();
				if (currentRender == sourceRender)
				{
					mSourceRenderQueue.remove(currentRender);
					mSourceRenderQueue.add(currentRender);

					sortRenderByPriority(currentRender);

					return 0;
				}
			}
			return -1;
		}
		
		void setWantDrawSufrace(boolean wantDrawSurface)
		{
			// set want-draw-surface flag for source renders.
			for (Iterator<BaseRender> iterator = mSourceRenderQueue.iterator(); iterator.hasNext();)
			{
				BaseRender sourceRender = iterator.next();
				sourceRender.setWantDrawSurface(wantDrawSurface);
			}
		}
		
		/**
		 * Restores ascending priority after one render was added or moved, assuming the rest of
		 * the queue is sorted: the render moves back past strictly higher renders or forward past
		 * strictly lower ones, so among equal priorities it keeps its place. A render not in the
		 * queue leaves it unchanged.
		 */
		void sortRenderByPriority(BaseRender sourceRender)
		{
			int insertIndex = -1;
			BaseRender currentRender;
			int index;
			for (index = 0; index < mSourceRenderQueue.size(); index++)
			{
				currentRender = mSourceRenderQueue.get(index);
				if (!sourceRender.equals(currentRender))
				{
					if (insertIndex < 0 && currentRender.getRenderPriority() > sourceRender.getRenderPriority())
					{
						insertIndex = index;
					}
				}
				else if (insertIndex >= 0)
				{
					// A strictly higher render sits before this one, so it moves in front of the
					// first such render. Example: priorities 0, 5, 0 with the moved render last
					// become 0, 0, 5.
					mSourceRenderQueue.remove(index);
					mSourceRenderQueue.add(insertIndex, sourceRender);
					return;
				}
				else
				{
					// Nothing higher sits before it, so index keeps its position for the forward
					// pass.
					break;
				}
			}
			// Reached with index below the size only through the break; a render not in the queue
			// ends the loop with index equal to the size.
			if (index < mSourceRenderQueue.size())
			{
				// Finds the first later render of equal or higher priority. Example: priorities 5,
				// 0, 0, 7 with the moved render first give targetIndex 3, and the result is 0, 0,
				// 5, 7.
				int targetIndex = index + 1;
				for (; targetIndex < mSourceRenderQueue.size(); targetIndex++)
				{
					currentRender = mSourceRenderQueue.get(targetIndex);
					if (currentRender.getRenderPriority() >= sourceRender.getRenderPriority())
					{
						break;
					}
				}
				if (targetIndex > index + 1)
				{
					mSourceRenderQueue.remove(index);
					// targetIndex - 1 makes up for the removal shifting every later entry down by
					// one.
					mSourceRenderQueue.add(targetIndex - 1, sourceRender);
				}
			}
		}
		
		/**
		 * Lets every render react to a new size of this target surface; setSurfaceSize calls it
		 * only when the size really changes.
		 */
		void surfaceSizeChanged()
		{
			for (Iterator<BaseRender> iterator = mSourceRenderQueue.iterator(); iterator.hasNext();)
			{
				BaseRender sourceRender = iterator.next();
				sourceRender.targetSurfaceSizeChanged();
			}
		}
	};
	
	/**
	 * Set by setSurfaceSize and reset to 0 by init.
	 */
	private int mSurfaceWidth, mSurfaceHeight;
	
	/**
	 * Pending draw request and the status cached by drawSurface.
	 */
	private boolean mWantDrawSurface;
	private int mDrawSurfaceRet;
	
	/**
	 * Thread that called init; null before init and after release, and compared with the caller by
	 * the checked methods.
	 */
	private Thread mWorkThread;
	
	/**
	 * Set by subclasses; while null, queue-related calls are skipped or fail.
	 */
	private TargetBaseSurfaceInterface mTargetBaseSurfaceInterface;
	
	protected void drawSurfaceWithBackgroundColor()
	{
		if (mTargetBaseSurfaceInterface != null)
		{
			mTargetBaseSurfaceInterface.drawSurfaceWithBackgroundColor();
		}
	}
	
	/**
	 * The flag is cleared before drawing, so each request yields at most one onDrawSurface call;
	 * the status after init, before any draw, is DRAW_SURFACE_UNAVAILABLE.
	 */
	protected int drawSurface(long tmms)
	{
		// reuse the last result unless a new draw was requested.
		if (!mWantDrawSurface)
		{
			return mDrawSurfaceRet;
		}

		mWantDrawSurface = false;		
		mDrawSurfaceRet = onDrawSurface(tmms);

		return mDrawSurfaceRet;
	}

	abstract protected int onDrawSurface(long tmms);
	abstract protected void onInitGLResource();
	abstract protected void onReleaseGLResource();

	/**
	 * Draws one source surface, or with a null source whatever templateRender draws, into this
	 * surface through a temporary render set up with the given angle and viewport, then releases
	 * that render. The source must share this work thread, and the draw request also flags every
	 * other queued render.
	 */
	protected int drawSurfaceOfSource(SourceBaseSurface sourceBaseSurface, BaseRender templateRender, boolean verticalFlip, int angle, BaseRender.DisplayMode displayMode, int left, int top, int right, int bottom, long tmms)
	{
		// check parameters.
		if (mWorkThread != Thread.currentThread() || mTargetBaseSurfaceInterface == null)
		{
			LogDebug.e(TAG, "drawSurfaceOfSource() error! (mWorkThread != Thread.currentThread() || mTargetBaseSurfaceInterface == null)");
			return DRAW_SURFACE_ERROR;
		}
		if (sourceBaseSurface != null)
		{
			if (sourceBaseSurface.getWorkThread() != mWorkThread)
			{
				LogDebug.e(TAG, "drawSurfaceOfSource() error! (sourceBaseSurface != null && sourceBaseSurface.getWorkThread() != mWorkThread)");
				return DRAW_SURFACE_ERROR;
			}
		}

		// add a source render for drawing the source base surface.
		SourceBaseSurface[] sourceBaseSurfaces = (sourceBaseSurface != null ? new SourceBaseSurface[]{ sourceBaseSurface } : null);
		BaseRender sourceRender = mTargetBaseSurfaceInterface.addSourceRender(null, sourceBaseSurfaces, templateRender, verticalFlip);
		if (sourceRender == null)
		{
			return DRAW_SURFACE_ERROR;
		}

		// modify render parameters.
		sourceRender.setAngle(angle);
		
		sourceRender.setViewport(displayMode, left, top, right, bottom);
		
		// draw surface.
		setWantDrawSufrace(true);
		int ret = drawSurface(tmms);
		
		// release the temporary source render.
		sourceRender.release();
		
		return ret;
	}

	/**
	 * Draws this surface's renders into targetSurface, which must share the work thread, have
	 * exactly the same width and height (a 640x480 source onto a 640x360 target is refused) and
	 * have its own target interface.
	 */
	protected int drawSurfaceOnTarget(BaseSurface targetSurface, long tmms)
	{
		// check parameters.
		if (mWorkThread != Thread.currentThread() || mTargetBaseSurfaceInterface == null)
		{
			LogDebug.e(TAG, "drawSurfaceOnTarget() error! (mWorkThread != Thread.currentThread() || mTargetBaseSurfaceInterface == null)");
			return -1;
		}
		if (targetSurface == null || targetSurface.getWorkThread() != mWorkThread)
		{
			LogDebug.e(TAG, "drawSurfaceOnTarget() error! (targetSurface == null || targetSurface.getWorkThread() != mWorkThread)");
			return -1;
		}
		if (targetSurface.getSurfaceWidth() != mSurfaceWidth || targetSurface.getSurfaceHeight() != mSurfaceHeight)
		{
			LogDebug.e(TAG, "drawSurfaceOnTarget() error! framebuffer.getSurfaceWidth() = " + targetSurface.getSurfaceWidth() + ", mSurfaceWidth = " + mSurfaceWidth + ", framebuffer.getSurfaceHeight() = " + targetSurface.getSurfaceHeight() + ", mSurfaceHeight = " + mSurfaceHeight);
			return -1;
		}
		
		// draw surface
		TargetBaseSurfaceInterface targetInterface = targetSurface.getTargetBaseSurfaceInterface();
		if (targetInterface == null)
		{
			LogDebug.e(TAG, "drawSurfaceOnTarget() error! (targetInterface == null)");
			return -1;
		}
		return mTargetBaseSurfaceInterface.drawSurfaceOnTarget(targetInterface, tmms);
	}
	
	/**
	 * A result of -1 here means a wrong thread, never a real size, since setSurfaceSize rejects
	 * negatives.
	 */
	public int getSurfaceHeight()
	{
		if (mWorkThread != Thread.currentThread())
		{
			LogDebug.e(TAG, "getSurfaceHeight() error! (mWorkThread != Thread.currentThread())");
			return -1;
		}
		return mSurfaceHeight;
	}
	
	public int getSurfaceWidth()
	{
		if (mWorkThread != Thread.currentThread())
		{
			LogDebug.e(TAG, "getSurfaceWidth() error! (mWorkThread != Thread.currentThread())");
			return -1;
		}
		return mSurfaceWidth;
	}
	
	protected TargetBaseSurfaceInterface getTargetBaseSurfaceInterface()
	{
		return mTargetBaseSurfaceInterface;
	}
	
	protected Thread getWorkThread()
	{
		return mWorkThread;
	}
	
	/**
	 * Binds the surface to the calling thread, and a second init before release fails. The default
	 * opaque black background is applied only if the subclass has already set its target
	 * interface.
	 */
	public int init()
	{
		// check parameters.
		if (mWorkThread != null)
		{
			LogDebug.e(TAG, "init() error! (mWorkThread != null)");
			return -1;
		}
		
		mWorkThread = Thread.currentThread();
		
		// set parameters.
		mWantDrawSurface = false;
		mDrawSurfaceRet = DRAW_SURFACE_UNAVAILABLE;
		if (mTargetBaseSurfaceInterface != null)
		{
			mTargetBaseSurfaceInterface.setBackgroundColor(0, 0, 0, 1);
		}
		mSurfaceWidth = mSurfaceHeight = 0;
		return 0;
	}
	
	/**
	 * Does nothing before init; otherwise creates the subclass resources before those of the
	 * queued renders.
	 */
	protected void initAllGLResource()
	{
		if (mWorkThread != null)
		{
			onInitGLResource();

			if (mTargetBaseSurfaceInterface != null)
			{
				mTargetBaseSurfaceInterface.initAllGLResource();
			}
		}
	}
	
	/**
	 * Releases every queued render and drops the target interface, then unbinds the thread so init
	 * may run again; after that, a render queue needs a new target interface.
	 */
	public void release()
	{
		if (mWorkThread != Thread.currentThread())
		{
			LogDebug.e(TAG, "release() error! (mWorkThread != Thread.currentThread())");
			return;
		}

		if (mTargetBaseSurfaceInterface != null)
		{
			mTargetBaseSurfaceInterface.release();
			mTargetBaseSurfaceInterface = null;
		}
		mWorkThread = null;
	}
	
	/**
	 * Same order as creation: subclass resources first, then every queued render.
	 */
	protected void releaseAllGLResource()
	{
		if (mWorkThread != null)
		{
			onReleaseGLResource();
			if (mTargetBaseSurfaceInterface != null)
			{
				mTargetBaseSurfaceInterface.releaseAllGLResource();
			}
		}
	}
	
	public int setBackgroundColor(float red, float green, float blue, float alpha)
	{
		if (mWorkThread != Thread.currentThread() || mTargetBaseSurfaceInterface == null)
		{
			LogDebug.e(TAG, "setBackgroundColor() error! (mWorkThread != Thread.currentThread() || mTargetBaseSurfaceInterface == null)");
			return -1;
		}
		mTargetBaseSurfaceInterface.setBackgroundColor(red, green, blue, alpha);
		return 0;
	}
	
	public int setSourceRenderZOrderAtTheBottom(BaseRender sourceRender)
	{
		if (mWorkThread != Thread.currentThread() || mTargetBaseSurfaceInterface == null)
		{
			LogDebug.e(TAG, "setSourceRenderZOrderAtTheBottom() error! (mWorkThread != Thread.currentThread() || mTargetBaseSurfaceInterface == null)");
			return -1;
		}
		if (sourceRender == null || sourceRender.getWorkThread() != mWorkThread)
		{
			LogDebug.e(TAG, "setSourceRenderZOrderAtTheBottom() error! (sourceRender == null || sourceRender.getWorkThread() != mWorkThread)");
			return -1;
		}
		// Only renders with priority zero or below may be reordered.
		if (sourceRender.getRenderPriority() > 0)
		{
			LogDebug.e(TAG, "setSourceRenderZOrderAtTheTop() error! (sourceRender.getRenderPriority() > BaseRender.DEFAULT_RENDER_PRIORITY)");
			return -1;
		}
		return mTargetBaseSurfaceInterface.setSourceRenderZOrderAtTheBottom(sourceRender);
	}
	
	public int setSourceRenderZOrderAtTheTop(BaseRender sourceRender)
	{
		if (mWorkThread != Thread.currentThread() || mTargetBaseSurfaceInterface == null)
		{
			LogDebug.e(TAG, "setSourceRenderZOrderAtTheTop() error! (mWorkThread != Thread.currentThread() || mTargetBaseSurfaceInterface == null)");
			return -1;
		}
		if (sourceRender == null || sourceRender.getWorkThread() != mWorkThread)
		{
			LogDebug.e(TAG, "setSourceRenderZOrderAtTheTop() error! (sourceRender == null || sourceRender.getWorkThread() != mWorkThread)");
			return -1;
		}
		if (sourceRender.getRenderPriority() > 0)
		{
			LogDebug.e(TAG, "setSourceRenderZOrderAtTheTop() error! (sourceRender.getRenderPriority() > BaseRender.DEFAULT_RENDER_PRIORITY)");
			return -1;
		}
		return mTargetBaseSurfaceInterface.setSourceRenderZOrderAtTheTop(sourceRender);
	}
	
	// set size for current surface.
	// return value:
	//     0: set successfully.
	//     1: size unchanged.
	//     -1: fail.
	public int setSurfaceSize(int width, int height)
	{
		if (mWorkThread != Thread.currentThread())
		{
			LogDebug.e(TAG, "setSurfaceSize() error! (mWorkThread != Thread.currentThread())");
			return -1;
		}
		// Zero is accepted, and it is also the size after init.
		if (width < 0 || height < 0)
		{
			LogDebug.e(TAG, "setSurfaceSize() error! width = " + width + ", height = " + height);
			return -1;
		}
		if (mSurfaceWidth == width && mSurfaceHeight == height)
		{
			return 1;
		}
		mSurfaceWidth = width;
		mSurfaceHeight = height;

		if (mTargetBaseSurfaceInterface != null)
		{
			mTargetBaseSurfaceInterface.surfaceSizeChanged();
		}
		
		return 0;
	}
	
	/**
	 * Setting this before init lets init apply the default background colour.
	 */
	protected void setTargetBaseSurfaceInterface(TargetBaseSurfaceInterface targetBaseSurfaceInterface)
	{
		mTargetBaseSurfaceInterface = targetBaseSurfaceInterface;
	}
	
	/**
	 * Flags this surface and every queued render; drawSurface consumes the surface flag.
	 */
	protected void setWantDrawSufrace(boolean wantDrawSufrace)
	{
		mWantDrawSurface = wantDrawSufrace;
		
		if (mTargetBaseSurfaceInterface != null)
		{
			mTargetBaseSurfaceInterface.setWantDrawSufrace(wantDrawSufrace);
		}
	}
	
	protected void sortRenderByPriority(BaseRender render)
	{
		if (mTargetBaseSurfaceInterface != null)
		{
			mTargetBaseSurfaceInterface.sortRenderByPriority(render);
		}
	}
}
