package com.teldaren.rc_urcap.impl;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public final class ImageHelper {
	private static final Color BLANK = new Color(220, 220, 220);

	private ImageHelper() {
	}

	/**
	 * Returns src drawn into a new image of the given size, or a blank light grey image of that
	 * size when src is null, so the result can always go into an ImageIcon.
	 */
	public static BufferedImage getScaledImage(BufferedImage src, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		if (src == null) {
			g.setColor(BLANK);
			g.fillRect(0, 0, width, height);
		} else {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(src, 0, 0, width, height, null);
		}
		g.dispose();
		return image;
	}
}
