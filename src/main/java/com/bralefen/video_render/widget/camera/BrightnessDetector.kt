/*
 * Sets up, on the render thread, a face-brightness detector fed from a source surface, and reports
 * each brightness reading to a listener as an integer percentage. setupDetector builds the
 * detector once. It registers one render from the source surface into the detector and one from
 * the detector to the screen surface, and supplies face landmarks from the camera control or else
 * from faceDetectionSurface's face info. openBrightnessDetector and releaseBrightnessDetector both
 * queue their work on the render thread. Release frees the detector surface and clears the stored
 * fields, so the next open builds everything again.
 */
package com.bralefen.video_render.widget.camera

import com.bralefen.utils.LivingLog
import com.bralefen.video_render.base.IBaseCameraControl
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.widget.BrightnessListener
import com.bribenor.BaseRender
import com.bribenor.BaseSurface
import com.bribenor.FaceBrightnessDetector
import com.bribenor.FaceDetectionBaseSurface
import com.bribenor.FaceUBaseSurface
import com.bribenor.SourceBaseSurface

class BrightnessDetector {

    /**
     * Receives brightness times 100, truncated toward zero (0.437 becomes 43), plus one label
     * message each time the detector is built.
     */
    var listener: BrightnessListener? = null

    private var brightnessType = 0

    /**
     * Passed unchanged to the FaceBrightnessDetector constructor when the detector is built.
     */
    private var enabled = false

    private var faceDetectionSurface: FaceDetectionBaseSurface? = null

    private val renderMode = 1

    private val frameRate = 15

    // 降分辨率
    private val scaleDivisor = 4

    private var faceBrightnessDetector : FaceBrightnessDetector? = null
    private var baseSurface : BaseSurface? = null

    /**
     * The null check means only the first call after a release adds renders, so repeated opens do
     * not register duplicate renders.
     */
    private fun setupDetector(baseSurface: SourceBaseSurface, cameraControl: IBaseCameraControl?, screenSurface: TargetScreenSurface) {
        if (faceBrightnessDetector == null) {
            faceBrightnessDetector = FaceBrightnessDetector(
                enabled,
                object : FaceBrightnessDetector.FaceBrightnessListener {
                    override fun onFaceBrightness(brightness: Float) {
                        listener?.onBrightness((brightness * 100).toInt())
                    }
                })
            this.baseSurface = baseSurface
            // Square side is a third of the source width, for example 720 / 3 = 240; the same side
            // is used for init and both viewports.
            val w = baseSurface.getSurfaceWidth() / 3
            faceBrightnessDetector?.init(null, w, w)

            val brightnessRender = FaceBrightnessDetector.GetFaceBrightnessBaseRender(baseSurface.getTextureType(), renderMode, frameRate, object : FaceUBaseSurface.FaceUBaseSurfaceListener {
                override fun onGetFaceInfo(infos: Array<FaceUBaseSurface.FaceUFaceInfo>, timestamp: Long): Int {
                    // When a camera control exists it alone fills infos: 0 if it found face
                    // points, -1 otherwise, and the fallback below is not reached.
                    cameraControl?.let { control ->
                        return if (control.getFacePointF(infos, false)) 0 else -1
                    }
                    // Fallback copies normalized landmarks into the first info, scaling them to
                    // the reduced frame; with no face info the result is -1.
                    return faceDetectionSurface?.faceInfo?.let { src ->
                        val target = infos[0]
                        // baseSurface is assigned above before any render is registered, so it is
                        // set whenever this callback can run.
                        target.mFaceDetWidth = this@BrightnessDetector.baseSurface!!.getSurfaceWidth() / scaleDivisor
                        target.mFaceDetHeight = this@BrightnessDetector.baseSurface!!.getSurfaceHeight() / scaleDivisor
                        target.mFrontCamera = false
                        // Points are interleaved x,y pairs, so 95 landmarks read indices 0 through
                        // 189.
                        for (i in 0..94) {
                            target.mFacePoints[i].x =
                                src.points[i * 2 + 0] * target.mFaceDetWidth
                            target.mFacePoints[i].y =
                                src.points[i * 2 + 1] * target.mFaceDetHeight
                        }
                        target.mDetected = true
                        target.mOpenMouth = src.isMouthOpen == 1
                        target.mAngleX = src.attrs_3D[0]
                        target.mAngleY = src.attrs_3D[1]
                        target.mAngleZ = src.attrs_3D[2]
                        0
                    } ?: -1
                }

                override fun onGetFaceUInstructions(ins: String): String? {
                    return null
                }

                override fun onFaceUStateChanged(faceUBaseSurface: FaceUBaseSurface, state: Int, code: Int) {

                }

            })

            val engine = VideoRenderEngine
            // The source is drawn into the detector at w by w; the second render draws the
            // detector output onto the screen at offset 40,300.
            val render0 = engine.getBaseEngine().addBaseRender(
                baseSurface, brightnessRender, faceBrightnessDetector,
                false
            )
            render0?.setViewport(BaseRender.DisplayMode.FULL, 0, 0, w, w)

            val render1 = engine.getBaseEngine().addBaseRender(
                faceBrightnessDetector, screenSurface.getBaseSurface(),
                false
            )
            render1?.setViewport(BaseRender.DisplayMode.FULL, 40, 300, w, w)
            // The label comes from brightnessType, which stays 0 in this class, so the message is
            // "YUV.Y : ".
            listener?.onMessage(describeBrightnessType(brightnessType))
        }
    }

    fun openBrightnessDetector(baseSurface: SourceBaseSurface, cameraControl: IBaseCameraControl?, screenSurface: TargetScreenSurface) {
        VideoRenderEngine.runOnRenderThread {
            try {
                setupDetector(baseSurface, cameraControl, screenSurface)
            } catch (e: Throwable) {
                val s = "BrightnessDetector"
                val s1 = "baseSurface=$baseSurface  cameraControl=$cameraControl  screenSurface=$screenSurface"
                LivingLog.logErrorWithThrowable(s, s1, e)
            }
        }
    }

    fun releaseBrightnessDetector() {
        VideoRenderEngine.runOnRenderThread {
            val engine = VideoRenderEngine
            val detector = faceBrightnessDetector
            // If the engine or detector is missing, nothing is released and the fields are left
            // unchanged.
            if (engine.getBaseEngine() != null && detector != null) {
                engine.getBaseEngine().releaseBaseSurface(detector)
                faceBrightnessDetector = null
                baseSurface = null
            }
        }
    }

    /**
     * Any type other than 0, 1 or 2 maps to "None".
     */
    private fun describeBrightnessType(type: Int): String {
        return when (type) {
            0 -> "YUV.Y : "
            1 -> "HSL.L : "
            2 -> "HSV.V : "
            else -> "None"
        }
    }
}
