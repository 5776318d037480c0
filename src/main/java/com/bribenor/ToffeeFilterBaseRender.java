/*
 * Renders one 2D-texture source through a fragment shader taken from a ToffeeFilterInfo, and keeps
 * that shader's iGlobalTime and iResolution uniforms up to date. onConfigGLResource checks the
 * info and the source, then fills mBaseFilterGroup before calling the parent. onInitGLResource
 * then finds the two uniform locations and sets the resolution, so setCurrentTime and resize
 * updates only take effect after init has run. One filter name switches to a two-filter chain
 * instead: an opacity pre-filter draws its first frame opaque and later frames at 0.25, and mFirst
 * tracks which frame is current. The public string constants are GLSL sources written against the
 * same uniform names.
 */
package com.bribenor;

import com.nativecore.utils.LogDebug;
import com.bribenor.BaseFilter.BaseFilter;
import com.bribenor.BaseFilter.GPUImageOpacityFilter;

public class ToffeeFilterBaseRender extends SquareTexturesBaseRender {

    private static final String TAG = "BaseRender.ToffeeEffectBaseRender";

    /**
     * The constructor accepts null; onConfigGLResource rejects a null info, or any null field in
     * it, and returns -1.
     */
    private final ToffeeFilterInfo mFilterInfo;
    /**
     * Both locations stay -1 until onInitGLResource looks them up on the main filter.
     */
    private int mResolutionLocation = -1;
    private int mGlobalTimeLocation = -1;
    /**
     * Set by each onInitGLResource and cleared after the first preDrawTargetSurface; only the
     * special-name path reads it.
     */
    private boolean mFirst;

    /**
     * Plain holder for a name and two shader sources; the no-argument constructor leaves all three
     * null, so they must be assigned before configuration or it fails.
     */
    public static class ToffeeFilterInfo {
        public String mName;
        public String mVertexShader;
        public String mFragmentShader;

        public ToffeeFilterInfo() {

        }

        public ToffeeFilterInfo(String name, String vertexShader, String fragmentShader) {
            mName = name;
            mVertexShader = vertexShader;
            mFragmentShader = fragmentShader;
        }
    }

    /**
     * Passes the position through unchanged and forwards the xy of the texture coordinate as
     * textureCoordinate.
     */
    public static final String vertex_shader_base = "" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    textureCoordinate = aTextureCoord.xy;\n" +
            "}";

    /**
     * Blends the two samplers at the same coordinate: 25% inputImageTexture and 75%
     * inputImageTexture2.
     */
    public static final String fragment_shader_overlap = "" +
            "precision mediump float; //指定默认精度\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main() {\n" +
            "    gl_FragColor = mix(texture2D(inputImageTexture, textureCoordinate),\n" +
            "                       texture2D(inputImageTexture2, textureCoordinate), 0.75);\n" +
            "}";

    /**
     * Pulses a hue overlay to a ten-step beat table. time is iGlobalTime×40, and each 2π of time
     * (about 0.157 of iGlobalTime) selects the next beats entry. progress follows a cosine from 0
     * up to that entry's weight. The hue steps through floor(mod(time/2π+0.5,7))/6, that is 0, 1/6
     * … 1, and fades to black toward y = 1. It is screen-blended as 1−(1−a)(1−b) and then mixed
     * with the original by progress.
     */
    public static final String fragment_shader_color_flash = "" +
            "precision mediump float; //指定默认精度\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float iGlobalTime;\n" +
            "" +
            "float psAdd(float a, float b) {\n" +
            "    if(a<=.5){\n" +
            "        return a * b * 2.;\n" +
            "    } else {\n" +
            "        return 1. - 2. *(1. -a)*(1.-b);\n" +
            "    }\n" +
            "}\n" +
            "" +
            "vec3 hsb2rgb( in vec3 c ) {\n" +
            "    vec3 rgb = clamp(abs(mod(c.x*6.0+vec3(0.0,4.0,2.0), 6.0)-3.0)-1.0, 0.0, 1.0 );\n" +
            "    rgb = rgb*rgb*(3.0-2.0*rgb);\n" +
            "    return c.z * mix(vec3(1.0), rgb, c.y);\n" +
            "}\n" +
            "" +
            "void main() {\n" +
            "    float time = iGlobalTime * 40.;\n" +
            "    //float beats[10] = float[10](1., 0., 1., 0., .5, .5, .5, 0., 1., 1.);\n" +
            "    float beats[10];\n" +
            "    beats[0] = 1.;\n" +
            "    beats[1] = 0.;\n" +
            "    beats[2] = 1.;\n" +
            "    beats[3] = 0.;\n" +
            "    beats[4] = .5;\n" +
            "    beats[5] = .5;\n" +
            "    beats[6] = .5;\n" +
            "    beats[7] = 0.;\n" +
            "    beats[8] = 1.;\n" +
            "    beats[9] = 1.;\n" +
            "    float progress =( cos(time + 3.14159) / 2. + .5 ) * beats[int(floor(mod(time /2./ 3.14159, 10.)))];\n" +
            "    float timesPi = time / 2. / 3.14159 + .5;\n" +
            "    float colorIndex = floor(mod(timesPi, 7.)) / 6.;\n" +
            "    vec4 colorOri = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 color = hsb2rgb(vec3(colorIndex,1.0,1.0));\n" +
            "    vec4 colorAdd = vec4(mix(color, vec3(0.,0.,0.), textureCoordinate.y), 1.);\n" +
            "    vec4 white = vec4(1.);\n" +
            "    vec4 colorRet = white - (white - colorOri) * (white - colorAdd);\n" +
            "    gl_FragColor = mix(colorOri, colorRet, progress);\n" +
            "}\n" +
            "";

