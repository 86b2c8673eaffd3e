package com.elnonia.svg_tools;

import android.content.res.Resources;

/**
 * Loads SVG documents from raw resources.
 */
public class SVGParser {

	/**
	 * Parses the raw resource; the returned SVG draws at its document size times the scales. A
	 * resource that is not valid SVG throws.
	 */
	public static SVG getSVGFromResource(Resources resources, int resId, float xScale, float yScale) {
		try {
			return new SVG(com.caverock.androidsvg.SVG.getFromResource(resources, resId), xScale, yScale);
		} catch (Exception e) {
			throw new RuntimeException("Unable to parse SVG 0x" + Integer.toHexString(resId), e);
		}
	}
}
