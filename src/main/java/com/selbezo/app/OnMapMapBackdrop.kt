/*
 * Produces a frosted backdrop for React views over the map: on each pre-draw pass of the window it
 * finds the first available TextureView and copies its frame at one-eighth scale, blurring that
 * copy with RenderScript below Android S, while on S and later the view's own RenderEffect blurs
 * what is drawn. onDraw crops the part of the copy under this view and stretches it over the view.
 * Bitmaps, allocations and the cached texture belong to this view and are freed on detach.
 */
package com.selbezo.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.os.SystemClock
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import kotlin.math.roundToInt

// Draws a downscaled, blurred copy of the map's TextureView region lying behind this view's
// window bounds.
@Suppress("DEPRECATION", "LongParameterList")
class OnMapMapBackdrop(context: Context) : View(context), ViewTreeObserver.OnPreDrawListener {
  /**
   * Cached map TextureView; cleared whenever reading it throws, so the next pass searches the tree
   * again.
   */
  private var texture: TextureView? = null
  /**
   * Surface timestamp of the last captured frame; MIN_VALUE makes the first frame always differ.
   */
  private var lastFrame = Long.MIN_VALUE
  private var lastCapture = 0L
  private var scriptContext: RenderScript? = null
  private var blur: ScriptIntrinsicBlur? = null
  private var input: Allocation? = null
  private var output: Allocation? = null
  /**
   * One-eighth-scale copy of the map frame; blurred holds its blurred copy only below Android S.
   */
  private var capture: Bitmap? = null
  private var blurred: Bitmap? = null
  private val source = Rect()
  private val destination = Rect()
  private val location = IntArray(2)
  private val mapLocation = IntArray(2)
  private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

  init {
    setWillNotDraw(false)
    importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      val radius = 14f * resources.displayMetrics.density
      setRenderEffect(RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.CLAMP))
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Listens on the root view's tree so captures follow every draw of the window, not just this
    // view's redraws.
    rootView.viewTreeObserver.addOnPreDrawListener(this)
  }

  override fun onDetachedFromWindow() {
    if (rootView.viewTreeObserver.isAlive) rootView.viewTreeObserver.removeOnPreDrawListener(this)
    releaseBitmaps()
    blur?.destroy()
    blur = null
    scriptContext?.destroy()
    scriptContext = null
    texture = null
    lastFrame = Long.MIN_VALUE
    super.onDetachedFromWindow()
  }

  /**
   * Depth-first in child order; returns the first TextureView whose surface is available.
   */
  private fun findTexture(view: View): TextureView? {
    if (view is TextureView && view.isAvailable) return view
    if (view !is ViewGroup) return null
    for (index in 0 until view.childCount) {
      findTexture(view.getChildAt(index))?.let { return it }
    }
    return null
  }

  private fun releaseBitmaps() {
    input?.destroy()
    input = null
    output?.destroy()
    output = null
    capture?.recycle()
    capture = null
    blurred?.recycle()
    blurred = null
  }

  override fun onPreDraw(): Boolean {
    // Always returns true so the window's draw pass is never cancelled.
    if (width == 0 || height == 0 || !isShown) return true
    var renderer = texture?.takeIf { it.isAttachedToWindow && it.isAvailable }
    if (renderer == null) {
      renderer = findTexture(rootView) ?: return true
      texture = renderer
    }
    if (renderer.width == 0 || renderer.height == 0) return true
    val frame =
      try {
        renderer.surfaceTexture?.timestamp ?: return true
      } catch (_: RuntimeException) {
        texture = null
        return true
      }
    // Example: a 1080 by 1920 map is captured as 135 by 240, never below 1 pixel each way.
    val captureWidth = (renderer.width / 8).coerceAtLeast(1)
    val captureHeight = (renderer.height / 8).coerceAtLeast(1)
    val reuseCapture =
      capture != null && capture?.width == captureWidth && capture?.height == captureHeight
    // Skip unchanged frames and capture at most once every 80 ms.
    if (reuseCapture && frame == lastFrame) return true
    val now = SystemClock.uptimeMillis()
    // If 30 ms have passed since the last capture, a redraw is scheduled 50 ms later so the newer
    // frame is still picked up.
    if (reuseCapture && now - lastCapture < 80L) {
      postInvalidateDelayed(80L - (now - lastCapture))
      return true
    }
    try {
      // A size change drops all buffers and rebuilds them at the new size.
      if (!reuseCapture) {
        releaseBitmaps()
        val nextCapture = Bitmap.createBitmap(captureWidth, captureHeight, Bitmap.Config.ARGB_8888)
        capture = nextCapture
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
          val renderScript = scriptContext ?: RenderScript.create(context).also { scriptContext = it }
          blur = blur ?: ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
          val nextBlurred = Bitmap.createBitmap(captureWidth, captureHeight, Bitmap.Config.ARGB_8888)
          blurred = nextBlurred
          input = Allocation.createFromBitmap(renderScript, nextCapture)
          output = Allocation.createFromBitmap(renderScript, nextBlurred)
        }
      }
      val captured = capture ?: return true
      val pixels = renderer.getBitmap(captured) ?: return true
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        val currentInput = input ?: return true
        currentInput.copyFrom(pixels)
        blur?.apply {
          // With density 3 the radius is 42 / 8 = 5.25 capture pixels, matching the 14 dp blur
          // after downscaling; the clamp keeps it within ScriptIntrinsicBlur's accepted range.
          setRadius((14f * resources.displayMetrics.density / 8f).coerceIn(0.1f, 25f))
          setInput(currentInput)
          forEach(output)
        }
        output?.copyTo(blurred)
      }
      lastFrame = frame
      lastCapture = now
      invalidate()
    } catch (_: RuntimeException) {
      // Any failure while capturing drops the cached texture so the next pass looks it up again.
      texture = null
    }
    return true
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    // Prefers the blurred copy, falling back to the raw capture, which is what is drawn on Android
    // S and later.
    val image = blurred ?: capture ?: return
    val renderer = texture ?: return
    if (renderer.width == 0 || renderer.height == 0) return
    renderer.getLocationInWindow(mapLocation)
    getLocationInWindow(location)
    // Window offsets become fractions of the map size. Example: a 540 px wide view at x 270 over a
    // 1080 px map with a 135 px capture gives source columns 34 to 101 after rounding.
    val left = (location[0] - mapLocation[0]).toFloat() / renderer.width
    val top = (location[1] - mapLocation[1]).toFloat() / renderer.height
    source.set(
      (left * image.width).roundToInt().coerceIn(0, image.width - 1),
      (top * image.height).roundToInt().coerceIn(0, image.height - 1),
      ((left + width.toFloat() / renderer.width) * image.width).roundToInt().coerceIn(1, image.width),
      ((top + height.toFloat() / renderer.height) * image.height).roundToInt().coerceIn(1, image.height),
    )
    destination.set(0, 0, width, height)
    canvas.drawBitmap(image, source, destination, paint)
  }
}
