package bradeTec;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * Pan and zoom state of an image shown in a view. The zoom is the scale in view pixels per pixel
 * of the image it was set for, so a thumbnail of that image is drawn at the same size; until one
 * is set, the whole image is fitted into the view. The center is the point of the image, as a
 * fraction of its width and height, shown at the middle of the view.
 */
public class ImagePanZoom {

	/**
	 * The part of the image that is shown and where it is drawn.
	 */
	public static class TwoRects {
		/** The part of the image shown, in image pixels. */
		public Rectangle source;
		/** Where it is drawn, in view pixels. */
		public Rectangle target;

		public TwoRects(Rectangle source, Rectangle target) {
			this.source = source;
			this.target = target;
		}
	}

	private float zoom = 1.0f;
	private boolean zoomSet = false;
	/** The width of the image the zoom is set for; 0 for the image passed. */
	private float refWidth = 0;
	/** The side given to setScale, turned into refWidth with the next image and view. */
	private int refSide = 0;
	private float centerX = 0.5f;
	private float centerY = 0.5f;

	/**
	 * Returns the side of the image (width or height) that limits its fit into the view.
	 */
	public static int getDominantImgSize(Dimension image, Dimension view) {
		if ((long) image.width * view.height >= (long) image.height * view.width)
			return image.width;
		return image.height;
	}

	private static float fitScale(Dimension image, Dimension view) {
		return Math.min((float) view.width / image.width, (float) view.height / image.height);
	}

	private float getScale(Dimension image, Dimension view) {
		if (!zoomSet)
			return fitScale(image, view);
		if (refSide > 0) {
			refWidth = (float) refSide * image.width / getDominantImgSize(image, view);
			refSide = 0;
		}
		return (refWidth > 0) ? zoom * refWidth / image.width : zoom;
	}

	/**
	 * Calculates the part of the image shown and where it is drawn in the view.
	 * An image smaller than the view is centred in it.
	 */
	public TwoRects calcRects(Dimension image, Dimension view) {
		float scale = getScale(image, view);
		if (!zoomSet) {
			zoom = scale;
			refWidth = image.width;
		}
		Rectangle source = new Rectangle();
		Rectangle target = new Rectangle();
		calcAxis(image.width, view.width, scale, centerX, source, target, true);
		calcAxis(image.height, view.height, scale, centerY, source, target, false);
		return new TwoRects(source, target);
	}

	private static void calcAxis(int img, int view, float scale, float center,
			Rectangle source, Rectangle target, boolean horizontal) {
		int srcPos, srcLen, trgPos, trgLen;
		if (img * scale <= view) {
			// the whole side is shown, centred
			srcPos = 0;
			srcLen = img;
			trgLen = Math.round(img * scale);
			trgPos = (view - trgLen) / 2;
		} else {
			// the part around the center is shown in whole image pixels; the image's edge may
			// come up to the middle of the view
			float start = center * img - view / scale / 2;
			srcPos = (int) Math.floor(Math.max(0, start));
			srcLen = (int) Math.ceil(Math.min(img, start + view / scale)) - srcPos;
			trgPos = Math.round((srcPos - start) * scale);
			trgLen = Math.round(srcLen * scale);
		}
		if (horizontal) {
			source.x = srcPos; source.width = srcLen;
			target.x = trgPos; target.width = trgLen;
		} else {
			source.y = srcPos; source.height = srcLen;
			target.y = trgPos; target.height = trgLen;
		}
	}

	/**
	 * Converts a move in view pixels to fractions of the image at the current zoom.
	 */
	public Point2D.Float mapMove(Point move, Dimension image, Dimension view) {
		float scale = getScale(image, view);
		return new Point2D.Float(move.x / scale / image.width, move.y / scale / image.height);
	}

	/**
	 * Sets the zoom so that the whole image fits the view exactly, centred.
	 */
	public void fitToView(Dimension image, Dimension view) {
		setZoom(fitScale(image, view));
		refWidth = image.width;
		refSide = 0;
		centerX = 0.5f;
		centerY = 0.5f;
	}

	/**
	 * Sets the scale in view pixels per pixel of the image whose side is given.
	 * @param scale The scale.
	 * @param ref The length of the side of that image that getDominantImgSize picks for the
	 * view; a thumbnail's same side is shorter by its factor.
	 */
	public void setScale(float scale, int ref) {
		setZoom(scale);
		refSide = ref;
	}

	/**
	 * @return The zoom; the fitted one until a zoom is set.
	 */
	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
		zoomSet = true;
	}

	public float getCenterX() {
		return centerX;
	}

	public void setCenterX(float centerX) {
		this.centerX = centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public void setCenterY(float centerY) {
		this.centerY = centerY;
	}
}
