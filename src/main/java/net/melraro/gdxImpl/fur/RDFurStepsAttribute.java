/*
 * Material attribute that holds an ordered list of float steps for fur, registered as its own
 * attribute type when the class loads.
 */
package net.melraro.gdxImpl.fur;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.utils.Array;

public class RDFurStepsAttribute extends Attribute {
	public final static String Alias = "RDFurStepsAttribute";
	public final static long Type = register(Alias);

	public final Array<Float> furSteps;

	public RDFurStepsAttribute() {
		super(Type);
		furSteps = new Array<Float>(1);
	}

	public static RDFurStepsAttribute createRDFurStepsAttribute(float[] array){
		return new RDFurStepsAttribute(array);
	}

	public static final boolean is (final long mask) {
		// True only when every set bit of mask is also in Type, so a mask of 0 also returns true.
		return (mask & Type) == mask;
	}

	@Override
	public int hashCode () {
		int result = super.hashCode();
		for(Float f : furSteps){
			// Starts from the type's hash and folds in each step in order, so the same values in
			// another order usually hash differently.
			result = result * 1999 + (f == null ? 0 : f.hashCode());
		}
		return result;
	}

	@Override
	public int compareTo(Attribute o) {
		// Compares the type only, so two of these with different steps compare as 0.
		return type != o.type ? (type < o.type ? -1 : 1) : 0;
	}

	@Override
	public RDFurStepsAttribute copy() {
		return new RDFurStepsAttribute(this);
	}
	
	public RDFurStepsAttribute(float[] array) {
		super(Type);
		furSteps = new Array<Float>(array.length);
		for (int index = 0; index < array.length; ++index) {
			furSteps.add(array[index]);
		}
	}

	public RDFurStepsAttribute(RDFurStepsAttribute other) {
		this();
		this.furSteps.addAll(other.furSteps);
	}

}
