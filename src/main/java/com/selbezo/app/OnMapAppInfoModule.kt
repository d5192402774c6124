/*
 * Exposes the app's version name and build number to JS as constants of the OnMapAppInfo module
 * and hands out random request IDs.
 */
package com.selbezo.app

import android.os.Build
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.util.UUID

class OnMapAppInfoModule(private val context: ReactApplicationContext) :
  ReactContextBaseJavaModule(context) {
  override fun getName() = "OnMapAppInfo"

  override fun getConstants(): Map<String, Any> {
    val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
    // A null versionName becomes an empty string; the build number is longVersionCode on Android P
    // and later, else the int versionCode, both as strings.
    return mapOf(
      "version" to (packageInfo.versionName ?: ""),
      "buildNumber" to
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          packageInfo.longVersionCode.toString()
        } else {
          @Suppress("DEPRECATION")
          packageInfo.versionCode.toString()
        },
    )
  }

  @ReactMethod
  fun createRequestId(promise: Promise) {
    // A fresh random UUID string on every call.
    promise.resolve(UUID.randomUUID().toString())
  }
}