    /**
     * Zooms into the center on a triangle wave. f = fract(1.5t) is kept below 0.5 and mirrored as
     * 1 − f above it. At t = 0.2, f is 0.3 and the scale is 0.76; the smallest scale, 0.6, comes
     * at f = 0.5.
     */
    public static final String fast_scale_frag = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "" +
            "uniform float iGlobalTime;\n" +
            "vec2 scaleuv(vec2 uv, float s){\n" +
            "    return (uv - vec2(0.5, 0.5)) * s + vec2(0.5, 0.5);\n" +
            "}\n" +
            "void main() {\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    float f = fract(iGlobalTime * 1.5);\n" +
            "    float step = step(0.5, f);\n" +
            "    f = step + (1.0 - step / 0.5) * f;\n" +
            "    float scale = 1.0 - 0.8 * f;\n" +
            "    gl_FragColor = texture2D(inputImageTexture, scaleuv(uv, scale));\n" +
            "}";

    /**
     * Scales the image about its center once per unit of iGlobalTime. While fract(t) ≤ 0.75, f
     * runs from 0 to about 6.3, and the factor 1 − 0.6·sin(f/2) dips to 0.4 near f = π. Past 0.75,
     * f is 0 and the frame is unscaled.
     */
    public static final String visualeffect_rotzoom_frag = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float iGlobalTime;\n" +
            "void main() {\n" +
            "    vec2 p = textureCoordinate * 2. - vec2(1.);\n" +
            "    p.y = p.y * 16./9.;\n" +
            "    float f = fract(iGlobalTime);\n" +
            "    f = f * step(f, 0.75) * 2.677 * 3.14;\n" +
            "    //vec2 cst = vec2( cos(f), sin(f) );\n" +
            "    //mat2 rot = (1.0 - 0.5 * sin(f / 2.))*mat2(cst.x,-cst.y,cst.y,cst.x);\n" +
            "    vec2 rp = (1.0 - 0.6 * sin(f / 2.)) * p;\n" +
            "    rp.y = rp.y * 9./16.;\n" +
            "    gl_FragColor = texture2D(inputImageTexture, (rp + vec2(1.))*0.5);\n" +
            "}";

