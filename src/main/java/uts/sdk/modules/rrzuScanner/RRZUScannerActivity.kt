/*
 * The scanner screen: the camera preview under ScannerOverlayView in the theme colour, with a
 * torch button. It decodes QR codes from the preview frames and, on a code, a cancel or an error,
 * calls the listener set through setOnFinish once and finishes.
 */
package uts.sdk.modules.rrzuScanner

import android.app.Activity
import android.graphics.Color
import android.hardware.Camera
import android.os.Bundle
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * The suppression covers the deprecated android.hardware.Camera API and onBackPressed used
 * throughout the class.
 */
@Suppress("DEPRECATION")
class RRZUScannerActivity : Activity(), Camera.PreviewCallback, SurfaceHolder.Callback {
  companion object {
    @Volatile private var onFinish: ((status: String, result: String) -> Unit)? = null

    @JvmStatic
    fun setOnFinish(listener: ((status: String, result: String) -> Unit)?) {
      onFinish = listener
    }
  }

  var camera: Camera? = null
  lateinit var overlay: ScannerOverlayView
  lateinit var torchButton: ScannerActionButton
  var torchOn = false
  private val reader = QRCodeReader()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Only an IllegalArgumentException from parseColor falls back to the fixed colour.
    val themeColor = try {
      Color.parseColor(intent.getStringExtra("themeColor") ?: "")
    } catch (e: IllegalArgumentException) {
      Color.rgb(0, 200, 190)
    }
    val root = FrameLayout(this)
    root.setBackgroundColor(Color.BLACK)
    val preview = SurfaceView(this)
    // The preview starts in surfaceCreated, which comes after onCreate once the surface exists.
    preview.holder.addCallback(this)
    root.addView(preview)
    // Added after the preview so it draws over it; the torch button, added last, sits on top of
    // both.
    overlay = ScannerOverlayView(this)
    overlay.setThemeColor(themeColor)
    root.addView(overlay)
    torchButton = ScannerActionButton(this)
    torchButton.setContent(R.drawable.rrzu_scanner_torch_off, "手电筒", "打开手电筒")
    torchButton.setOnClickListener { toggleTorch() }
    // Inside apply, this is the LayoutParams, so the margin call names the activity explicitly;
    // the button is 72 dp square and 48 dp above the bottom centre.
    root.addView(torchButton, FrameLayout.LayoutParams(dp(this, 72), dp(this, 72)).apply {
      gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
      bottomMargin = dp(this@RRZUScannerActivity, 48)
    })
    setContentView(root)
    try {
      // If open throws, camera stays null and surfaceCreated returns early.
      camera = Camera.open()
    } catch (e: RuntimeException) {
      deliver("error", "相机打开失败")
    }
  }

  override fun surfaceCreated(holder: SurfaceHolder) {
    val cam = camera ?: return
    try {
      cam.setPreviewDisplay(holder)
      // Preview frames arrive on the thread that opened the camera, which is the main thread here.
      cam.setPreviewCallback(this)
      cam.startPreview()
    } catch (e: Exception) {
      deliver("error", "相机预览失败")
    }
  }

  override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

  override fun surfaceDestroyed(holder: SurfaceHolder) {}

  /** Decodes a QR code from one NV21 preview frame. */
  override fun onPreviewFrame(data: ByteArray, cam: Camera) {
    val size = cam.parameters.previewSize
    // Takes the first width×height bytes, the NV21 Y plane, as the grey image, with no crop and no
    // mirroring.
    val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
    try {
      // decode throws NotFoundException when no QR code is present and other exceptions when one
      // is found but cannot be read.
      val result = reader.decode(BinaryBitmap(HybridBinarizer(source)))
      // Once deliver has cleared the listener, codes found in later frames are ignored.
      deliver("success", result.text)
    } catch (e: NotFoundException) {
      // no code in this frame
    } catch (e: Exception) {
      // unreadable frame, wait for the next one
    }
  }

  fun toggleTorch() {
    val cam = camera ?: return
    // The flag flips first, and the flash mode and the icon both follow it.
    torchOn = !torchOn
    val parameters = cam.parameters
    parameters.flashMode = if (torchOn) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
    cam.parameters = parameters
    torchButton.setIconResource(if (torchOn) R.drawable.rrzu_scanner_torch_on else R.drawable.rrzu_scanner_torch_off)
  }

  @Deprecated("Deprecated in Java")
  override fun onBackPressed() {
    deliver("cancel", "")
  }

  private fun deliver(status: String, result: String) {
    val listener = onFinish ?: return
    // Clearing before the call makes every later deliver return at the line above; with no
    // listener set, deliver returns without finishing.
    onFinish = null
    listener(status, result)
    finish()
  }

  override fun onDestroy() {
    camera?.let {
      // The callback is removed before stopPreview and release so that no frame reaches a released
      // camera.
      it.setPreviewCallback(null)
      it.stopPreview()
      it.release()
    }
    camera = null
    super.onDestroy()
  }
}
