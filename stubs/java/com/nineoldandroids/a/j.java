// Stand-in for nineoldandroids' ObjectAnimator under the obfuscated name the code calls (a.j):
// hands the animating on to android.animation.ObjectAnimator.
package com.nineoldandroids.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

/**
 * Animates a float property of a target object through the platform's ObjectAnimator.
 */
public final class j extends com.nineoldandroids.a.a {

    private final ObjectAnimator animator;

    private j(ObjectAnimator animator) {
        this.animator = animator;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (a_2 l : listeners) {
                    l.a(j.this);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                for (a_2 l : listeners) {
                    l.b(j.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                for (a_2 l : listeners) {
                    l.a();
                }
            }
        });
    }

    /** Animates the named float property of target through the values (ofFloat). */
    public static j a(Object target, String propertyName, float[] values) {
        return new j(ObjectAnimator.ofFloat(target, propertyName, values));
    }

    /** A copy of this animator, without its listeners (clone). */
    public j f() {
        return new j(animator.clone());
    }

    @Override
    public void a() {
        animator.start();
    }

    @Override
    public void b() {
        animator.cancel();
    }

    @Override
    public boolean c() {
        return animator.isRunning();
    }
}
