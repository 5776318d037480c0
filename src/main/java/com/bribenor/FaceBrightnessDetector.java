/*
 * Measures how bright a detected face is by drawing a square crop around it into an offscreen
 * framebuffer, reading the pixels back and averaging a disc of them on the CPU.
 * GetFaceBrightnessBaseRender asks its listener for face landmarks every few frames and turns two
 * landmarks into a square of texture coordinates. It draws that region through RGBToYUVBaseFilter,
 * which writes luma, HSL lightness or HSV value into the third color channel.
 * FaceBrightnessDetector binds its own framebuffer before each draw and reads it back afterwards.
 * It then reports the mean to FaceBrightnessListener and restores the previously bound
 * framebuffer; init must run before drawing so the readback buffer exists.
 */
package com.bribenor;

import android.graphics.PointF;

import com.bribenor.BaseFilter.BaseFilter;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * 获取检出的人脸区域的像素亮度
 */

public class FaceBrightnessDetector extends FramebufferBaseSurface {

	/**
	 * Selectors for RGBToYUVBaseFilter's shader; each one puts its brightness measure in the third
	 * output component, and any unlisted value falls through to HSL.
	 */
	public static final int BRIGHTNESS_TYPE_YUV = 0;
	public static final int BRIGHTNESS_TYPE_HSL = 1;
	public static final int BRIGHTNESS_TYPE_HSV = 2;

	private static final String TAG = "BaseRender.FaceBrightnessDetector";

	/**
	 * Copies the third component into red, green and blue, so the crop shows as a gray image of
	 * whichever brightness measure was stored there.
	 */
	private static final String YUV_FRAGMENT_SHADER_2D = "" +
			"precision mediump float;\n" +
			"varying highp vec2 textureCoordinate;\n" +
			"uniform sampler2D inputImageTexture;\n" +
			"void main() {\n" +
			"    vec4 xyzw = texture2D(inputImageTexture, textureCoordinate);\n" +
			"    gl_FragColor = vec4(xyzw.z, xyzw.z, xyzw.z, 1.0);\n" +
			"}";

	/**
	 * Readback target holding one packed int per pixel; it is allocated in init with the width and
	 * height given there.
	 */
	private IntBuffer mIntBuffer;
	/**
	 * When true, newDefaultBaseRender returns a gray-display render instead of one that draws
	 * nothing.
	 */
	private boolean mDrawFramebufferOnTarget;
	private FaceBrightnessListener mListener;

	public FaceBrightnessDetector(boolean drawFramebufferOnTarget, FaceBrightnessListener listener) {
		super(false);
		// The target interface brackets every draw of this surface: bind the private framebuffer
		// before, read back and restore the old binding after.
		setTargetBaseSurfaceInterface(new TargetBaseSurfaceInterface(true) {

			// Framebuffer that was bound before the draw, saved so afterDrawSurface can put it
			// back.
			int mBindingFramebuffer;

			@Override
			public int beforeDrawSurface() {
				// Saved before rebinding, so that drawing here does not leave the caller's
				// framebuffer unbound.
				mBindingFramebuffer = BaseGLUtils.getBindingFramebuffer();
				BaseGLUtils.bindFramebuffer(mFramebufferCore.getFramebufferID());
				return 0;
			}

			@Override
			public int afterDrawSurface(int what) {
				// Pixels are measured only when the draw reports 0; the framebuffer binding is
				// restored whatever the result.
				if (what == 0) {
					int w = getSurfaceWidth();
					int h = getSurfaceHeight();
					BaseGLUtils.readPixels(0, 0, w, h, mIntBuffer);
					int[] intBuffer = mIntBuffer.array();
					int arrayOffset = mIntBuffer.arrayOffset();
					float sum = 0;
					int count = 0;
					for (int line = 0; line < h; line++) {
						for (int row = 0; row < w; row++) {
							// Keeps pixels strictly inside a circle of diameter w centered at
							// (w/2, w/2), using w for both axes. For w = h = 4 the squared offsets
							// are 16, 4, 0 or 4, so only rows and columns 1 to 3 pass, giving 9
							// pixels.
							if ((2 * row - w) * (2 * row - w) + (2 * line - w) * (2 * line - w) < w * w) {
								// Takes bits 16 to 23 of the packed pixel and scales them to the
								// range 0 to 1; with the gray shader all three color bytes hold
								// the same value.
								sum += ((intBuffer[line * w + arrayOffset + row] & 0xFF0000) >> 16) / 255.0f;
								count++;
							}
						}
					}
					// Mean over the disc; if the surface width is 0 no pixel passes and the float
					// division gives NaN.
					float brightness = sum / count;
					if (mListener != null) {
						mListener.onFaceBrightness(brightness);
					}
				}
				// Restores the binding saved in beforeDrawSurface and clears the saved ID.
				BaseGLUtils.bindFramebuffer(mBindingFramebuffer);
				mBindingFramebuffer = 0;
				return what;
			}
		});
		mDrawFramebufferOnTarget = drawFramebufferOnTarget;
		mListener = listener;
	}