    /**
     * Radial zoom blur mixed with a vertical color wash. progress = sin(2t)/2 + 0.5. The center
     * stays at (0.5, 0.5) because the Linear_ease change is 0. strength = 0.3·(1 −
     * cos(2π·progress)), which is 0 at progress 0 or 1 and 0.6 at 0.5. Twenty-one samples toward
     * the center are weighted by percent − percent². psAdd with a y-gradient mask is then mixed in
     * at strength×0.75, at most 0.45.
     */
    public static final String visualeffect_zoom_blur_frag = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float iGlobalTime;\n" +
            "const float STRENGTH = 0.6;\n" +
            "const float PI = 3.141592653589793;\n" +
            "float Linear_ease(in float begin, in float change, in float duration, in float time) {\n" +
            "    return change * time / duration + begin;\n" +
            "}\n" +
            "float Exponential_easeInOut(in float begin, in float change, in float duration, in float time) {\n" +
            "    if (time == 0.0)\n" +
            "        return begin;\n" +
            "    else if (time == duration)\n" +
            "        return begin + change;\n" +
            "    time = time / (duration / 2.0);\n" +
            "    if (time < 1.0)\n" +
            "        return change / 2.0 * pow(2.0, 10.0 * (time - 1.0)) + begin;\n" +
            "    return change / 2.0 * (-pow(2.0, -10.0 * (time - 1.0)) + 2.0) + begin;\n" +
            "}\n" +
            "float Sinusoidal_easeInOut(in float begin, in float change, in float duration, in float time) {\n" +
            "    return -change / 2.0 * (cos(PI * time / duration) - 1.0) + begin;\n" +
            "}\n" +
            "float random(in vec3 scale, in float seed) {\n" +
            "     return fract(sin(iGlobalTime) * 43758.5453);\n" +
            "}\n" +
            "vec3 crossFade(in vec2 uv) {\n" +
            "    return texture2D(inputImageTexture, uv).rgb;\n" +
            "}\n" +
            "" +
            "vec4 getMask(vec2 uv) {\n" +
            "    vec4 color3 = vec4(1., 1., 1., 1.);\n" +
            "    vec4 color2 = vec4(.64, .9, 1., 1.);\n" +
            "    vec4 color1 = vec4(.76, .58, 1., 1.);\n" +
            "    vec4 retColor;\n" +
            "    if(uv.y<.5){\n" +
            "        retColor =  mix(color1, color2, uv.y * 2.);\n" +
            "    } else {\n" +
            "        retColor =  mix(color2, color3, (uv.y - .5)*2.);\n" +
            "    }\n" +
            "    return retColor;\n" +
            "}\n" +
            "float psAdd(float a, float b) {\n" +
            "    if(a<=.5){\n" +
            "        return a * b * 2.;\n" +
            "    } else {\n" +
            "        return 1. - 2. *(1. -a)*(1.-b);\n" +
            "    }\n" +
            "}\n" +
            "" +
            "void main() {\n" +
            "    vec2 texCoord = textureCoordinate;\n" +
            "    float progress = sin(iGlobalTime * 2.) * 0.5 + 0.5;\n" +
            "    // Linear interpolate center across center half of the image\n" +
            "    vec2 center = vec2(Linear_ease(0.5, 0.0, 1.0, progress),0.5);\n" +
            "    // Mirrored sinusoidal loop. 0->strength then strength->0\n" +
            "    float strength = Sinusoidal_easeInOut(0.0, STRENGTH, 0.5, progress);\n" +
            "    vec3 color = vec3(0.0);\n" +
            "    float total = 0.0;\n" +
            "    vec2 toCenter = center - texCoord;\n" +
            "    // randomize the lookup values to hide the fixed number of samples\n" +
            "    float offset = random(vec3(12.9898, 78.233, 151.7182), 0.0)*0.5;\n" +
            "    for (float t = 0.0; t <= 20.0; t++) {\n" +
            "        float percent = (t + offset) / 20.0;\n" +
            "        float weight = 1.0 * (percent - percent * percent);\n" +
            "        color += crossFade(texCoord + toCenter * percent * strength) * weight;\n" +
            "        total += weight;\n" +
            "    }\n" +
            "    vec4 oriColor = vec4(color / total, 1.);\n" +
            "    vec4 maskColor = getMask(texCoord);\n" +
            "    float ratio = strength * .75;\n" +
            "    vec4 colorRet = vec4(psAdd(oriColor.r, maskColor.r),\n" +
            "                         psAdd(oriColor.g, maskColor.g),\n" +
            "                         psAdd(oriColor.b, maskColor.b),\n" +
            "                         1.);\n" +
            "    gl_FragColor = mix(oriColor, colorRet, ratio);\n" +
            "}";

    /**
     * Tiles the frame 2×2 and slides halves of it. s = mod(ceil(1.5t), 2) flips between 1 and 0
     * every 1/1.5 of t. When s is 1, rows at y ≤ 0.5 slide one way along x and the rest the other
     * way, by up to half the frame. When s is 0, the columns slide along y instead.
     */
    public static final String visualeffect_move_patten = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float iGlobalTime;\n" +
            "void main() {\n" +
            "    float c = 2.;\n" +
            "    float speedTime = 1.5 * iGlobalTime;\n" +
            "    float s = mod(ceil(speedTime), 2.);\n" +
            "    float mx = textureCoordinate.x + s*(step(textureCoordinate.y, .5) * 2. - 1.) * fract(speedTime) * .5 + 1.;\n" +
            "    float my = textureCoordinate.y - (1.-s) *(step(textureCoordinate.x, .5) * 2. - 1.) * fract(speedTime) * .5 + 1.;\n" +
            "    vec2 uv = fract(vec2(mx, my) * c);\n" +
            "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
            "}";

