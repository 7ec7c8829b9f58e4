package com.sylarel.mallbase.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView

/**
 * Countdown ring (the launcher's "skip" button): a filled circle with an outer ring, a progress
 * arc that runs down from 100 to 0 over timeMillis, and the text the layout gives drawn in the
 * middle. The listener hears every change of progress; progress 0 means the time is up.
 */
class CircleProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    interface OnCountdownProgressListener {
        fun onProgress(what: Int, progress: Int)
    }

    /** Colour of the outer ring; 0 leaves the ring out. */
    var outLineColor: Int = Color.BLACK
        set(value) {
            field = value
            invalidate()
        }

    /** Length of the countdown in milliseconds. */
    var timeMillis: Long = 3000L

    private val density = resources.displayMetrics.density
    private var outLineWidth = 1f * density
    private var inCircleColor = Color.parseColor("#99000000")
    private var progressLineColor = Color.parseColor("#E53935")
    private var progressLineWidth = 2f * density

    private var progress = 100
    private var startTime = 0L
    private var running = false

    private var listenerWhat = 0
    private var listener: OnCountdownProgressListener? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val arcBounds = RectF()
    private val ticker = Handler(Looper.getMainLooper())

    private val tick = object : Runnable {
        override fun run() {
            if (!running) return
            val elapsed = SystemClock.uptimeMillis() - startTime
            val total = if (timeMillis > 0) timeMillis else 1L
            val left = if (elapsed >= total) 0 else (100 - elapsed * 100 / total).toInt()
            if (left != progress) {
                progress = left
                invalidate()
                listener?.onProgress(listenerWhat, progress)
            }
            if (progress <= 0) {
                running = false
            } else {
                // Wake at the next whole percent.
                val nextAt = startTime + (101 - progress) * total / 100
                ticker.postDelayed(this, Math.max(1L, nextAt - SystemClock.uptimeMillis()))
            }
        }
    }

    init {
        gravity = Gravity.CENTER
        // White text on the dark circle unless the layout picks a colour.
        if (attrs?.getAttributeValue(ANDROID_NS, "textColor") == null) {
            setTextColor(Color.WHITE)
        }
    }

    fun setProgressLineWidth(width: Int) {
        progressLineWidth = width.toFloat()
        invalidate()
    }

    fun setCountdownProgressListener(what: Int, listener: OnCountdownProgressListener) {
        this.listenerWhat = what
        this.listener = listener
    }

    /**
     * Starts (or restarts) the countdown from 100.
     */
    fun start() {
        ticker.removeCallbacks(tick)
        progress = 100
        startTime = SystemClock.uptimeMillis()
        running = true
        invalidate()
        ticker.postDelayed(tick, Math.max(1L, timeMillis / 100))
    }

    /**
     * Stops the countdown where it is; the listener hears nothing more.
     */
    fun stop() {
        running = false
        ticker.removeCallbacks(tick)
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val size = Math.min(width, height).toFloat()
        if (size > 0) {
            val cx = width / 2f
            val cy = height / 2f
            val outer = size / 2f

            paint.style = Paint.Style.FILL
            paint.color = inCircleColor
            canvas.drawCircle(cx, cy, outer - outLineWidth, paint)

            if (outLineColor != 0) {
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = outLineWidth
                paint.color = outLineColor
                canvas.drawCircle(cx, cy, outer - outLineWidth / 2f, paint)
            }

            val inset = progressLineWidth / 2f
            arcBounds.set(cx - outer + inset, cy - outer + inset, cx + outer - inset, cy + outer - inset)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = progressLineWidth
            paint.strokeCap = Paint.Cap.ROUND
            paint.color = progressLineColor
            canvas.drawArc(arcBounds, -90f, 360f * progress / 100f, false, paint)
        }
        super.onDraw(canvas)
    }

    private companion object {
        const val ANDROID_NS = "http://schemas.android.com/apk/res/android"
    }
}
