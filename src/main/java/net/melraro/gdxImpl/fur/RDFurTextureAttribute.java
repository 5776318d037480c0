/*
 * Adds three texture attribute types for fur: noise, flow map and specular. RDFurShader binds them
 * to its samplers, and RDFurShaderProvider checks for the flow map and specular ones to choose
 * shader defines.
 */
package net.melraro.gdxImpl.fur;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;

public class RDFurTextureAttribute extends TextureAttribute {
	public final static String FurNoiseTextureAlias = "furNoiseTexture";
    public final static long FurNoiseTexture = register(FurNoiseTextureAlias);

	public final static String FurFlowmapTextureAlias = "furFlowmapTexture";
	public final static long FurFlowmapTexture = register(FurFlowmapTextureAlias);

	public final static String FurSpecTextureAlias = "furSpecTexture";
	public final static long FurSpecTexture = register(FurSpecTextureAlias);

	static {
		// TextureAttribute's constructor rejects types outside Mask, so the new types are added to
		// it when this class loads, before any of its constructors can run.
		Mask = FurNoiseTexture | FurSpecTexture | FurFlowmapTexture | Mask;
	}

	public RDFurTextureAttribute(long type, TextureDescriptor<Texture> descriptor)
	{
		super(type, descriptor);
	}

	/**
	 * Each factory pairs a texture with one of the fur types registered above.
	 */
	public static RDFurTextureAttribute createFurFlowmapTexture(Texture t){
		return new RDFurTextureAttribute(FurFlowmapTexture, t);
	}
	public static RDFurTextureAttribute createFurNoiseTexture(Texture t){
		return new RDFurTextureAttribute(FurNoiseTexture, t);
	}
	public static RDFurTextureAttribute createFurSpecTexture(Texture t){
		return new RDFurTextureAttribute(FurSpecTexture, t);
	}

	
	public RDFurTextureAttribute(long type, Texture texture) {
		super(type, texture);
	}

	public RDFurTextureAttribute(RDFurTextureAttribute other) {
		super(other);
	}
	
	/**
	 * Returns the subclass, so material copies keep this attribute class.
	 */
	@Override
	public Attribute copy() {
		return new RDFurTextureAttribute(this);
	}

}