    /**
     * Repeats the image in a c×c grid with c = ceil(mod(2t, 3)): t = 0.3 gives 1×1, t = 0.8 gives
     * 2×2 and t = 1.3 gives 3×3.
     */
    public static final String visualeffect_patten = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float iGlobalTime;\n" +
            "void main() {\n" +
            "    float c = ceil(mod(iGlobalTime * 2., 3.));\n" +
            "    vec2 uv = fract(textureCoordinate * c);\n" +
            "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
            "}";

    /**
     * Mirrors the left half onto the right: any x above 0.5 samples 1 − x, so x = 0.8 reads the
     * texel at 0.2.
     */
    public static final String visualeffect1_frag = "" +
            "precision highp float;\n" +
            "uniform float  iGlobalTime;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main() {\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    if(uv.x > 0.5){\n" +
            "        uv.x = 1.0 - uv.x;\n" +
            "    }\n" +
            "    gl_FragColor = texture2D(inputImageTexture, uv);\n" +
            "}";

    /**
     * Splits colors in the first half of each 1/1.5 cycle; f is fract(1.5t) while it is at most
     * 0.5, otherwise 0. Red is read shifted by (−0.04f, +0.04f) and blue by 0.02f, all at scale 1
     * − 0.3f. At f = 0.5 the shifts are 0.02 and 0.01 and the scale is 0.85.
     */
    public static final String visualeffect_shift_frag = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float iGlobalTime;\n" +
            "vec2 scaleuv(vec2 uv, float s) {\n" +
            "    return (uv - vec2(0.5, 0.5)) * s + vec2(0.5, 0.5);\n" +
            "}\n" +
            "void main() {\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    float f = fract(iGlobalTime * 1.5);\n" +
            "    f = f * step(f, 0.5);\n" +
            "    float offsetr = 0.04 * f;\n" +
            "    float offsetb = 0.02 * f;\n" +
            "    float scale = 1.0 - 0.3 * f;\n" +
            "    float r = texture2D(inputImageTexture, scaleuv(uv + vec2(-offsetr, offsetr), scale)).r;\n" +
            "    float b = texture2D(inputImageTexture, scaleuv(uv + vec2(-offsetb, offsetb), scale)).b;\n" +
            "    vec4 color1 = texture2D(inputImageTexture, scaleuv(uv , scale));\n" +
            "    gl_FragColor = vec4(color1.r * 0.2 + r * 0.8, color1.g, color1.b * 0.6 + b * 0.4, 1.);\n" +
            "}";

    /**
     * Uses the same gated f as the shift shader. scale = 1 − 0.8f bottoms out at 0.6, and the
     * output is 80% plain sample plus 20% zoomed sample.
     */
    public static final String visualeffect_scale_frag = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "" +
            "uniform float iGlobalTime;\n" +
            "vec2 scaleuv(vec2 uv, float s){\n" +
            "    return (uv - vec2(0.5, 0.5)) * s + vec2(0.5, 0.5);\n" +
            "}\n" +
            "void main() {\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    float f = fract(iGlobalTime * 1.5);\n" +
            "    f = f * step(f, 0.5);\n" +
            "    float scale = 1.0 - 0.8 * f;\n" +
            "    vec4 color1 = texture2D(inputImageTexture, uv);\n" +
            "    vec4 color2 = texture2D(inputImageTexture, scaleuv(uv, scale));\n" +
            "    gl_FragColor = color1 * 0.8  + color2 * 0.2;\n" +
            "}";