	@Override
	public int init(FramebufferCore framebufferCore, int width, int height) {
		int result = super.init(framebufferCore, width, height);
		if (result < 0) {
			return -1;
		}
		// Sized from the init dimensions, while readback uses getSurfaceWidth and
		// getSurfaceHeight, so the two must agree.
		mIntBuffer = IntBuffer.allocate(width * height);
		return 0;
	}

	@Override
	protected BaseRender newDefaultBaseRender() {
		if (mDrawFramebufferOnTarget) {
			return new SquareTexturesBaseRender(new BaseFilter(
					"uniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n}",
					YUV_FRAGMENT_SHADER_2D
			));
		}
		// Render that reports its GL resources as ready and draws nothing, so the framebuffer
		// keeps whatever was drawn into it by other code.
		return new BaseRender() {
			@Override
			protected boolean isGLResourceInited() {
				return true;
			}

			@Override
			protected int onConfigGLResource(SourceBaseSurface[] sourceBaseSurfaces) {
				return 0;
			}

			@Override
			protected void sourceSurfaceSizeChanged(SourceBaseSurface sourceBaseSurface) {

			}

			@Override
			protected void preDrawTargetSurface(long timeUs) {

			}

			@Override
			protected void onDrawTargetSurface(long timeUs) {

			}

			@Override
			protected void onInitGLResource() {

			}

			@Override
			protected void onReleaseGLResource() {

			}
		};
	}

	public interface FaceBrightnessListener {
		void onFaceBrightness(float brightness);
	}

	/**
	 * Draws the face region of its source through the brightness filter, but only on every
	 * mGapOfDetection-th frame and only when a face was found.
	 */
	public static class GetFaceBrightnessBaseRender extends SquareTexturesBaseRender {

		private int mGaps = 0;
		private static final int MAX_FACE_NUMBER = 1;
		/**
		 * Filled by the listener in onGetFaceInfo; only the first entry is read, and its points
		 * are preallocated so the listener can write into them.
		 */
		private FaceUBaseSurface.FaceUFaceInfo[] mFaceUFaceInfos = new FaceUBaseSurface.FaceUFaceInfo[MAX_FACE_NUMBER];
		private int mGapOfDetection;
		/**
		 * Four (s, t) pairs reused every frame to avoid allocating.
		 */
		private float[] mTC = new float[8];
		private FaceUBaseSurface.FaceUBaseSurfaceListener mListener;

		public GetFaceBrightnessBaseRender(BaseGLUtils.TextureType textureType, int brightnessType,
										   int gapOfDetection, FaceUBaseSurface.FaceUBaseSurfaceListener listener) {
			super(new RGBToYUVBaseFilter(textureType, brightnessType));

			for (int i = 0; i < mFaceUFaceInfos.length; i++) {
				//init faceinfo
				FaceUBaseSurface.FaceUFaceInfo faceUFaceInfo = new FaceUBaseSurface.FaceUFaceInfo();
				for (int j = 0; j < faceUFaceInfo.mFacePoints.length; j++) {
					faceUFaceInfo.mFacePoints[j] = new PointF();
				}
				mFaceUFaceInfos[i] = faceUFaceInfo;
			}

			// Values of 0 or below are raised to 1, meaning every frame is checked.
			mGapOfDetection = Math.max(gapOfDetection, 1);
			mListener = listener;
		}

		@Override
		protected int drawSourceSurfaces(long timestampUS) {
			// 每 mGapOfDetection 帧检测一次
			if (++mGaps >= mGapOfDetection) {
				mGaps = 0;
			} else {
				return 1;
			}
			boolean detectedFace = false;
			if (mListener != null) {
				int result = mListener.onGetFaceInfo(mFaceUFaceInfos, timestampUS);
				// A negative listener result counts as no face, even if an earlier frame left
				// mDetected set.
				detectedFace = result >= 0 && mFaceUFaceInfos[0].mDetected;
			}
			if (detectedFace) {
				return super.drawSourceSurfaces(timestampUS);
			} else {
				// Returns 1, the same value used for skipped frames, so nothing is drawn when no
				// face is found.
				return 1;
			}
		}

