/*
 * Base of the animator wrappers. Subclasses supply the platform animator through target(), and
 * duration and start are forwarded to it.
 */
package unnamed;

/** A thin wrapper over android.animation, so PropertyAnimator and AnimatorSet share one type and listener. */
public abstract class Animator {
	abstract android.animation.Animator target();

	public void setDuration(long duration) {
		target().setDuration(duration);
	}

	public void start() {
		target().start();
	}

	public interface AnimatorListener {
		void onAnimationStart(Animator animator);

		void onAnimationCancel(Animator animator);

		void onAnimationEnd(Animator animator);

		void onAnimationRepeat(Animator animator);
	}
}