    /**
     * Adds a rippling teal glow along edges and is the only constant here that needs iResolution.
     * lookup offsets by d = 2 pixels divided by iResolution, then a 3×3 Sobel gives g = gx² + gy².
     * bg is (0, 0.5, 0.5) scaled by 1 + 0.8·sin((r + 0.4t)/0.06), where r is minus the distance
     * from the center with y stretched by 16/9. bg is added in proportion to g.
     */
    public static final String visualeffect_edge_glow_frag = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float iGlobalTime;\n" +
            "uniform vec2 iResolution;\n" +
            "float d;\n" +
            "vec2 center = vec2(0.5,0.5);\n" +
            "float speed = 0.4;\n" +
            "vec3 bg(vec2 uv) {\n" +
            "    float invAr = 16. / 9.;\n" +
            "    vec3 col = vec4(.0, .5 ,0.5,1.0).xyz;\n" +
            "    vec3 texcol;\n" +
            "    float x = (center.x-uv.x);\n" +
            "    float y = (center.y-uv.y) *invAr;\n" +
            "    float r = -sqrt(x*x + y*y); //uncoment this line to symmetric ripples\n" +
            "    float z = 1.0 + 0.8*sin((r+iGlobalTime*speed)/0.06);\n" +
            "    texcol.x = z;\n" +
            "    texcol.y = z;\n" +
            "    texcol.z = z;\n" +
            "    return col*texcol;\n" +
            "}\n" +
            "float lookup(vec2 p, float dx, float dy) {\n" +
            "    vec2 uv = p + vec2(dx * d, dy * d) / iResolution.xy;\n" +
            "    vec4 c = texture2D(inputImageTexture, uv.xy);\n" +
            "    // return as luma\n" +
            "    return 0.2126*c.r + 0.7152*c.g + 0.0722*c.b;\n" +
            "}\n" +
            "void main() {\n" +
            "    d = 2.; // kernel offset\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    // simple sobel edge detection\n" +
            "    float gx = 0.0;\n" +
            "    gx += -1.0 * lookup(uv, -1.0, -1.0);\n" +
            "    gx += -2.0 * lookup(uv, -1.0,  0.0);\n" +
            "    gx += -1.0 * lookup(uv, -1.0,  1.0);\n" +
            "    gx +=  1.0 * lookup(uv,  1.0, -1.0);\n" +
            "    gx +=  2.0 * lookup(uv,  1.0,  0.0);\n" +
            "    gx +=  1.0 * lookup(uv,  1.0,  1.0);\n" +
            "    float gy = 0.0;\n" +
            "    gy += -1.0 * lookup(uv, -1.0, -1.0);\n" +
            "    gy += -2.0 * lookup(uv,  0.0, -1.0);\n" +
            "    gy += -1.0 * lookup(uv,  1.0, -1.0);\n" +
            "    gy +=  1.0 * lookup(uv, -1.0,  1.0);\n" +
            "    gy +=  2.0 * lookup(uv,  0.0,  1.0);\n" +
            "    gy +=  1.0 * lookup(uv,  1.0,  1.0);\n" +
            "    float g = gx*gx + gy*gy;\n" +
            "    vec4 col = texture2D(inputImageTexture, uv);\n" +
            "    vec4 bgColor = vec4(bg(uv), 1.);\n" +
            "    gl_FragColor = col + bgColor * g;\n" +
            "}\n";

    public ToffeeFilterBaseRender(ToffeeFilterInfo filterInfo) {
        mFilterInfo = filterInfo;
    }

    @Override
    protected int onConfigGLResource(SourceBaseSurface[] sources) {
        // Both checks return -1 before anything is added to mBaseFilterGroup, so a rejected call
        // leaves the group as it was.
        if (mFilterInfo == null || mFilterInfo.mName == null || mFilterInfo.mVertexShader == null || mFilterInfo.mFragmentShader == null) {
            LogDebug.e(TAG, "onConfigGLResource() error! (mFilterInfo == null || mFilterInfo.mName == null || mFilterInfo.mVertexShader == null || mFilterInfo.mFragmentShader == null)");
            return -1;
        }

        // Only exactly one non-null TEXTURE_2D source passes; zero sources, two or more, or any
        // other texture type return -1.
        if (sources == null || sources.length != 1 || sources[0] == null || sources[0].getTextureType() != BaseGLUtils.TextureType.TEXTURE_2D) {
            LogDebug.e(TAG, "onConfigGLResource() error! (sources == null || sources.length != 1 || sources[0] == null || sources[0].getTextureType() != BaseGLUtils.TextureType.TEXTURE_2D)");
            return -1;
        }

        // For this name the chain is a GPUImageOpacityFilter followed by a plain TEXTURE_2D
        // BaseFilter, and the info's shader strings go to neither. Later methods cast pre filter 0
        // to the opacity filter.
        if (mFilterInfo.mName.equals("凌波微步")) {
            mBaseFilterGroup.addBaseFilter(new GPUImageOpacityFilter(BaseGLUtils.TextureType.TEXTURE_2D));
            mBaseFilterGroup.addBaseFilter(new BaseFilter(BaseGLUtils.TextureType.TEXTURE_2D));
        } else {
            // Pairs the info's fragment shader with an inline vertex shader that transforms
            // position by vertexMatrix and the coordinate by textureMatrix, producing the
            // textureCoordinate varying that the constants read.
            mBaseFilterGroup.addBaseFilter(new BaseFilter("" +
                    "uniform mat4 vertexMatrix;\n" +
                    "uniform mat4 textureMatrix;\n" +
                    "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "void main() {\n" +
                    "    gl_Position = vertexMatrix * position;\n" +
                    "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                    "}",
                    mFilterInfo.mFragmentShader));
        }
        return super.onConfigGLResource(sources);
    }

