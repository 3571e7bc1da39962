/*
 * Builds a round, translucent white button that stacks a 28dp icon above a one-line caption and
 * dims to 65% opacity while pressed. setContent sets the icon, caption and accessibility
 * description together. setIconResource swaps only the icon and leaves the caption and description
 * unchanged.
 */
package uts.sdk.modules.rrzuScanner

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

class ScannerActionButton(context: Context): FrameLayout(context) {
  private val iconView = ImageView(context)
  private val textView = TextView(context)

  // 底部控制按钮由 28dp 图标和短文案组成，点击反馈只做轻微透明变化。
  init{
    val bg = GradientDrawable()
    bg.shape = GradientDrawable.OVAL
    bg.setColor(Color.argb(31, 255, 255, 255))
    bg.setStroke(dp(context, 1), Color.argb(40, 255, 255, 255))
    background = bg
    isClickable = true
    isFocusable = true

    iconView.scaleType = ImageView.ScaleType.FIT_CENTER
    addView(iconView, LayoutParams(dp(context, 28), dp(context, 28)).apply {
      gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
      topMargin = dp(context, 9)
    })

    textView.gravity = Gravity.CENTER
    textView.textSize = 12f
    textView.setTextColor(Color.argb(235, 255, 255, 255))
    addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, dp(context, 20)).apply {
      gravity = Gravity.TOP
      // 37dp is the icon's 9dp top margin plus its 28dp height, so the caption sits directly below
      // the icon.
      topMargin = dp(context, 37)
    })
  }

  fun setContent(iconResource: Int, text: String, description: String) {
    iconView.setImageResource(iconResource)
    textView.text = text
    contentDescription = description
  }

  fun setIconResource(iconResource: Int) {
    iconView.setImageResource(iconResource)
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    when(event.actionMasked){
      MotionEvent.ACTION_DOWN -> alpha = 0.65f
      MotionEvent.ACTION_UP,
      MotionEvent.ACTION_CANCEL -> alpha = 1f
    }
    // The superclass still handles the event, so click handling works as usual. CANCEL also
    // restores alpha, so an interrupted gesture does not leave the button dimmed.
    return super.onTouchEvent(event)
  }
}
