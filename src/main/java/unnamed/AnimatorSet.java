/*
 * Wraps a platform AnimatorSet so several wrapped animators can run together. playTogether unwraps
 * each item to its platform animator, and addListener turns platform callbacks into calls on the
 * wrapper's listener, passing this wrapper instead of the platform set.
 */
package unnamed;

import android.animation.TimeInterpolator;

public class AnimatorSet extends Animator {
	private final android.animation.AnimatorSet set = new android.animation.AnimatorSet();

	@Override
	android.animation.Animator target() {
		return set;
	}

	public void playTogether(Animator... items) {
		android.animation.Animator[] all = new android.animation.Animator[items.length];
		// The order of the items is kept; a call with no items passes an empty array.
		for (int i = 0; i < items.length; i++) all[i] = items[i].target();
		set.playTogether(all);
	}

	public void setInterpolator(TimeInterpolator interpolator) {
		set.setInterpolator(interpolator);
	}

	public void addListener(final AnimatorListener listener) {
		set.addListener(new android.animation.Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(android.animation.Animator a) {
				// Every callback passes the wrapper itself, so listeners can compare it with the
				// object they registered on.
				listener.onAnimationStart(AnimatorSet.this);
			}

			@Override
			public void onAnimationCancel(android.animation.Animator a) {
				listener.onAnimationCancel(AnimatorSet.this);
			}

			@Override
			public void onAnimationEnd(android.animation.Animator a) {
				listener.onAnimationEnd(AnimatorSet.this);
			}

			@Override
			public void onAnimationRepeat(android.animation.Animator a) {
				listener.onAnimationRepeat(AnimatorSet.this);
			}
		});
	}
}
