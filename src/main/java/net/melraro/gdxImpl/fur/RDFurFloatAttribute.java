/*
 * Defines extra float material attribute types for the fur shader, each registered once when the
 * class loads, and wraps float values of those types.
 */
package net.melraro.gdxImpl.fur;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;

public class RDFurFloatAttribute extends FloatAttribute {
	// the fur material's values (this libGDX's FloatAttribute has no fur types)
	public static final long furLength = register("furLength");
	public static final long furFlowFactor = register("furFlowFactor");
	public static final long furShading = register("furShading");
	public static final long furDensity = register("furDensity");
	public static final long furThinness = register("furThinness");
	public static final long furRimPower = register("furRimPower");
	public static final long furSpecMainShift = register("furSpecMainShift");
	public static final long furSpecMainSmooth = register("furSpecMainSmooth");
	public static final long furLightDirStrength = register("furLightDirStrength");


	/**
	 * type should be one of the ids registered above, because RDFurShader looks values up by those
	 * ids.
	 */
	public RDFurFloatAttribute(long type, float value) {
		super(type, value);
	}


	/**
	 * Builds the subclass, so a copied material keeps this attribute class.
	 */
	@Override
	public Attribute copy() {
		return new RDFurFloatAttribute(this.type, this.value);
	}
}
