// Stand-in for xtooltip's Tooltip (it.sephiroth.android.library.xtooltip), a library no registry
// serves here. A small real tooltip: a PopupWindow holding one TextView (styled by the builder's
// style, with its text, typeface and maximum width), placed beside the anchor view on the asked side
// and kept on screen when fitToScreen is set. It closes by the close policy's touches, after the
// show duration when one is set, and by dismiss(). No arrow, overlay, animation, nor following of an
// anchor that moves.
package it.sephiroth.android.library.xtooltip

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.StyleRes

/**
 * The Builder's setters only store values, and create() copies them into a Tooltip once, so later
 * Builder changes don't reach it. show() does nothing while a popup is up; otherwise it measures
 * the text unconstrained, places it from the anchor's (or parent's) screen position, and arms the
 * hide timer. dismiss(), the timer and a closing touch all clear isShowing and cancel the timer,
 * so the same Tooltip can be shown again.
 */
class Tooltip private constructor(private val context: Context, builder: Builder) {

    enum class Gravity { LEFT, RIGHT, TOP, BOTTOM, CENTER }

    var isShowing = false
        private set

    private val text: CharSequence? = builder.text
    private val anchorView: View? = builder.anchorView
    private val xOffset = builder.xOffset
    private val yOffset = builder.yOffset
    private val closePolicy = builder.closePolicy
    private val showDuration = builder.showDuration
    private val maxWidth = builder.maxWidth
    private val typeface = builder.typeface
    private val styleId = builder.styleId
    private val handler = Handler(Looper.getMainLooper())
    private val hideRunnable = Runnable { dismiss() }
    private var popupWindow: PopupWindow? = null

    @SuppressLint("ClickableViewAccessibility")
    fun show(parent: View, gravity: Gravity, fitToScreen: Boolean = false) {
        if (isShowing) return
        val textView = if (styleId != null) TextView(context, null, 0, styleId) else TextView(context)
        textView.text = text
        maxWidth?.let { textView.maxWidth = it }
        typeface?.let { textView.typeface = it }

        val popup = PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A background lets the window see touches outside itself.
        popup.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        popup.isOutsideTouchable = closePolicy.outside()
        popup.isFocusable = false
        popup.setTouchInterceptor { _, event ->
            val outside = event.action == MotionEvent.ACTION_OUTSIDE
            val inside = event.action == MotionEvent.ACTION_DOWN
            if ((outside && closePolicy.outside()) || (inside && closePolicy.inside())) {
                dismiss()
                closePolicy.consume()
            } else {
                false
            }
        }
        popup.setOnDismissListener {
            isShowing = false
            handler.removeCallbacks(hideRunnable)
        }

        val anchor = anchorView ?: parent
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val width = textView.measuredWidth
        val height = textView.measuredHeight
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        var x = location[0] + xOffset
        var y = location[1] + yOffset
        when (gravity) {
            Gravity.LEFT -> { x -= width; y += (anchor.height - height) / 2 }
            Gravity.RIGHT -> { x += anchor.width; y += (anchor.height - height) / 2 }
            Gravity.TOP -> { x += (anchor.width - width) / 2; y -= height }
            Gravity.BOTTOM -> { x += (anchor.width - width) / 2; y += anchor.height }
            Gravity.CENTER -> { x += (anchor.width - width) / 2; y += (anchor.height - height) / 2 }
        }
        if (fitToScreen) {
            val frame = Rect()
            parent.getWindowVisibleDisplayFrame(frame)
            x = x.coerceAtMost(frame.right - width).coerceAtLeast(frame.left)
            y = y.coerceAtMost(frame.bottom - height).coerceAtLeast(frame.top)
        }

        popupWindow = popup
        popup.showAtLocation(parent, android.view.Gravity.NO_GRAVITY, x, y)
        isShowing = true
        if (showDuration > 0) {
            handler.postDelayed(hideRunnable, showDuration)
        }
    }

    fun dismiss() {
        handler.removeCallbacks(hideRunnable)
        popupWindow?.dismiss()
        popupWindow = null
        isShowing = false
    }

    class Builder(private val context: Context) {
        internal var text: CharSequence? = null
        internal var anchorView: View? = null
        internal var xOffset = 0
        internal var yOffset = 0
        internal var closePolicy = ClosePolicy.TOUCH_ANYWHERE_CONSUME
        internal var showDuration: Long = 0
        internal var maxWidth: Int? = null
        internal var typeface: Typeface? = null
        internal var styleId: Int? = null

        fun anchor(view: View, xoff: Int = 0, yoff: Int = 0, follow: Boolean = false): Builder {
            this.anchorView = view
            this.xOffset = xoff
            this.yOffset = yoff
            return this
        }

        fun closePolicy(policy: ClosePolicy): Builder {
            this.closePolicy = policy
            return this
        }

        fun showDuration(value: Long): Builder {
            this.showDuration = value
            return this
        }

        fun text(text: CharSequence): Builder {
            this.text = text
            return this
        }

        fun typeface(value: Typeface?): Builder {
            this.typeface = value
            return this
        }

        fun maxWidth(w: Int): Builder {
            this.maxWidth = w
            return this
        }

        fun styleId(@StyleRes styleId: Int?): Builder {
            this.styleId = styleId
            return this
        }

        fun create(): Tooltip = Tooltip(context, this)
    }
}