		@Override
		protected void onDrawTargetSurface(long timeUs) {
			FaceUBaseSurface.FaceUFaceInfo faceUFaceInfo = mFaceUFaceInfos[0];

			// Landmarks 2 and 16 give a horizontal span; half their pixel distance becomes the
			// half-side of the square crop around their midpoint.
			PointF p0 = faceUFaceInfo.mFacePoints[2];
			PointF p1 = faceUFaceInfo.mFacePoints[16];
			float w = (float) Math.sqrt((p0.x - p1.x) * (p0.x - p1.x) +
					(p0.y - p1.y) * (p0.y - p1.y)) / 2;
			// The midpoint is normalized by the detection size, and y is flipped because texture t
			// runs opposite to image rows.
			float x = (p0.x / faceUFaceInfo.mFaceDetWidth + p1.x / faceUFaceInfo.mFaceDetWidth) / 2;
			float y = 1 - (p0.y / faceUFaceInfo.mFaceDetHeight + p1.y / faceUFaceInfo.mFaceDetHeight) / 2;

			// The half-side is divided by width and height separately, so the crop stays square in
			// pixels. For points (100,200) and (300,200) in a 400x400 frame: w = 100 and x = y =
			// 0.5, giving (0.75,0.25), (0.25,0.25), (0.75,0.75), (0.25,0.75).
			mTC[0] = x + w / faceUFaceInfo.mFaceDetWidth;
			mTC[1] = y - w / faceUFaceInfo.mFaceDetHeight;
			mTC[2] = x - w / faceUFaceInfo.mFaceDetWidth;
			mTC[3] = y - w / faceUFaceInfo.mFaceDetHeight;
			mTC[4] = x + w / faceUFaceInfo.mFaceDetWidth;
			mTC[5] = y + w / faceUFaceInfo.mFaceDetHeight;
			mTC[6] = x - w / faceUFaceInfo.mFaceDetWidth;
			mTC[7] = y + w / faceUFaceInfo.mFaceDetHeight;
			// The position is reset to 0 after the put so the superclass draw reads the
			// coordinates from the start; the Buffer cast makes the call link against
			// Buffer.position on older runtimes.
			mTextureCoordinate.put(mTC);
			((Buffer) mTextureCoordinate).position(0);
			super.onDrawTargetSurface(timeUs);
		}
	}

	/**
	 * Picks a vertex and fragment shader pair by brightness type, and for each type by whether the
	 * input is an external OES texture or a plain 2D texture.
	 */
	@SuppressWarnings("WeakerAccess")
	private static class RGBToYUVBaseFilter extends BaseFilter {

		/**
		 * Stores BT.601 luma in z, the blue channel. The two chroma terms go into y and x, each
		 * offset by 0.5 so they stay within 0 to 1.
		 */
		@SuppressWarnings("WeakerAccess")
		public static final String RGB_TO_YUV_FRAGMENT_SHADER_2D = "" +
				"precision mediump float;\n" +
				"varying highp vec2 textureCoordinate;\n" +
				"uniform sampler2D inputImageTexture;\n" +
				"void main() {\n" +
				"    vec4 rgba = texture2D(inputImageTexture, textureCoordinate);\n" +
				"    vec3 yuv;\n" +
				"    yuv.z = rgba.r * 0.299 + rgba.g * 0.587 + rgba.b * 0.114;\n" +
				"    yuv.y = rgba.r * -0.169 + rgba.g * -0.331 + rgba.b * 0.5 + 0.5;\n" +
				"    yuv.x = rgba.r * 0.5 + rgba.g * -0.419 + rgba.b * -0.081 + 0.5;\n" +
				"    gl_FragColor = vec4(yuv, 1.0);\n" +
				"}";

		public static final String RGB_TO_YUV_FRAGMENT_SHADER_OES = "" +
				"#extension GL_OES_EGL_image_external : require\n" +
				"precision mediump float;\n" +
				"varying highp vec2 textureCoordinate;\n" +
				"uniform samplerExternalOES inputImageTexture;\n" +
				"void main() {\n" +
				"    vec4 rgba = texture2D(inputImageTexture, textureCoordinate);\n" +
				"    vec3 yuv;\n" +
				"    yuv.z = rgba.r * 0.299 + rgba.g * 0.587 + rgba.b * 0.114;\n" +
				"    yuv.y = rgba.r * -0.169 + rgba.g * -0.331 + rgba.b * 0.5 + 0.5;\n" +
				"    yuv.x = rgba.r * 0.5 + rgba.g * -0.419 + rgba.b * -0.081 + 0.5;\n" +
				"    gl_FragColor = vec4(yuv, 1.0);\n" +
				"}";

