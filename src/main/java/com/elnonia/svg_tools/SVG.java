package com.elnonia.svg_tools;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

/**
 * A parsed SVG document together with the scale it is drawn at. Rendering is done by androidsvg.
 */
public class SVG {

	private final com.caverock.androidsvg.SVG document;
	private final float xScale, yScale;

	SVG(com.caverock.androidsvg.SVG document, float xScale, float yScale) {
		this.document = document;
		this.xScale = xScale;
		this.yScale = yScale;
	}

	/**
	 * Records the document into a picture of its own size multiplied by the scales, so the
	 * drawable's intrinsic size is the scaled size. Sizes are rounded up, so n pictures of one size
	 * cover a picture n times as large (the puzzle cuts its card by the piece's size); the small
	 * allowance keeps a float error from adding a pixel.
	 */
	public PictureDrawable createPictureDrawable() {
		Picture picture = new Picture();
		int width = (int) Math.ceil(document.getDocumentWidth() * xScale - 0.001f);
		int height = (int) Math.ceil(document.getDocumentHeight() * yScale - 0.001f);
		Canvas canvas = picture.beginRecording(width, height);
		canvas.scale(xScale, yScale);
		document.renderToCanvas(canvas);
		picture.endRecording();
		return new PictureDrawable(picture);
	}
}
