/*
 * Stand-in for ua.anatolii.graphics.ninepatch.NinePatchChunk, the nine-patch helper library
 * (not served by any registry here). Only the member the project calls: it reads the one-pixel
 * border of a bitmap as in a .9.png (black pixels on the top and left edges mark the stretch
 * regions, on the bottom and right edges the padding) and builds a NinePatchDrawable from the
 * bitmap's inner part.
 */
package ua.anatolii.graphics.ninepatch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class NinePatchChunk {

	private static final int NO_COLOR = 0x00000001;

	public static Drawable create9PatchDrawable(Resources resources, Bitmap bitmap, String srcName) {
		int width = bitmap.getWidth() - 2;
		int height = bitmap.getHeight() - 2;
		List<Integer> xDivs = blackRuns(bitmap, 1, 0, 1, 0, width);
		List<Integer> yDivs = blackRuns(bitmap, 0, 1, 0, 1, height);

		// Without padding marks the padding follows the first stretch region, as aapt does.
		List<Integer> xPadding = blackRuns(bitmap, 1, bitmap.getHeight() - 1, 1, 0, width);
		List<Integer> yPadding = blackRuns(bitmap, bitmap.getWidth() - 1, 1, 0, 1, height);
		if (xPadding.isEmpty()) {
			xPadding = xDivs;
		}
		if (yPadding.isEmpty()) {
			yPadding = yDivs;
		}
		Rect padding = new Rect();
		if (!xPadding.isEmpty()) {
			padding.left = xPadding.get(0);
			padding.right = width - xPadding.get(1);
		}
		if (!yPadding.isEmpty()) {
			padding.top = yPadding.get(0);
			padding.bottom = height - yPadding.get(1);
		}

		// Serialized Res_png_9patch: a 32-byte header, then the x divs, the y divs and one color
		// hint per region, all in native byte order.
		int numColors = (xDivs.size() + 1) * (yDivs.size() + 1);
		ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + numColors))
				.order(ByteOrder.nativeOrder());
		chunk.put((byte) 1);
		chunk.put((byte) xDivs.size());
		chunk.put((byte) yDivs.size());
		chunk.put((byte) numColors);
		chunk.putInt(0);
		chunk.putInt(0);
		chunk.putInt(padding.left);
		chunk.putInt(padding.right);
		chunk.putInt(padding.top);
		chunk.putInt(padding.bottom);
		chunk.putInt(0);
		for (int div : xDivs) {
			chunk.putInt(div);
		}
		for (int div : yDivs) {
			chunk.putInt(div);
		}
		for (int i = 0; i < numColors; i++) {
			chunk.putInt(NO_COLOR);
		}

		Bitmap inner = Bitmap.createBitmap(bitmap, 1, 1, width, height);
		return new NinePatchDrawable(resources, inner, chunk.array(), padding, srcName);
	}

	/**
	 * Walks count pixels from (x, y) by (dx, dy) and returns each run of black pixels as a start
	 * and an end (exclusive), counted from the first pixel walked.
	 */
	private static List<Integer> blackRuns(Bitmap bitmap, int x, int y, int dx, int dy, int count) {
		List<Integer> runs = new ArrayList<Integer>();
		boolean inRun = false;
		for (int i = 0; i < count; i++) {
			boolean black = bitmap.getPixel(x + i * dx, y + i * dy) == Color.BLACK;
			if (black != inRun) {
				runs.add(i);
				inRun = black;
			}
		}
		if (inRun) {
			runs.add(count);
		}
		return runs;
	}
}