    @Override
    protected void onInitGLResource() {
        // Uniform lookups come after the parent's init.
        super.onInitGLResource();
        // mFirst is set again on every init, so the special name's opaque first frame repeats
        // after re-initialization.
        mFirst = true;
        mResolutionLocation = mBaseFilterGroup.getMainBaseFilter().getLocationOfUniform("iResolution");
        mGlobalTimeLocation = mBaseFilterGroup.getMainBaseFilter().getLocationOfUniform("iGlobalTime");

        if (mFilterInfo.mName.equals("凌波微步")) {
            // Enables source-alpha transparency on the opacity filter, whose opacity
            // preDrawTargetSurface lowers to 0.25 after the first frame.
            mBaseFilterGroup.getPreBaseFilter(0).setTransparent(true, BaseGLUtils.BlendSrcType.BLEND_SRC_ALPHA);
        }
        // Seeds iResolution from source 0, and sourceSurfaceSizeChanged keeps it current. For a
        // 1280×720 source, edge_glow's 2-pixel offset becomes about (0.0016, 0.0028) in texture
        // units.
        mBaseFilterGroup.getMainBaseFilter().setFloatVec2(mResolutionLocation,
                new float[]{
                        mSourceBaseSurfaces[0].getSurfaceWidth(),
                        mSourceBaseSurfaces[0].getSurfaceHeight()
                });
    }

    /**
     * Both checks read mFirst before it is cleared, so the setup before super and the reset after
     * it bracket the same single draw.
     */
    @Override
    protected void preDrawTargetSurface(long timeMillis) {
        // First frame is cleared and drawn fully opaque; later frames blend at 0.25 opacity
        if (mFilterInfo.mName.equals("凌波微步") && mFirst) {
            // The cast requires pre filter 0 to be the GPUImageOpacityFilter added in
            // onConfigGLResource; the clear to opaque black goes to runOnDraw and is not issued
            // directly.
            GPUImageOpacityFilter opacityFilter = (GPUImageOpacityFilter) mBaseFilterGroup.getPreBaseFilter(0);
            opacityFilter.runOnDraw(() -> BaseGLUtils.clear(0, 0, 0, 1));
            opacityFilter.setOpacity(1);
        }
        super.preDrawTargetSurface(timeMillis);
        if (mFilterInfo.mName.equals("凌波微步") && mFirst) {
            ((GPUImageOpacityFilter) mBaseFilterGroup.getPreBaseFilter(0)).setOpacity(0.25f);
            // Cleared only here, so later frames skip both blocks until onInitGLResource sets the
            // flag again.
            mFirst = false;
        }
    }

    /**
     * Drives every time-based constant above and depends on onInitGLResource having found the
     * location. With visualeffect_patten, 0.3 gives a 1×1 grid and 0.8 a 2×2 grid.
     */
    public void setCurrentTime(float currentTime) {
        mBaseFilterGroup.getMainBaseFilter().setFloat(mGlobalTimeLocation, currentTime);
    }

    @Override
    protected void sourceSurfaceSizeChanged(SourceBaseSurface source) {
        super.sourceSurfaceSizeChanged(source);
        // Only the first source feeds iResolution, matching the single source onConfigGLResource
        // accepts; the parent does its own resize handling first.
        if (source == mSourceBaseSurfaces[0]) {
            mBaseFilterGroup.getMainBaseFilter().setFloatVec2(mResolutionLocation, new float[]{
                    source.getSurfaceWidth(),
                    source.getSurfaceHeight()
            });
        }
    }

}