		/**
		 * RGBtoHCV finds hue, chroma (max minus min) and the max channel. Lightness is max minus
		 * half the chroma, which is the mean of max and min, and it is stored in z. Epsilon keeps
		 * the divisions finite for gray pixels, where chroma is 0.
		 */
		@SuppressWarnings("WeakerAccess")
		public static final String RGB_TO_HSL_FRAGMENT_SHADER_2D = "" +
				"precision mediump float;\n" +
				"varying highp vec2 textureCoordinate;\n" +
				"uniform sampler2D inputImageTexture;\n" +
				"float Epsilon = 1.0e-10;\n" +
				"vec3 RGBtoHCV(in vec3 RGB) {\n" +
				"    vec4 P = (RGB.g < RGB.b) ? vec4(RGB.bg, -1.0, 2.0 / 3.0) : vec4(RGB.gb, 0.0, -1.0 / 3.0);\n" +
				"    vec4 Q = (RGB.r < P.x) ? vec4(P.xyw, RGB.r) : vec4(RGB.r, P.yzx);\n" +
				"    float C = Q.x - min(Q.w, Q.y);\n" +
				"    float H = abs((Q.w - Q.y) / (6.0 * C + Epsilon) + Q.z);\n" +
				"    return vec3(H, C, Q.x);\n" +
				"}\n" +
				"vec3 RGBtoHSL(in vec3 RGB) {\n" +
				"    vec3 HCV = RGBtoHCV(RGB);\n" +
				"    float L = HCV.z - HCV.y * 0.5;\n" +
				"    float S = HCV.y / (1.0 - abs(L * 2.0 - 1.0) + Epsilon);\n" +
				"    return vec3(HCV.x, S, L);\n" +
				"}\n" +
				"void main() {\n" +
				"    vec4 rgba = texture2D(inputImageTexture, textureCoordinate);\n" +
				"    gl_FragColor = vec4(RGBtoHSL(rgba.rgb), 1.0);\n" +
				"}";

		public static final String RGB_TO_HSL_FRAGMENT_SHADER_OES = "" +
				"#extension GL_OES_EGL_image_external : require\n" +
				"precision mediump float;\n" +
				"varying highp vec2 textureCoordinate;\n" +
				"uniform samplerExternalOES inputImageTexture;\n" +
				"float Epsilon = 1.0e-10;\n" +
				"vec3 RGBtoHCV(in vec3 RGB) {\n" +
				"    vec4 P = (RGB.g < RGB.b) ? vec4(RGB.bg, -1.0, 2.0 / 3.0) : vec4(RGB.gb, 0.0, -1.0 / 3.0);\n" +
				"    vec4 Q = (RGB.r < P.x) ? vec4(P.xyw, RGB.r) : vec4(RGB.r, P.yzx);\n" +
				"    float C = Q.x - min(Q.w, Q.y);\n" +
				"    float H = abs((Q.w - Q.y) / (6.0 * C + Epsilon) + Q.z);\n" +
				"    return vec3(H, C, Q.x);\n" +
				"}\n" +
				"vec3 RGBtoHSL(in vec3 RGB) {\n" +
				"    vec3 HCV = RGBtoHCV(RGB);\n" +
				"    float L = HCV.z - HCV.y * 0.5;\n" +
				"    float S = HCV.y / (1.0 - abs(L * 2.0 - 1.0) + Epsilon);\n" +
				"    return vec3(HCV.x, S, L);\n" +
				"}\n" +
				"void main() {\n" +
				"    vec4 rgba = texture2D(inputImageTexture, textureCoordinate);\n" +
				"    gl_FragColor = vec4(RGBtoHSL(rgba.rgb), 1.0);\n" +
				"}";

