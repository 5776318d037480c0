/*
 * Extends libGDX's default shader with fur uniforms and textures. The constructor registers three
 * texture inputs that are bound through BaseShader setters. init records which of the named fur
 * uniforms the compiled program declares and where they are. For each renderable, render then
 * writes those uniforms before handing over to the default render, which sets the standard
 * uniforms and draws. The values come from three sources: the renderable's userData,
 * RDFurFloatAttribute entries in the material, and fixed constants.
 */
package net.melraro.gdxImpl.fur;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.shaders.BaseShader;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RDFurShader extends DefaultShader {
	private static final String TAG = "RDFurShader";
    static private final String u_FurStep = "u_FurStep";
    static private final String u_FurLength = "u_FurLength";
    static private final String u_ForceGlobal = "u_ForceGlobal";
    static private final String u_ForceLocal = "u_ForceLocal";
    static private final String u_FlowFactor = "u_FlowFactor";
    static private final String u_AmbientColor = "u_AmbientColor";
    static private final String u_LightDirection = "u_LightDirection";
    static private final String u_LightColor = "u_LightColor";
    static private final String u_BaseColorFactor = "u_BaseColorFactor";
    static private final String u_Specular = "u_Specular";
    static private final String u_FurShading = "u_FurShading";
    static private final String u_FurDensity = "u_FurDensity";
    static private final String u_FurThinness = "u_FurThinness";
    static private final String u_RimColor = "u_RimColor";
    static private final String u_RimPower = "u_RimPower";
    static private final String u_SpecMainShift = "u_SpecMainShift";
    static private final String u_SpecMainSmooth = "u_SpecMainSmooth";
	static private final String u_LightDirStrength = "u_LightDirStrength";

	public static final Uniform furNoiseTextureUniform = new Uniform("u_NoiseTex", RDFurTextureAttribute.FurNoiseTexture);
	/**
	 * Binds the noise texture to a free unit through the shader context and passes that unit to
	 * the sampler uniform. As a local setter it runs for each renderable. The cast assumes the
	 * combined attributes hold a TextureAttribute of the noise type, which the uniform's material
	 * mask requires before BaseShader wires this input.
	 */
	public static final BaseShader.Setter furNoiseTextureSetter = new BaseShader.LocalSetter() {

		@Override
		public void set (BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
			int unit = shader.context.textureBinder.bind(((TextureAttribute)combinedAttributes.get(RDFurTextureAttribute.FurNoiseTexture)).textureDescription);
			shader.set(inputID, unit);
		}
		
	};
	public final int u_NoiseTex;

	public static final Uniform furFlowmapTextureUniform = new Uniform("u_FlowMap", RDFurTextureAttribute.FurFlowmapTexture);
    /**
     * Same binding steps as the noise setter, for the flow map texture.
     */
    public static final BaseShader.Setter furFlowmapTextureSetter = new BaseShader.LocalSetter() {
        @Override
        public void set (BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
            int unit = shader.context.textureBinder.bind(((TextureAttribute)combinedAttributes.get(RDFurTextureAttribute.FurFlowmapTexture)).textureDescription);
            shader.set(inputID, unit);
        }

    };
    public final int u_FlowMap;

	public static final Uniform furSpecTextureUniform = new Uniform("u_SpecTex", RDFurTextureAttribute.FurSpecTexture);
	public static final BaseShader.Setter furSpecTextureSetter = new BaseShader.LocalSetter() {
		@Override
		public void set (BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
			int unit = shader.context.textureBinder.bind(((TextureAttribute)combinedAttributes.get(RDFurTextureAttribute.FurSpecTexture)).textureDescription);
			shader.set(inputID, unit);
		}

	};
	public final int u_SpecTex;

	/**
	 * Maps each uniform name to its location. It is filled in init only for names the program
	 * declares, so render never sets a uniform the shader lacks.
	 */
	private Map<String, Integer> m_uniformMap = new HashMap<>();
	/**
	 * Holds the names init checks against the program. It grows on every init call, but duplicates
	 * collapse in the map because the map is keyed by name.
	 */
	private List<String> m_uniformList = new ArrayList<>();

	public RDFurShader (Renderable renderable, Config config, String prefix) {
		super(renderable, config, prefix);

		// These are registered in the constructor because BaseShader resolves registered inputs
		// against the program during init.
		u_NoiseTex = register(furNoiseTextureUniform, furNoiseTextureSetter);
		u_SpecTex = register(furSpecTextureUniform, furSpecTextureSetter);
		u_FlowMap = register(furFlowmapTextureUniform, furFlowmapTextureSetter);
	}

	@Override
	protected void bindMaterial (Attributes attributes) {
		super.bindMaterial(attributes);
	}

	@Override
	public void init(ShaderProgram program, Renderable renderable) {
		// Resolves the registered inputs, including the three textures, and stores the program
		// that render uses.
		super.init(program, renderable);

		m_uniformList.add(u_FurStep);
		m_uniformList.add(u_FurLength);
		m_uniformList.add(u_ForceGlobal);
		m_uniformList.add(u_ForceLocal);
		m_uniformList.add(u_FlowFactor);
		m_uniformList.add(u_AmbientColor);
		m_uniformList.add(u_LightDirection);
		m_uniformList.add(u_LightColor);
		m_uniformList.add(u_BaseColorFactor);
		m_uniformList.add(u_Specular);
		m_uniformList.add(u_FurShading);
		m_uniformList.add(u_FurDensity);
		m_uniformList.add(u_FurThinness);
		m_uniformList.add(u_RimColor);
		m_uniformList.add(u_RimPower);
		m_uniformList.add(u_SpecMainShift);
		m_uniformList.add(u_SpecMainSmooth);
		m_uniformList.add(u_LightDirStrength);

		for (String uniform : m_uniformList) {
			if (program.hasUniform(uniform)) {
				// hasUniform filters the names first, and pedantic false makes the lookup return a
				// location instead of throwing for a missing name.
				int loc = program.fetchUniformLocation(uniform, false);
				m_uniformMap.put(uniform, loc);
			}
		}
	}

    /**
     * Sets every fur uniform recorded in init and then calls super.render, which sets the default
     * uniforms and draws the mesh, so all fur values are in place before the draw. Any uniform not
     * written here keeps whatever value the program last held.
     */
    @Override
    public void render(Renderable renderable, Attributes combinedAttributes) {

		// Scratch arrays shared by the cases. Each case writes every element it sends, so no value
		// leaks over from a previous case.
		float vec4f_data3[] = {0.0f, 0.0f, 0.0f};
		float vec4f_data4[] = {0.0f, 0.0f, 0.0f, 0.0f};

		for (Map.Entry<String, Integer> e : m_uniformMap.entrySet()) {
			String uniformName = e.getKey();
			int loc = e.getValue();
			switch (uniformName) {
				case u_FurStep:
					// userData must hold a Float with the per-draw step value. A null throws on
					// unboxing and any other type throws on the cast.
					float fs = (float)(renderable.userData);
					program.setUniformf(loc, fs);

					break;
				case u_FurLength:
				{
					FloatAttribute value = combinedAttributes.get(FloatAttribute.class, RDFurFloatAttribute.furLength);
					// Material floats are sent only when present. Without one, the uniform keeps
					// the value left by an earlier renderable drawn with this program, or 0 if it
					// was never set.
					if (value != null)
						program.setUniformf(loc, value.value);
				}
					break;
				case u_ForceLocal:
					// The local force is always sent as zero from here.
					vec4f_data4[0] = 0.0f;
					vec4f_data4[1] = 0.0f;
					vec4f_data4[2] = 0.0f;
					vec4f_data4[3] = 0.0f;
					program.setUniform4fv(loc, vec4f_data4, 0, 4);
					break;
				case u_FlowFactor:
				{
					FloatAttribute value = combinedAttributes.get(FloatAttribute.class, RDFurFloatAttribute.furFlowFactor);
					if (value != null)
						program.setUniformf(loc, value.value);
					break;
				}
				case u_LightDirection:
				{
					// Uses a constant light direction of (0, 0, 1), not one taken from the
					// environment's lights.
					vec4f_data3[0] = 0.0f;
					vec4f_data3[1] = 0.0f;
					vec4f_data3[2] = 1.0f;
					program.setUniform3fv(loc, vec4f_data3, 0, 3);
					break;
				}
				case u_AmbientColor:
					vec4f_data4[0] = 1.0f;
					vec4f_data4[1] = 1.0f;
					vec4f_data4[2] = 1.0f;
					vec4f_data4[3] = 1.0f;
					program.setUniform4fv(loc, vec4f_data4, 0, 4);
					break;
				case u_LightColor:
					vec4f_data4[0] = 1.0f;
					vec4f_data4[1] = 1.0f;
					vec4f_data4[2] = 1.0f;
					vec4f_data4[3] = 1.0f;
					program.setUniform4fv(loc, vec4f_data4, 0, 4);
					break;
				case u_BaseColorFactor:
					vec4f_data4[0] = 1.0f;
					vec4f_data4[1] = 1.0f;
					vec4f_data4[2] = 1.0f;
					vec4f_data4[3] = 1.0f;
					program.setUniform4fv(loc, vec4f_data4, 0, 4);
					break;
				case u_Specular:
					vec4f_data4[0] = 0.5f;
					vec4f_data4[1] = 0.5f;
					vec4f_data4[2] = 0.5f;
					vec4f_data4[3] = 1.0f;
					program.setUniform4fv(loc, vec4f_data4, 0, 4);
					break;
				case u_FurShading:
				{
					FloatAttribute value = combinedAttributes.get(FloatAttribute.class, RDFurFloatAttribute.furShading);
					if (value != null)
						program.setUniformf(loc, value.value);
					break;
				}
				case u_FurDensity:
				{
					FloatAttribute value = combinedAttributes.get(FloatAttribute.class, RDFurFloatAttribute.furDensity);
					if (value != null)
						program.setUniformf(loc, value.value);
					break;
				}
				case u_FurThinness:
				{
					FloatAttribute value = combinedAttributes.get(FloatAttribute.class, RDFurFloatAttribute.furThinness);
					if (value != null)
						program.setUniformf(loc, value.value);
					break;
				}
				case u_RimColor:
				{
					vec4f_data4[0] = 0.5f;
					vec4f_data4[1] = 0.5f;
					vec4f_data4[2] = 0.0f;
					vec4f_data4[3] = 1.0f;
					program.setUniform4fv(loc, vec4f_data4, 0, 4);
					break;
				}
				case u_RimPower:
				{
					FloatAttribute value = combinedAttributes.get(FloatAttribute.class, RDFurFloatAttribute.furRimPower);
					if (value != null)
						program.setUniformf(loc, value.value);
					break;
				}
				case u_SpecMainShift:
				{
					FloatAttribute value = combinedAttributes.get(FloatAttribute.class, RDFurFloatAttribute.furSpecMainShift);
					if (value != null)
						program.setUniformf(loc, value.value);
					break;
				}
				case u_SpecMainSmooth:
				{
					FloatAttribute value = combinedAttributes.get(FloatAttribute.class, RDFurFloatAttribute.furSpecMainSmooth);
					if (value != null)
						program.setUniformf(loc, value.value);
					break;
				}
				case u_LightDirStrength:
				{
					FloatAttribute value = combinedAttributes.get(FloatAttribute.class, RDFurFloatAttribute.furLightDirStrength);
					if (value != null)
						program.setUniformf(loc, value.value);
					break;
				}
				default:{
					break;
				}
			}
		}

        super.render(renderable, combinedAttributes);
    }
}
