package com.selbezo.app

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import com.facebook.react.ReactApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

const val TARGET_ID = "0f8fad5b-d9cb-469f-a165-70867728950e"

/**
 * Builds an explicit intent to MainActivity; a null argument leaves that extra out, so a test can
 * drop a single key.
 */
fun pushIntent(kind: String?, targetId: String?, cityId: String?) =
  Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).apply {
    kind?.let { putExtra("kind", it) }
    targetId?.let { putExtra("targetId", it) }
    cityId?.let { putExtra("cityId", it) }
  }

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  @Test
  fun launchStartsReactHostForMainComponentWithAppModules() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val host = (activity.application as ReactApplication).reactHost
    // The delegate tags its root FrameLayout with the main component name, so this checks the name
    // MainActivity reports.
    assertEquals("SelbeZo", activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).tag)
    assertTrue(host.currentReactContext!!.hasActiveReactInstance())
    // Set equality means the packages register exactly these names and no others.
    assertEquals(setOf("OnMapPush", "OnMapAppInfo"), host.nativeModules.keys)
    assertEquals(setOf("OnMapMapBackdrop"), host.viewManagers.keys)
  }

  @Test
  fun pushExtrasBecomeDeepLinkOnLaunchAndNewIntent() {
    val controller = Robolectric.buildActivity(MainActivity::class.java, pushIntent("ROAD_EVENT", TARGET_ID, "kazan-1")).setup()
    // The kind is lowercased into the path, so ROAD_EVENT gives road_event, and cityId goes into
    // the query.
    assertEquals(Uri.parse("onmap://open/road_event/$TARGET_ID?cityId=kazan-1"), controller.get().intent.data)
    val next = pushIntent("PARTNER_POINT", TARGET_ID, "kazan_2")
    controller.newIntent(next)
    // Intent has no equals override, so this is identity: the passed intent becomes the activity's
    // own, and the next line shows the data set on that very object.
    assertEquals(next, controller.get().intent)
    assertEquals(Uri.parse("onmap://open/partner_point/$TARGET_ID?cityId=kazan_2"), next.data)
  }

  @Test
  fun intentStaysAsItWasUnlessAllPushRulesHold() {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val withData = pushIntent("ROAD_EVENT", TARGET_ID, "kazan").setData(Uri.parse("onmap://open/other"))
    controller.newIntent(withData)
    // Data already on the intent wins over push extras.
    assertEquals(Uri.parse("onmap://open/other"), controller.get().intent.data)
    // Each case breaks one rule: an unknown kind, a targetId that is not a UUID, a cityId with a
    // space, or a missing cityId.
    for (intent in listOf(
      pushIntent("SHOP", TARGET_ID, "kazan"),
      pushIntent("ROAD_EVENT", "not-a-uuid", "kazan"),
      pushIntent("ROAD_EVENT", TARGET_ID, "kazan city"),
      pushIntent("ROAD_EVENT", TARGET_ID, null),
    )) {
      controller.newIntent(intent)
      assertNull(controller.get().intent.data)
    }
  }
}
