/*
 * Wraps a float ObjectAnimator so it can be used as this package's Animator, which reaches the
 * platform animator through target().
 */
package unnamed;

import android.animation.ObjectAnimator;

public class PropertyAnimator extends Animator {
	private final ObjectAnimator animator;

	private PropertyAnimator(ObjectAnimator animator) {
		this.animator = animator;
	}

	/**
	 * The named property is animated through values in order; {0f, 1f} animates it from 0 to 1.
	 */
	public static PropertyAnimator ofFloat(Object target, String property, float[] values) {
		return new PropertyAnimator(ObjectAnimator.ofFloat(target, property, values));
	}

	@Override
	android.animation.Animator target() {
		return animator;
	}
}
