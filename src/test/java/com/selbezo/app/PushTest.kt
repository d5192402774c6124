/*
 * Checks the Firebase messaging service and the push module. A valid data message posts one
 * notification per target, and its tap intent opens MainActivity with the message's extras. Bad
 * keys, or a missing POST_NOTIFICATIONS permission, post nothing. A new token reaches JS only
 * through an active React context, and the module's calls resolve null here.
 */
package com.selbezo.app

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * Robolectric's NotificationManager shadow keeps posted notifications so tests can read them by
   * id.
   */
  private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
  private val service = Robolectric.setupService(OnMapFirebaseMessagingService::class.java)

  /**
   * The defaults form a valid message, so each test changes a single key to break one rule.
   */
  private fun message(kind: String = "ROAD_EVENT", targetId: String = TARGET_ID) =
    RemoteMessage.Builder("sender@fcm.googleapis.com")
      .addData("kind", kind).addData("targetId", targetId).addData("cityId", "kazan").build()

  private fun launchedHost() =
    Robolectric.buildActivity(MainActivity::class.java).setup().get().let { (it.application as ReactApplication).reactHost }

  @Test
  fun dataMessagePostsNotificationThatOpensMainActivityWithItsExtras() {
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    service.onMessageReceived(message())
    // The notification id is the target's hashCode, so messages for the same target share one
    // slot.
    val notification = notifications.getNotification(TARGET_ID.hashCode())
    assertEquals("onmap_updates", notification.channelId)
    assertEquals("OnMap", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    assertEquals("Новое событие на карте", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    // savedIntent is the intent the PendingIntent wraps; MainActivityTest shows MainActivity
    // turning these three extras into a deep link.
    val tap = shadowOf(notification.contentIntent).savedIntent
    assertEquals(MainActivity::class.java.name, tap.component!!.className)
    assertEquals(listOf("ROAD_EVENT", TARGET_ID, "kazan"), listOf("kind", "targetId", "cityId").map(tap::getStringExtra))
  }

  @Test
  fun oneNotificationPerTargetAndNoneForBadKeyOrWithoutPermission() {
    // The permission is not granted yet, so even a valid message posts nothing.
    service.onMessageReceived(message())
    assertEquals(0, notifications.size())
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    service.onMessageReceived(message(kind = "SHOP"))
    service.onMessageReceived(message(targetId = "short"))
    // Only kind is set here; targetId and cityId are missing.
    service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").addData("kind", "ROAD_EVENT").build())
    assertEquals(0, notifications.size())
    service.onMessageReceived(message())
    // The same targetId under another kind reuses the hashCode id and replaces the first
    // notification, so the count stays 1.
    service.onMessageReceived(message(kind = "PARTNER_POINT"))
    assertEquals(1, notifications.size())
  }

  @Test
  fun newTokenReachesJsOnlyWhileReactInstanceIsActive() {
    val reactContext = launchedHost().currentReactContext!!
    service.onNewToken("token-1")
    // WritableMap is a HashMap, so it equals the plain map; jsEvents records each emit as name to
    // data.
    assertEquals(listOf("OnMapPushToken" to mapOf("token" to "token-1")), reactContext.jsEvents)
    val inactive = ReactApplicationContext(app)
    // A module built on a context that was never started sits on an inactive context.
    OnMapPushModule(inactive)
    service.onNewToken("token-2")
    // token-2 reaches neither context: the inactive one stays empty and the launched one keeps
    // only token-1.
    assertTrue(inactive.jsEvents.isEmpty())
    assertEquals(1, reactContext.jsEvents.size)
  }

  @Test
  fun pushModuleResolvesNullWithoutFirebaseApp() {
    // launchedHost starts the host, which builds OnMapPush; this test initializes no FirebaseApp.
    val push = launchedHost().nativeModules["OnMapPush"] as OnMapPushModule
    val resolved = mutableListOf<Any?>()
    val promise = Promise { resolved += it }
    push.getToken(promise)
    push.disable(promise)
    push.consumeInitialUrl(promise)
    // Resolutions arrive in call order: getToken, disable, then consumeInitialUrl.
    assertEquals(listOf(null, null, null), resolved)
  }
}
