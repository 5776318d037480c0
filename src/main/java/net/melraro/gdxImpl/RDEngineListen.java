/*
 * Callback interface returning the request bytes for a given detection type code.
 */
package net.melraro.gdxImpl;

public interface RDEngineListen {
    byte[] getRequireMsg(int i_detectType);
}
