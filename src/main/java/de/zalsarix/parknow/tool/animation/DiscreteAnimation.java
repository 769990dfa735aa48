package de.zalsarix.parknow.tool.animation;

import android.os.Handler;

public class DiscreteAnimation {
	
	/**
	 * The Handler binds to the looper of the thread that builds this object, so updates run on
	 * that thread.
	 */
	private final Handler handler = new Handler();
	
	private final Runnable runnable = new Runnable() {
        // The step counter lives in the runnable, so stopping and starting again resumes from the
        // last step rather than from 0.
        private int step = 0;
        
		@Override
		public void run() {
			DiscreteAnimation.this.onUpdateListener.onUpdate(step);
			
			step++;
			// Wraps to keep steps in 0..steps-1; with steps = 3 the listener sees 0, 1, 2, 0, 1, …
			if (step >= DiscreteAnimation.this.steps)
				step = 0;
			// Reposts itself, so updates repeat until stop() removes the pending callback.
			handler.postDelayed(this, intervall);
		}
    };

    private final int steps;
    private final long intervall;
    private final OnUpdateListener onUpdateListener;
    
    private boolean isStarted;
    
    /**
     * Construct a new DiscreteAnimation which periodically updates the animation.
     * @param steps the total number of distinct steps at which animation is to be updated
     * @param intervall the delay in ms between updates
     * @param onUpdateListener the {@link OnUpdateListener} which is used for the callback
     */
    public DiscreteAnimation(final int steps, final long intervall, final OnUpdateListener onUpdateListener) {
    	this.steps = steps;
    	this.intervall = intervall;
    	this.onUpdateListener = onUpdateListener;
    }
    
    /**
     * Starts the animation.
     */
    public void start() {
    	if (isStarted)
    		return;
    	
    	// The first update comes one interval after start. isStarted is set only if the handler
    	// accepted the post.
    	isStarted = handler.postDelayed(runnable, intervall);
	}
	
    /**
     * Stops the animation.
     */
	public void stop() {
		// Dropping the pending post ends the self-rescheduling loop.
		handler.removeCallbacks(runnable);
		isStarted = false;
	}
	
	public static interface OnUpdateListener {
		/**
		 * This method gets called on every update.
		 * @param currentStep the current step in the animation (between 0 and "steps" defined at the constructor)
		 */
		public void onUpdate(int currentStep);
	}
}
