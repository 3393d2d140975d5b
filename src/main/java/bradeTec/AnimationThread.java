/*
 * Ticks every 50 ms on a background thread. While either speed is at least 0.01 in magnitude, it
 * posts a task to the Swing event thread that adds the speeds to the current pose's angles,
 * bounces them off the pose set's limits when that axis has no full rotation, and repaints the
 * view. A speed snapshot taken with getAnimationState can seed a new thread, since a stopped
 * Thread cannot be started again.
 */
package bradeTec;

import javax.swing.SwingUtilities;

/**
 * AnimationThread - performs animation of pose on background
 * 
 * AnimationThread runs in separate thread, updates the pose angles
 * and asks poseView to repaint
 */
public class AnimationThread extends Thread{
	
	private PoseView poseView;
	/**
	 * Volatile because addSpeed writes these from callers while the event-thread task reads and
	 * reverses them.
	 */
	private volatile float speedX, speedY;
	private boolean exitFlag;
	
	public AnimationThread(PoseView pose){
		poseView=pose;
	}
	
	public static class AnimationState{
		protected
		float speedX, speedY;
		public AnimationState(float speedX, float speedY){
			this.speedX=speedX;
			this.speedY=speedY;
		}
	}
	
	public AnimationThread(PoseView pose, AnimationState state){
		poseView=pose;
		speedX=state.speedX;
		speedY=state.speedY;
	}
	
	public void run(){
		while (!exitFlag){
			// An interrupt is only printed and the loop goes on; only exitFlag ends it.
			try {Thread.sleep(50);} catch (InterruptedException e) {e.printStackTrace();}
			doAnimation();
		}
	}
	
	private synchronized void doAnimation(){
			if (isAnimated()){
				// All reads and writes of the pose happen on the event thread, not on this one.
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){
						CurrentPose cp=poseView.getCurrentPose();
						PoseContainer2 poses = cp.getPoses();
						float angX = cp.getCurAngX();
						float angY = cp.getCurAngY();
						angX+=speedX;
						angY+=speedY;
						if (!poses.fullRotateX(cp.getCurPose()))
						{
							// Example: with limits -30..30, angle 29.5 and speed 1, the new angle
							// 30.5 is clamped to 30 and the speed becomes -1, so later ticks move
							// back.
							if (angX>poses.getRotXEndAngle()) {angX=poses.getRotXEndAngle(); speedX=-speedX;}
							if (angX<poses.getRotXStartAngle()) {angX=poses.getRotXStartAngle(); speedX=-speedX;}
							
						}
						if (!poses.fullRotateY(cp.getCurPose()))
						{
							if (angY>poses.getRotYEndAngle()) {angY=poses.getRotYEndAngle(); speedY=-speedY;}
							if (angY<poses.getRotYStartAngle()) {angY=poses.getRotYStartAngle(); speedY=-speedY;}
						}						
						cp.setCurAngX(angX);
						cp.setCurAngY(angY);
						poseView.fastRepaint();
					}
				});
		    	
			}			
	}
	
	public synchronized void start(){
		exitFlag=false;
		// Thread.start throws IllegalThreadStateException if the thread was already started once.
		super.start();
	}
	
	public synchronized void halt() throws InterruptedException{
		exitFlag=true;
		// Waits until the loop sees the flag, which can take up to one more 50 ms sleep.
		join();
	}

	public synchronized void haltNoWait(){
		exitFlag=true;
	}
	
	public void addSpeed(float dx, float dy){
		speedX+=dx;
		speedY+=dy;
		
	}
	
	// returns true if animation is running
	boolean isAnimated(){
		// Speeds (0.005, 0) count as stopped; (0, -0.02) counts as running.
		return !(Math.abs(speedX)<0.01) || !(Math.abs(speedY)<0.01);
	}
	
	public AnimationState getAnimationState(){
		return new AnimationState(speedX, speedY);
	}
}
