package net.melraro.gdxImpl.fur;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;

/**
 * Overrides copy so that copies keep this subclass type instead of becoming a plain
 * FloatAttribute.
 */
public class RDFurFloatAttribute extends FloatAttribute {
	public RDFurFloatAttribute(long type, float value) {
		super(type, value);
	}


	@Override
	public Attribute copy() {
		return new RDFurFloatAttribute(this.type, this.value);
	}
}
