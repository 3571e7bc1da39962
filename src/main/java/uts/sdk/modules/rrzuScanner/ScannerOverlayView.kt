/*
 * Draws the scanner overlay: a dim mask around a square frame, theme-colored corner brackets and a
 * glowing scan line. onSizeChanged computes frameRect from the view size, and onDraw paints
 * everything from it. The animator created on attach moves fraction from 0 to 1 every 2.2 seconds
 * and redraws on each update. Detaching cancels and drops the animator, after which the line is
 * drawn still at the frame's vertical center. frameRect is public, so other code can read the scan
 * area.
 */
package uts.sdk.modules.rrzuScanner

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.max
import kotlin.math.min

class ScannerOverlayView(context: Context): View(context) {
  private val themePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = Color.rgb(0, 200, 190)
    strokeWidth = dp(context, 3).toFloat()
    style = Paint.Style.STROKE
    strokeCap = Paint.Cap.ROUND
  }
  private val maskPaint = Paint().apply {
    color = Color.argb(82, 0, 0, 0)
  }
  private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = Color.rgb(0, 200, 190)
    strokeWidth = dp(context, 1).toFloat()
    style = Paint.Style.STROKE
    setShadowLayer(dp(context, 6).toFloat(), 0f, 0f, color)
  }
  val frameRect = RectF()
  private var scanAnimator: ValueAnimator? = null
  private var fraction = 0f

  init {
    // 扫描线的阴影效果需要软件绘制层。
    setLayerType(View.LAYER_TYPE_SOFTWARE, null)
  }

  fun setThemeColor(color: Int) {
    themePaint.color = color
    linePaint.color = color
    // setShadowLayer takes its own color argument, so the glow must be reset here or it keeps the
    // old color.
    linePaint.setShadowLayer(dp(context, 6).toFloat(), 0f, 0f, color)
    invalidate()
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    // 扫码框边长不超过 280dp，并落在中上部。
    val boxSize = min(w - dp(context, 80), dp(context, 280)).toFloat()
    val left = (w - boxSize) / 2
    // The top sits at 42% of the leftover height but never higher than 100dp. For example, with
    // height 800 and box 280 (in the same units), the top is max(100, 218.4) = 218.4.
    val top = max(dp(context, 100).toFloat(), (h - boxSize) * 0.42f)
    frameRect.set(left, top, left + boxSize, top + boxSize)
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    if (frameRect.isEmpty) return

    // Four rectangles cover the areas above, left of, right of and below the frame, leaving the
    // frame itself undimmed.
    canvas.drawRect(0f, 0f, width.toFloat(), frameRect.top, maskPaint)
    canvas.drawRect(0f, frameRect.top, frameRect.left, frameRect.bottom, maskPaint)
    canvas.drawRect(frameRect.right, frameRect.top, width.toFloat(), frameRect.bottom, maskPaint)
    canvas.drawRect(0f, frameRect.bottom, width.toFloat(), height.toFloat(), maskPaint)

    drawCorners(canvas)
    if(scanAnimator == null){
      canvas.drawLine(
        frameRect.left + dp(context, 12),
        frameRect.centerY(),
        frameRect.right - dp(context, 12),
        frameRect.centerY(),
        linePaint
      )
      return
    }
    // The line starts 24dp above the frame and travels the frame height plus 24dp. At fraction 0
    // it is 24dp above the top edge, and at 1 it lies exactly on the bottom edge.
    val y = frameRect.top - dp(context, 24) + (frameRect.height() + dp(context, 24)) * fraction
    // 扫描线左右各留出 12dp。
    canvas.drawLine(
      frameRect.left + dp(context, 12),
      y,
      frameRect.right - dp(context, 12),
      y,
      linePaint
    )
  }

  private fun drawCorners(canvas: Canvas) {
    val cornerLength = dp(context, 24).toFloat()
    val inset = dp(context, 2).toFloat()
    val l = frameRect.left + inset
    val t = frameRect.top + inset
    val r = frameRect.right - inset
    val b = frameRect.bottom - inset

    canvas.drawLine(l, t + cornerLength, l, t, themePaint)
    canvas.drawLine(l, t, l + cornerLength, t, themePaint)
    canvas.drawLine(r - cornerLength, t, r, t, themePaint)
    canvas.drawLine(r, t, r, t + cornerLength, themePaint)
    canvas.drawLine(l, b - cornerLength, l, b, themePaint)
    canvas.drawLine(l, b, l + cornerLength, b, themePaint)
    canvas.drawLine(r - cornerLength, b, r, b, themePaint)
    canvas.drawLine(r, b - cornerLength, r, b, themePaint)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    scanAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
      duration = 2200L
      repeatCount = ValueAnimator.INFINITE
      repeatMode = ValueAnimator.RESTART
      interpolator = LinearInterpolator()
      addUpdateListener {
        fraction = it.animatedValue as Float
        invalidate()
      }
    }
    scanAnimator?.start()
  }

  override fun onDetachedFromWindow() {
    scanAnimator?.cancel()
    scanAnimator = null
    super.onDetachedFromWindow()
  }
}
