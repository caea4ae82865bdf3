// Stand-in for xtooltip's ClosePolicy (it.sephiroth.android.library.xtooltip), a library no registry
// serves here: which touches close a tooltip, and whether the touch is consumed.
package it.sephiroth.android.library.xtooltip

class ClosePolicy internal constructor(private val policy: Int) {

    fun inside(): Boolean = policy and TOUCH_INSIDE == TOUCH_INSIDE

    fun outside(): Boolean = policy and TOUCH_OUTSIDE == TOUCH_OUTSIDE

    fun consume(): Boolean = policy and CONSUME == CONSUME

    companion object {
        private const val TOUCH_INSIDE = 1 shl 1
        private const val TOUCH_OUTSIDE = 1 shl 2
        private const val CONSUME = 1 shl 3

        val TOUCH_ANYWHERE_CONSUME = ClosePolicy(TOUCH_INSIDE or TOUCH_OUTSIDE or CONSUME)
    }
}
