/*
 * Holds a viewer's place in a PoseContainer2: a pose index plus X and Y rotation angles. After
 * every change it brings them back into range. Each setter stores its value and then calls
 * fitCurPose, which wraps angles on fully rotating axes and clamps them to the container's start
 * and end angles on the others.
 */
package bradeTec;

import java.awt.Dimension;
import java.awt.Image;

public class CurrentPose {
	PoseContainer2	poses;

	// current rotation angles:
	float			curAngX	= 0;
	float			curAngY	= 0;
	int				curPose	= 0;

	public CurrentPose(PoseContainer2 poses) {
		this.poses = poses;
		fitCurPose();
	}

	public void fitCurPose() {
		if (!poses.fullRotateX(getCurPose())) {
			float min = poses.getRotXStartAngle();
			float max = poses.getRotXEndAngle();
			if (curAngX > max) curAngX = max;
			if (curAngX < min) curAngX = min;
		}
		else {
			// Wraps into [0, 360): -30 becomes -30 - (-1 × 360) = 330, and 725 becomes 725 - 2 ×
			// 360 = 5.
			curAngX = (float) (curAngX - Math.floor(curAngX / 360.0F) * 360.0);
		}

		if (!poses.fullRotateY(getCurPose())) {
			float min = poses.getRotYStartAngle();
			float max = poses.getRotYEndAngle();
			if (curAngY > max) curAngY = max;
			if (curAngY < min) curAngY = min;
		}
		else {
			curAngY = (float) (curAngY - Math.floor(curAngY / 360.0F) * 360.0);
		}
		if (curPose < 0) {
			curPose = 0;
		}
		// The angles are fitted using the pose index before it is clamped here.
		if (curPose >= poses.countPoses()) {
			curPose = poses.countPoses() - 1;
		}
	}

	public float getCurAngX() {
		return curAngX;
	}

	public void setCurAngX(float curAngX) {
		this.curAngX = curAngX;
		fitCurPose();
	}

	public float getCurAngY() {
		return curAngY;
	}

	public void setCurAngY(float curAngY) {
		this.curAngY = curAngY;
		fitCurPose();
	}

	public int getCurPose() {
		return curPose;
	}

	public void setCurPose(int curPose) {
		if (curPose < 0) curPose = 0;
		if (curPose >= poses.countPoses()) curPose = poses.countPoses() - 1;
		this.curPose = curPose;
		fitCurPose();
	}

	public PoseContainer2 getPoses() {
		return poses;
	}

	public Image getImage(ImageLoadNotify ntf) throws Throwable {
		return poses.getImageA(getCurPose(), getCurAngX(), getCurAngY(), ntf);
	}

	/**
	 * A failed image load, or an image whose size is still unknown (-1), yields 1 × 1 instead of
	 * an exception or a negative size.
	 */
	public Dimension getImageSize(ImageLoadNotify ntf) {
		Image img;
		try {
			img = getImage(ntf);
		}
		catch (Throwable e) {
			return new Dimension(1, 1);
		}
		Dimension imgDim = new Dimension(img.getWidth(null), img.getHeight(null));

		if (imgDim.width == -1 || imgDim.height == -1) {
			imgDim.width = 1;
			imgDim.height = 1;
		}
		return imgDim;
	}

}
