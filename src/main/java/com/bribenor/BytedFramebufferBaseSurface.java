/*
 * Builds an offscreen GL surface whose frame is prepared by the effect SDK's RenderManager with
 * fixed face-beautify and face-reshape settings. The constructor installs draw hooks that save the
 * current framebuffer binding and bind this surface's framebuffer around each draw. init runs the
 * parent setup, creates the RenderManager, registers two composer nodes, sets per-feature
 * strengths and allocates one output texture. release frees the texture and the RenderManager
 * before the parent's resources, and the nulled fields let getTextureID fall back to 0.
 */
package com.bribenor;

import android.content.Context;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.bytedance.labcv.effectsdk.RenderManager;

public class BytedFramebufferBaseSurface extends FramebufferBaseSurface {

    private static final String TAG = "BaseRender." + BytedFramebufferBaseSurface.class.getSimpleName();
    private static final String mLicensePath = "/sdcard/worksdir/Byted2/resource/LicenseBag.bundle/sample_test_20200710_20200725_com.sample_sample_test_v3.9.2.1.licbag";
    private static final String mModelDir = "/sdcard/worksdir/Byted2/resource/ModelResource.bundle";

    private Context mContext;

    /**
     * One-element array holding the output texture name; it is created on the first successful
     * init and kept across later inits.
     */
    private int[] mTextures;
    /**
     * Filter intensity last accepted by the RenderManager; it is only updated when updateIntensity
     * reports success.
     */
    private float mFilterIntensity = 0.0f;

    /**
     * Assigned in init and set back to null in release.
     */
    protected RenderManager mRenderManager;

    public BytedFramebufferBaseSurface(Context context) {
        super(false);
        mContext = context;
        setTargetBaseSurfaceInterface(new BaseSurface.TargetBaseSurfaceInterface(true) {

            // framebuffer that was bound before drawing, restored afterwards
            private int mBindingFramebuffer;

            @Override
            public int beforeDrawSurface() {
                // Saves the binding that is current before the draw so afterDrawSurface can
                // restore it, then points drawing at this surface's framebuffer.
                mBindingFramebuffer = BaseGLUtils.getBindingFramebuffer();
                BaseGLUtils.bindFramebuffer(BytedFramebufferBaseSurface.this.mFramebufferCore.getFramebufferID());
                return 0;
            }

            @Override
            public int afterDrawSurface(int result) {
                // Restores the saved binding and then binds 0, so framebuffer 0 is left bound when
                // afterDrawSurface returns, and the draw result passes through unchanged.
                BaseGLUtils.bindFramebuffer(mBindingFramebuffer);
                mBindingFramebuffer = 0;
                BaseGLUtils.bindFramebuffer(0);
                return result;
            }
        });
    }

    @Override
    public int getTextureID() {
        // Returns 0, GL's reserved "no texture" name, before the first init or after release.
        return mTextures != null ? mTextures[0] : 0;
    }

    @Override
    public int init(FramebufferCore framebuffer, int width, int height) {
        int result = super.init(framebuffer, width, height);

        // Any non-zero parent result ends with -1. A negative one returns before the RenderManager
        // exists. A positive one returns after it is assigned, and release() frees it.
        if (result < 0) return -1;

        //创建RenderManager
        mRenderManager = new RenderManager();

        if (result != 0) return -1;

        //设置滤镜强度
        if (mRenderManager.updateIntensity(BytedEffectConstants.IntensityType.Filter.getId(), 0.0f)) {
            mFilterIntensity = 0.0f;
        }

        String[] paths = new String[]{"/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/beauty_Android_live", "/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live"};
        // Registers the beauty and reshape nodes. The per-feature updates below address nodes by
        // these same paths, so this call comes first, and a non-zero status aborts init with -1.
        if ((mRenderManager.setComposerNodes(paths)) != 0) {
            return -1;
        }

        // Each call sets one named feature inside a registered node to a strength. The beauty node
        // gets smooth 0.8, whiten 0.3 and sharp 0.32, and their return values are not checked.
        mRenderManager.updateComposerNodes("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/beauty_Android_live", "smooth", 0.8f);
        mRenderManager.updateComposerNodes("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/beauty_Android_live", "whiten", 0.3f);
        mRenderManager.updateComposerNodes("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/beauty_Android_live", "sharp", 0.32f);

        // Reshape strengths for the face, eye, nose, mouth, chin and forehead keys. These range
        // from 0.25 for MovNose up to 1.0 for CutFace, Face and Eye.
        mRenderManager.updateComposerNodes("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_Overall", 0.5f);
        mRenderManager.updateComposerNodes("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_CutFace", 1.0f);
        mRenderManager.updateComposerNodes("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_Face", 1.0f);
        mRenderManager.updateComposerNodes("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_Eye", 1.0f);
        mRenderManager.updateComposerNodes("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_RotateEye", 0.9f);
        mRenderManager.updateComposerNodes("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_Zoom_Cheekbone", 0.9f);
        mRenderManager.updateComposerNodes("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_Zoom_Jawbone", 0.5f);
        mRenderManager.updateComposerNodes("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_Nose", 0.9f);
        mRenderManager.updateComposerNodes("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_MovNose", 0.25f);
        mRenderManager.updateComposerNodes("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_Chin", 0.9f);
        mRenderManager.updateComposerNodes("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_Forehead", 0.9f);
        mRenderManager.updateComposerNodes("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_ZoomMouth", 0.9f);
        mRenderManager.updateComposerNodes("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_MouthCorner", 0.9f);
        mRenderManager.updateComposerNodes("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Eye_Spacing", 0.9f);
        mRenderManager.updateComposerNodes("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_Eye_Move", 0.9f);
        mRenderManager.updateComposerNodes("/sdcard/worksdir/Byted2/resource/ComposeMakeup.bundle/ComposeMakeup/reshape_live", "Internal_Deform_MovMouth", 0.9f);

        mRenderManager.setFilter("");


        // Allocation happens only when no texture exists yet, so a second init keeps the first
        // texture and its original width and height.
        if (mTextures == null) {
            mTextures = BaseGLUtils.genTextures(1, BaseGLUtils.TextureType.TEXTURE_2D);
            // A null pixel source allocates width by height storage without uploading any image
            // data.
            BaseGLUtils.texImage2D(mTextures[0], width, height, null);
        }

        return 0;
    }

    @Override
    public void release() {
        // Nulling each field after freeing it makes a repeated release skip work already done. The
        // parent release runs last, after this class's GL texture and RenderManager are freed.
        if (mTextures != null) {
            BaseGLUtils.deleteTextures(mTextures);
            mTextures = null;
        }

        if (mRenderManager != null) {
            mRenderManager.release();
            mRenderManager = null;
        }

        mContext = null;

        super.release();
    }
}
