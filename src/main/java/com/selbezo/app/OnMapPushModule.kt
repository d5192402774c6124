/*
 * Bridges Firebase Cloud Messaging to JS as the OnMapPush module: JS can fetch or delete the FCM
 * token, and token refreshes from the messaging service are emitted as OnMapPushToken events.
 * Every method resolves its promise, with null when Firebase is not set up or a call fails.
 */
package com.selbezo.app

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

class OnMapPushModule(private val context: ReactApplicationContext) :
  ReactContextBaseJavaModule(context) {
  init {
    // The most recently created module's context receives token events from the static
    // notifyNewToken.
    activeContext = context
  }

  override fun getName() = "OnMapPush"

  @ReactMethod
  fun getToken(promise: Promise) {
    // Resolves null when no Firebase app is initialised; otherwise turns auto-init on before
    // requesting the token.
    if (FirebaseApp.getApps(context).isEmpty()) promise.resolve(null)
    else try {
      FirebaseMessaging.getInstance().apply { isAutoInitEnabled = true }
        .token.addOnCompleteListener { task ->
          promise.resolve(if (task.isSuccessful) task.result else null)
        }
    } catch (_: Exception) { promise.resolve(null) }
  }

  @ReactMethod
  fun disable(promise: Promise) {
    if (FirebaseApp.getApps(context).isEmpty()) promise.resolve(null)
    else try {
      // Turns auto-init off and deletes the token; resolves null whether deletion succeeds or not.
      FirebaseMessaging.getInstance().apply { isAutoInitEnabled = false }
        .deleteToken().addOnCompleteListener { promise.resolve(null) }
    } catch (_: Exception) { promise.resolve(null) }
  }

  @ReactMethod
  fun consumeInitialUrl(promise: Promise) {
    promise.resolve(null)
  }

  /**
   * Listener bookkeeping methods the JS event emitter calls; they keep no state and events are
   * emitted regardless.
   */
  @ReactMethod
  fun addListener(eventName: String) = Unit
  @ReactMethod
  fun removeListeners(count: Int) = Unit

  companion object {
    private var activeContext: ReactApplicationContext? = null
    fun notifyNewToken(token: String) {
      // Dropped when no module has been created yet or its React instance is not running.
      val context = activeContext ?: return
      if (!context.hasActiveReactInstance()) return
      val payload = Arguments.createMap().apply { putString("token", token) }
      context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        .emit("OnMapPushToken", payload)
    }
  }

}