		/**
		 * Uses the same HCV step as the HSL shaders but stores value, the max channel, in z.
		 * Saturation is chroma over value, with Epsilon guarding black pixels.
		 */
		@SuppressWarnings("WeakerAccess")
		public static final String RGB_TO_HSV_FRAGMENT_SHADER_2D = "" +
				"precision mediump float;\n" +
				"varying highp vec2 textureCoordinate;\n" +
				"uniform sampler2D inputImageTexture;\n" +
				"float Epsilon = 1.0e-10;\n" +
				"vec3 RGBtoHCV(in vec3 RGB) {\n" +
				"    vec4 P = (RGB.g < RGB.b) ? vec4(RGB.bg, -1.0, 2.0 / 3.0) : vec4(RGB.gb, 0.0, -1.0 / 3.0);\n" +
				"    vec4 Q = (RGB.r < P.x) ? vec4(P.xyw, RGB.r) : vec4(RGB.r, P.yzx);\n" +
				"    float C = Q.x - min(Q.w, Q.y);\n" +
				"    float H = abs((Q.w - Q.y) / (6.0 * C + Epsilon) + Q.z);\n" +
				"    return vec3(H, C, Q.x);\n" +
				"}\n" +
				"vec3 RGBtoHSV(in vec3 RGB) {\n" +
				"    vec3 HCV = RGBtoHCV(RGB);\n" +
				"    float S = HCV.y / (HCV.z + Epsilon);\n" +
				"    return vec3(HCV.x, S, HCV.z);\n" +
				"}\n" +
				"void main() {\n" +
				"    vec4 rgba = texture2D(inputImageTexture, textureCoordinate);\n" +
				"    gl_FragColor = vec4(RGBtoHSV(rgba.rgb), 1.0);\n" +
				"}";

		public static final String RGB_TO_HSV_FRAGMENT_SHADER_OES = "" +
				"#extension GL_OES_EGL_image_external : require\n" +
				"precision mediump float;\n" +
				"varying highp vec2 textureCoordinate;\n" +
				"uniform samplerExternalOES inputImageTexture;\n" +
				"float Epsilon = 1.0e-10;\n" +
				"vec3 RGBtoHCV(in vec3 RGB) {\n" +
				"    vec4 P = (RGB.g < RGB.b) ? vec4(RGB.bg, -1.0, 2.0 / 3.0) : vec4(RGB.gb, 0.0, -1.0 / 3.0);\n" +
				"    vec4 Q = (RGB.r < P.x) ? vec4(P.xyw, RGB.r) : vec4(RGB.r, P.yzx);\n" +
				"    float C = Q.x - min(Q.w, Q.y);\n" +
				"    float H = abs((Q.w - Q.y) / (6.0 * C + Epsilon) + Q.z);\n" +
				"    return vec3(H, C, Q.x);\n" +
				"}\n" +
				"vec3 RGBtoHSV(in vec3 RGB) {\n" +
				"    vec3 HCV = RGBtoHCV(RGB);\n" +
				"    float S = HCV.y / (HCV.z + Epsilon);\n" +
				"    return vec3(HCV.x, S, HCV.z);\n" +
				"}\n" +
				"void main() {\n" +
				"    vec4 rgba = texture2D(inputImageTexture, textureCoordinate);\n" +
				"    gl_FragColor = vec4(RGBtoHSV(rgba.rgb), 1.0);\n" +
				"}";

		public RGBToYUVBaseFilter(BaseGLUtils.TextureType textureType, int brightnessType) {
			// Every branch sets the same vertex shader; only the fragment shader differs by type
			// and texture kind.
			switch (brightnessType) {
				case BRIGHTNESS_TYPE_YUV: {
					if (textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES) {
						setShaderString("uniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n}",
								RGB_TO_YUV_FRAGMENT_SHADER_OES);
					} else {
						setShaderString("uniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n}",
								RGB_TO_YUV_FRAGMENT_SHADER_2D);
					}
				}
				break;
				case BRIGHTNESS_TYPE_HSL:
				// Unknown brightness types share the HSL branch through default.
				default: {
					if (textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES) {
						setShaderString("uniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n}",
								RGB_TO_HSL_FRAGMENT_SHADER_OES);
					} else {
						setShaderString("uniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n}",
								RGB_TO_HSL_FRAGMENT_SHADER_2D);
					}
				}
				break;
				case BRIGHTNESS_TYPE_HSV: {
					if (textureType == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES) {
						setShaderString("uniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n}",
								RGB_TO_HSV_FRAGMENT_SHADER_OES);
					} else {
						setShaderString("uniform mat4 vertexMatrix;\nuniform mat4 textureMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = vertexMatrix * position;\n    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n}",
								RGB_TO_HSV_FRAGMENT_SHADER_2D);
					}
				}
				break;
			}
		}

		@Override
		public int init(BaseFilterListener listener) {
			return super.init(listener);
		}
	}
}
