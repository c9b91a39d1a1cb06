// Stand-in for kotlin-pleaseanimate: not served here; the same DSL shape, animating each view with ViewPropertyAnimator.
package com.github.florent37.kotlin.pleaseanimate

import android.view.View
import android.view.animation.Interpolator

/** please(duration) { animate(view) toBe { visible() } }.start() */
fun please(duration: Long = 300L, interpolator: Interpolator? = null, block: PleaseAnim.() -> Unit): PleaseAnim =
    PleaseAnim(duration, interpolator).apply(block)

class PleaseAnim(private val duration: Long, private val interpolator: Interpolator?) {
    private val expectations = mutableListOf<ViewExpectations>()

    fun animate(view: View): ViewExpectations = ViewExpectations(view).also { expectations.add(it) }

    fun start(): PleaseAnim {
        for (e in expectations) {
            val animator = e.view.animate().setDuration(duration)
            if (interpolator != null) animator.interpolator = interpolator
            e.alpha?.let {
                if (it > 0f && e.view.visibility != View.VISIBLE) {
                    e.view.alpha = 0f
                    e.view.visibility = View.VISIBLE
                }
                animator.alpha(it)
            }
            animator.start()
        }
        return this
    }
}

class ViewExpectations(val view: View) {
    internal var alpha: Float? = null

    infix fun toBe(block: ViewExpectations.() -> Unit): ViewExpectations = apply(block)

    /** Fades the view in (alpha 1), making it visible first if it was not. */
    fun visible() {
        alpha = 1f
    }
}
