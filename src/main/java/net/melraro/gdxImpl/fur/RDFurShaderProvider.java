/*
 * Supplies RDFurShader instances to libGDX's shader cache. They are compiled from the fur vertex
 * and fragment sources with a prefix built per renderable, so materials with a flow map or
 * specular texture get those shader paths defined.
 */
package net.melraro.gdxImpl.fur;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.badlogic.gdx.graphics.g3d.utils.DefaultShaderProvider;

public class RDFurShaderProvider extends DefaultShaderProvider {
	private static final String TAG = "RDFurShaderProvider";
	public RDFurShaderProvider() {
		super(createDefaultConfig());
	}
	public static RDFurShaderProvider createDefault(){
		return new RDFurShaderProvider();
	}

	public static DefaultShader.Config createDefaultConfig() {
		final DefaultShader.Config defaultConfig = new DefaultShader.Config();
		// Reads the sources from internal files when the config is built, which the constructor
		// does, so Gdx.files must be ready before a provider is created.
		defaultConfig.vertexShader = Gdx.files.internal("rendshaders/fur_shader_phy.vs.glsl").readString();
		defaultConfig.fragmentShader = Gdx.files.internal("rendshaders/fur_shader_phy.fs.glsl").readString();
		return defaultConfig;
	}

	private String createPrefixBase (final Renderable renderable, final DefaultShader.Config config) {
		final String prefix = DefaultShader.createPrefix(renderable, config);
		String prefixCore = null;
		// In GLSL the #version line has to come first, so it goes ahead of the default prefix.
		// Application types other than desktop and Android get no version line.
		if (isGL3()) {
			if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
				prefixCore = "#version 130\n#define GLSL3\n";
			} else if (Gdx.app.getType() == Application.ApplicationType.Android) {
				prefixCore = "#version 300 es\n#define GLSL3\n";
			}
		}
		String prefix2 = (prefixCore != null ? prefixCore : "") + prefix;
		if (renderable.material.has(RDFurTextureAttribute.FurFlowmapTexture)) {
			prefix2 = prefix2 + "#define FlowMapForceFlag\n";
		}
		if (renderable.material.has(RDFurTextureAttribute.FurSpecTexture)) {
			return prefix2 + "#define FurSpecularTexFlag\n";
		}
		return prefix2;
	}

	@Override
	protected RDFurShader createShader(final Renderable renderable) {
		final String prefix = createPrefixBase(renderable, config);
		return new RDFurShader(renderable, config, prefix);
	}

	/**
	 * Always returns true here; a subclass can return false to leave out the version line.
	 */
	protected boolean isGL3 () {
		return true;
	}

}
