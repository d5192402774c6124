/*
 * Checks the app's native module and view manager through the host that launching MainActivity
 * starts. It covers the app-info constants and request ids, and whether the backdrop view draws
 * the map frame lying under it. MapTexture plays the map, drawn in a mode where bitmaps hold real
 * pixels.
 */
package com.selbezo.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.view.TextureView
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Promise
import com.facebook.react.uimanager.ThemedReactContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Stands for the map: available, with a surface, its left half red and its right half blue. */
class MapTexture(context: Context) : TextureView(context) {
  private val surface = SurfaceTexture(false)

  override fun isAvailable() = true

  override fun getSurfaceTexture() = surface

  /**
   * Paints into the caller's bitmap by halves: for a 160-wide bitmap, x 0 to 79 is red and 80 to
   * 159 is blue.
   */
  override fun getBitmap(bitmap: Bitmap): Bitmap {
    Canvas(bitmap).apply {
      clipRect(0, 0, bitmap.width / 2, bitmap.height)
      drawColor(Color.RED)
    }
    Canvas(bitmap).apply {
      clipRect(bitmap.width / 2, 0, bitmap.width, bitmap.height)
      drawColor(Color.BLUE)
    }
    return bitmap
  }
}

@RunWith(RobolectricTestRunner::class)
class ModulesTest {
  /**
   * JUnit makes a new instance per test, so each test launches its own activity and view tree.
   */
  private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
  private val host = (activity.application as ReactApplication).reactHost

  @Test
  fun appInfoGivesManifestVersionAndFreshRequestIds() {
    val appInfo = host.nativeModules["OnMapAppInfo"] as OnMapAppInfoModule
    assertEquals(mapOf("version" to "1.0", "buildNumber" to "1"), appInfo.getConstants())
    val ids = mutableListOf<String>()
    repeat(2) { appInfo.createRequestId(Promise { ids += it as String }) }
    // Round-tripping through UUID.fromString only matches for the canonical lowercase form.
    ids.forEach { assertEquals(it, java.util.UUID.fromString(it).toString()) }
    assertNotEquals(ids[0], ids[1])
  }

  /**
   * The map spans the 160x160 root and the backdrop is 80x160 at left margin 80, so it sits over
   * the blue right half.
   */
  private fun backdropOverRightHalf(withMap: Boolean): Bitmap {
    val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as FrameLayout
    if (withMap) root.addView(MapTexture(activity), FrameLayout.LayoutParams(160, 160))
    val backdrop = host.viewManagers["OnMapMapBackdrop"]!!.createView(ThemedReactContext(activity))
    root.addView(backdrop, FrameLayout.LayoutParams(80, 160).apply { leftMargin = 80 })
    // Measure and layout give every view its bounds before anything is drawn.
    root.measure(0, 0)
    root.layout(0, 0, 160, 160)
    // Runs the pre-draw listeners, so whatever the backdrop hooks there happens before draw, as on
    // a real frame.
    backdrop.viewTreeObserver.dispatchOnPreDraw()
    return Bitmap.createBitmap(80, 160, Bitmap.Config.ARGB_8888).also { backdrop.draw(Canvas(it)) }
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  fun backdropDrawsTheMapFrameUnderIt() {
    // Backdrop x 40 is root x 120, inside the blue half of the map.
    assertEquals(Color.BLUE, backdropOverRightHalf(withMap = true).getPixel(40, 80))
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  fun backdropDrawsNothingWithoutAvailableTextureView() {
    // No map view is added, so the backdrop finds nothing to copy and its bitmap stays
    // transparent.
    assertEquals(Color.TRANSPARENT, backdropOverRightHalf(withMap = false).getPixel(40, 80))
  }
}
