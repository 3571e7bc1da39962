package uts.sdk.modules.rrzuScanner

import android.content.Context

/** value dp in pixels, rounded. */
fun dp(context: Context, value: Int): Int =
  Math.round(value * context.resources.displayMetrics.density)
