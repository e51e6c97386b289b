/*
 * Lists the four layout choices: single, dual portrait, dual landscape and quad.
 */
package tw.com.fensavia.streaminglib;

public enum LayoutType{   
	SINGLE,
	DUAL_PORTRAIT,
	DUAL_LANDSCAPE,
	QUAD
}
