/*
 * Pixel-level bitmap utilities: masking, cutting by a pattern, cropping to opaque content,
 * pattern-bounded flood fill, per-channel colour scaling and texturing, pasting blocks and
 * rendering SVG resources. Most methods read pixels into a row-major ARGB int array with
 * getPixelsForBitmap, change them, and write them back with setPixelsForBitmap, where index = y *
 * width + x. Arrays indexed together, such as the flood fill's bitmap and pattern, must share
 * dimensions. The fill is a queue-driven scanline fill built from fillLine, pointAccepted and
 * fillBitmap.
 */
package com.elnonia.common.helpers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.PictureDrawable;

import com.elnonia.svg_tools.SVG;
import com.elnonia.svg_tools.SVGParser;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class BitmapHelper {
	public static final Paint borderPaint = new Paint();
	
	static{
		borderPaint.setColor(Color.WHITE);
	}
	
	/**
	 * ANDs each element in place; for example, andOperand 0x00FFFFFF turns 0x80FF0000 into
	 * 0x00FF0000, dropping the alpha byte.
	 */
	public static void arrayAnd(int[] array, int andOperand){
        for(int i=0; i<array.length; i++){
	        array[i] &= andOperand;
        }
	}
	
	public static void maskBitmap(Bitmap srcBitmap, Bitmap dstBitmap, int color){
		Canvas canvas = new Canvas(dstBitmap);
		Paint paint = new Paint();
		// SRC_IN replaces each source colour with color but keeps the source alpha, so dst gains a
		// solid silhouette of src drawn at its origin over its existing content.
		paint.setColorFilter(new PorterDuffColorFilter(color, Mode.SRC_IN));
		canvas.drawBitmap(srcBitmap, 0, 0, paint);
	}
	
	/**
	 * Keeps a src pixel only where the pattern, placed at (offset_x, offset_y), is black in RGB
	 * whatever its alpha; every other pixel, including those outside the pattern, becomes
	 * transparent. For example, with offset (5, 3) src pixel (7, 4) is tested against pattern
	 * pixel (2, 1).
	 */
	public static Bitmap copyBitmapWithPattern(Bitmap src, Bitmap pattern, int offset_x, int offset_y){
		Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Config.ARGB_8888);
		
		int[] pixels = new int[src.getWidth() * src.getHeight()];
		src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		
		for(int y=0; y<src.getHeight(); y++){
			for(int x=0; x<src.getWidth(); x++){
				boolean needToCopy = false;
				if(x-offset_x>=0 && x-offset_x<pattern.getWidth() && y-offset_y>=0 && y-offset_y<pattern.getHeight()){
					if((pattern.getPixel(x-offset_x, y-offset_y)&0xFFFFFF)==0){
						needToCopy = true;
					}else{
						needToCopy = false;
					}
				}
				if(!needToCopy){
					pixels[src.getWidth() * y + x] = Color.TRANSPARENT;
				}
			}
		}

		dst.setPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		return dst;
	}
	
	public synchronized static int[] getPixelsForBitmap(Bitmap bitmap){
		int[] bitmapPixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(bitmapPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return bitmapPixels;
	}

	/**
	 * buff must hold at least width * height entries in the same row-major layout.
	 */
	public static void setPixelsForBitmap(Bitmap bitmap, int[] buff){
		bitmap.setPixels(buff, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
	}
	
	/**
	 * Moves the main pixels under the pattern's non-black pixels out of main: breakedMainBitmap
	 * gets main with them cleared, breakedPartBitmap gets them at pattern coordinates, transparent
	 * elsewhere. So the outputs must match main's and the pattern's sizes.
	 */
	public static void breakBitmapByPattern(Bitmap mainBitmap, Bitmap breakBitmap, Bitmap breakedMainBitmap, Bitmap breakedPartBitmap, int offset_x, int offset_y){
		int[] mainBitmapPixels = BitmapHelper.getPixelsForBitmap(mainBitmap);
		
		int[] breakBitmapPixels = BitmapHelper.getPixelsForBitmap(breakBitmap);
		
		int[] resultBreakBitmapPixels = new int[breakBitmapPixels.length];
		Arrays.fill(resultBreakBitmapPixels, Color.TRANSPARENT);
		
		// Clips the loops to the overlap. For example, main width 100, pattern width 30 and
		// offset_x -10 give leftX 0 and rightX 20, and each pattern row index starts 10 pixels in.
		int leftX = Math.max(0, offset_x);
		int rightX = Math.min(mainBitmap.getWidth(), breakBitmap.getWidth() + offset_x);
		
		int topY = Math.max(0, offset_y);
		int bottomY = Math.min(mainBitmap.getHeight(), breakBitmap.getHeight() + offset_y);
		
		boolean isChanged = false;
		for(int y = topY; y < bottomY; y++){
			int countMain = mainBitmap.getWidth() * y + leftX;
			int countBreak = (y - offset_y) * breakBitmap.getWidth() + leftX - offset_x;
			for(int x=leftX; x<rightX; x++){
				int templateColor = breakBitmapPixels[countBreak]&0xFFFFFF;
				int mainPixel = Color.TRANSPARENT;
				if(templateColor != Color.TRANSPARENT){
					mainPixel = mainBitmapPixels[countMain];
				}

				// Only a main pixel that is not all zero counts as a change; the part array keeps
				// it at the same spot.
				if(mainPixel != Color.TRANSPARENT){
					mainBitmapPixels[countMain] = Color.TRANSPARENT;
					isChanged = true;
				}
				resultBreakBitmapPixels[countBreak] = mainPixel;
				countMain++;
				countBreak++;
			}
		}
		// Thrown before either output is written.
		if(!isChanged){
			throw new RuntimeException("Bitmap wasn't breaked. Terminating...");
		}

		BitmapHelper.setPixelsForBitmap(breakedMainBitmap, mainBitmapPixels);
		BitmapHelper.setPixelsForBitmap(breakedPartBitmap, resultBreakBitmapPixels);
	}
	
	/**
	 * Crops to the non-transparent area and writes the crop origin into offset. For example, with
	 * width 10, the first opaque pixel at index 23 and the last at 57, top is 2, bottom is 5, and
	 * rows 2..5 are copied. A fully transparent bitmap gives a negative size, so createBitmap
	 * throws.
	 */
	public static Bitmap reduceBitmap(Bitmap bitmap, Point offset){
		int[] pixels = getPixelsForBitmap(bitmap);
		int width = bitmap.getWidth();
		// A null offset is replaced by a local point, so the crop origin is discarded.
		if(offset == null){
			offset = new Point(0, 0);
		}
		int count;
		for(count=0; count<pixels.length && (pixels[count]==Color.TRANSPARENT); count++);
		int top = count/width;
		for(count=pixels.length-1; count>=0 && (pixels[count]==Color.TRANSPARENT); count--);
		int bottom = count/width;
		int left = width;
		int right = 0;
		// A fully transparent row between top and bottom scans to width and -1, which leave left
		// and right unchanged.
		for(int y=top; y<=bottom; y++){
			int index = y*width;
			
			for(count=0; count<width && pixels[count+index]==Color.TRANSPARENT; count++);
			left = Math.min(left, count);

			for(count=width-1; count>=0 && pixels[count+index]==Color.TRANSPARENT; count--);
			right = Math.max(right, count);
		}
		// For example, left 3 and right 7 give a width of 5 columns.
		Bitmap newBitmap = Bitmap.createBitmap(right - left + 1, bottom - top + 1, Config.ARGB_8888);
		int[] newPixels = BitmapHelper.getPixelsForBitmap(newBitmap);
		
		int new_width = right - left + 1;
		
		for(int y=top; y<=bottom; y++){
			System.arraycopy(pixels, y*width+left, newPixels, (y-top)*new_width, new_width);
		}
		BitmapHelper.setPixelsForBitmap(newBitmap, newPixels);
		offset.set(left, top);
		return newBitmap;
	}
	
	/**
	 * Flood-fills from (x, y), bounded by pattern pixels exactly equal to Color.BLACK and by
	 * pixels already equal to color. pattern must be the bitmap's size, since both arrays share
	 * indices.
	 */
	public static void fillBitmapForPattern(Bitmap bitmap, Bitmap pattern, int x, int y, int color){
		int[] bitmapPixels = getPixelsForBitmap(bitmap); 
		int[] patternPixels = getPixelsForBitmap(pattern);
		List<Integer> seedPoints = new LinkedList<Integer>();
		fillBitmap(seedPoints, bitmap.getWidth()*y + x, bitmapPixels, patternPixels, bitmap.getWidth(), bitmap.getHeight(), Color.BLACK, color);
		setPixelsForBitmap(bitmap, bitmapPixels);
	}
	
	// Fills the horizontal run containing count and queues seed points in the rows above and below.
	private static void fillLine(List<Integer> seedPoints, int count, int[] bitmapPixels, int[] patternPixels, int width, int height, int stopColor, int fillColor){
		// Ends at once on an already filled pixel, so a seed reached by an earlier run costs
		// nothing.
		if(bitmapPixels[count] == fillColor){
			return;
		}
		int x = count % width;
		int tmp_x = x;
		int right_c = count;
		// Scans right until the row edge, a stop pixel or a filled pixel, leaving right_c one past
		// the run.
		for(; tmp_x < width && patternPixels[right_c]!=stopColor && bitmapPixels[right_c]!=fillColor; tmp_x++, right_c++);
		tmp_x = x;
		int left_c = count;
		// Scans left the same way but halts at column 0 without testing past it; the check below
		// decides whether the halting pixel belongs to the run.
		for(; tmp_x > 0 && patternPixels[left_c]!=stopColor && bitmapPixels[left_c]!=fillColor; tmp_x--, left_c--);
		// A scan stopped by a stop or filled pixel leaves that pixel out.
		if(patternPixels[left_c]==stopColor || bitmapPixels[left_c]==fillColor){
			left_c = Math.min(left_c + 1, right_c);
		}
		// Fills [left_c, right_c): right_c is one past the rightward run, left_c is the first
		// pixel of the leftward run.
		Arrays.fill(bitmapPixels, left_c, right_c, fillColor);
		
		// runEnd, shifted by one row, marks where the run's span ends in the row below or above.
		for(int new_c = left_c; new_c<right_c; new_c++){
			int c = new_c + width;
			
			if(c < bitmapPixels.length && pointAccepted(c, patternPixels, bitmapPixels, right_c + width, fillColor, stopColor)){
				seedPoints.add(c);
			}
			
			c = new_c - width;
			
			if (c > 0 && pointAccepted(c, patternPixels, bitmapPixels, right_c - width, fillColor, stopColor)){
				seedPoints.add(c);
			}
		}
	}
	
	/**
	 * Accepts an unfilled, non-stop pixel only if it is the last of the span or its right
	 * neighbour is a stop pixel, so seeds sit at right ends of stretches rather than on every
	 * pixel. For example, for a run over 40..44 at width 10, pixel 54 passes as runEnd - 1 = 55 -
	 * 1, and 51 passes if 52 is a stop pixel.
	 */
	private static boolean pointAccepted(int count, int[] patternPixels, int[] bitmapPixels, int runEnd, int fillColor, int stopColor){
		return ( bitmapPixels[count] != fillColor && patternPixels[count] != stopColor && (count == runEnd - 1 || patternPixels[count + 1] == stopColor));
	}
	
	/**
	 * Seeds are taken first-in first-out. Each passed pointAccepted, so when dequeued it is either
	 * filled already and returns, or fills at least itself.
	 */
	private static void fillBitmap(List<Integer> seedPoints, int count, int[] bitmapPixels, int[] patternPixels, int width, int height, int stopColor, int fillColor){
		fillLine(seedPoints, count, bitmapPixels, patternPixels, width, height, stopColor, fillColor);
		while(seedPoints.size()>0){
			fillLine(seedPoints, seedPoints.remove(0), bitmapPixels, patternPixels, width, height, stopColor, fillColor);
		}
	}
	
	/**
	 * Scales red, green and blue by colorCorrections[0..2] with truncation, keeps alpha and
	 * returns a new bitmap, leaving the input as it was. For example, factor 0.5 turns red 200
	 * into 100.
	 */
	public static Bitmap correctColors(Bitmap bitmap, float[] colorCorrections){
		int[] bitmapPixels = getPixelsForBitmap(bitmap);
		for(int i=0; i < bitmapPixels.length; i++){
			int color = bitmapPixels[i];
			int r = (int)(colorCorrections[0] * ((color&0xFF0000)>>16));
			int g = (int)(colorCorrections[1] * ((color&0x00FF00)>>8));
			int b = (int)(colorCorrections[2] * (color&0x0000FF));
			bitmapPixels[i] = (color&0xFF000000) + (((r<<8) + g)<<8) + b;
		}
		Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
		setPixelsForBitmap(newBitmap, bitmapPixels);
		return newBitmap;
	}
	
	/**
	 * Copies a width x height row-major block into target at (x, y), clipping rows at the bottom
	 * and each row at the right edge. For example, target width 100, x 90 and width 20 copy 10
	 * pixels per row while count_item still advances by 20.
	 */
	public static void pasteBitmap(int[] itemPixels, int width, int height, Bitmap target, int x, int y) {
		int [] targetPixels = getPixelsForBitmap(target);
		int count = x+target.getWidth()*y;
		for (int y0 = y, count_item = 0, maxY = Math.min(target.getHeight(), y + height), rowLen = Math.min(target.getWidth() - x, width); y0 < maxY; y0++) {
			System.arraycopy(itemPixels, count_item, targetPixels, count, rowLen);
			count += target.getWidth();
			count_item += width;
		}
		setPixelsForBitmap(target, targetPixels);
	}
	
	/**
	 * Like correctColors but clamps each channel at 255 and writes into dst in place, src pixel i
	 * to dst index i. For example, green 200 with factor 1.5 gives 300, then 255.
	 */
	public static void copyBitmaps(Bitmap src, Bitmap dst, float[] colorCorrections){
		int alpha;
		int r,g,b;
		int[] dstPixels = getPixelsForBitmap(dst);
		int[] srcPixels = getPixelsForBitmap(src);

		for(int i=0; i<srcPixels.length; i++){
			alpha = srcPixels[i] & 0xFF000000;
			r = (srcPixels[i]&0x00FF0000)>>16;
			g = (srcPixels[i]&0x0000FF00)>>8;
			b = srcPixels[i]&0x000000FF;

			// Compound *= with a float truncates the product back to int.
			r *= colorCorrections[0];
			g *= colorCorrections[1];
			b *= colorCorrections[2];
			
			r = Math.min(r, 255);
			g = Math.min(g, 255);
			b = Math.min(b, 255);
			
			dstPixels[i] = ((r<<8)<<8) + alpha + b + (g<<8);
		}
		setPixelsForBitmap(dst, dstPixels);
	}
	
	/**
	 * Multiplies each channel by the matching texture channel over 256, tiling the texture by x
	 * and y modulo its size, and keeps source alpha. For example, texture red 128 halves red 200
	 * to 100; a texture channel of 255 maps 255 to 254.
	 */
	public static Bitmap textureBitmap(Bitmap bitmap, Bitmap texture){
		int[] srcPixels = getPixelsForBitmap(bitmap);
		int[] txtPixels = getPixelsForBitmap(texture);
		float[] rFactors = new float[txtPixels.length]; 
		float[] gFactors = new float[txtPixels.length];
		float[] bFactors = new float[txtPixels.length];
		for(int i=0; i<txtPixels.length; i++){
			rFactors[i] = ((txtPixels[i] & 0x00FF0000)>>16)/256f;
			gFactors[i] = ((txtPixels[i] & 0x0000FF00)>>8)/256f;
			bFactors[i] = (txtPixels[i] & 0x000000FF)/256f;
		}
		
		int h = bitmap.getHeight();
		int w = bitmap.getWidth();
		
		int txt_w = texture.getWidth();
		int txt_h = texture.getHeight();
		
		for(int y = 0; y<h; y++){
			int startBitmapIndex = y*w;
			for(int x=0; x<w; x++){
				int pos = (y % txt_h) * txt_w + (x % txt_w);
				int srcColor = srcPixels[startBitmapIndex + x];
				int r = (int)(((srcColor&0x00FF0000)>>16)*rFactors[pos]);
				int g = (int)(((srcColor&0x0000FF00)>>8)*gFactors[pos]);
				int b = (int)((srcColor&0x000000FF)*bFactors[pos]);
				srcPixels[startBitmapIndex + x] = (srcColor&0xFF000000) + (((r<<8) + g)<<8) + b;
			}
		}
		Bitmap result = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		setPixelsForBitmap(result, srcPixels);
		return result;
	}

	/**
	 * Renders the SVG, parsed with the given scale factors, into a new ARGB_8888 bitmap of the
	 * drawable's intrinsic size.
	 */
	public static Bitmap loadBitmapFromSVGResource(Activity activity, int resourceID, float x_scale, float y_scale) {
		SVG svg = SVGParser.getSVGFromResource(activity.getResources(), resourceID, x_scale, y_scale);
		PictureDrawable pictureDrawable = svg.createPictureDrawable();
		Bitmap bitmap = Bitmap.createBitmap(pictureDrawable.getIntrinsicWidth(), pictureDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawPicture(pictureDrawable.getPicture());
		return bitmap;
	}
	
	/**
	 * Draws a white-tinted copy stretched over a canvas width pixels larger in each dimension,
	 * then the original on top at (width/2, width/2), leaving an outline. For example, 100x50 with
	 * width 6 gives 106x56, original at (3, 3).
	 */
	public static Bitmap borderItem(Bitmap bitmap, int width) {
		int shift = width/2;
		Bitmap dstBitmap = Bitmap.createBitmap(bitmap.getWidth() + width, bitmap.getHeight() + width, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dstBitmap);
		Paint paint = new Paint();
		paint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, Mode.SRC_IN));
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Rect dst = new Rect(0, 0, dstBitmap.getWidth(), dstBitmap.getHeight());
		canvas.drawBitmap(bitmap, src, dst, paint);
		canvas.drawBitmap(bitmap, shift, shift, null);
		return dstBitmap;
	}
}
