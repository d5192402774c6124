/*
 * Stand-in for React Native's host (its Android library is not served here and its engine is native
 * code for devices): the host runs no JS. Starting it makes one ReactApplicationContext and every
 * package's native modules and view managers, kept by getName() so that JS, here a test, can reach
 * them. PackageList is what autolinking generates; it links no package here.
 */
package com.facebook.react

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class ReactHost(private val context: Context, private val packages: List<ReactPackage>) {
  var currentReactContext: ReactApplicationContext? = null
    private set
  val nativeModules = mutableMapOf<String, NativeModule>()
  val viewManagers = mutableMapOf<String, ViewManager<*, *>>()

  fun start() {
    check(ReactNativeApplicationEntryPoint.loaded) { "loadReactNative was not called" }
    if (currentReactContext != null) return
    val reactContext = ReactApplicationContext(context).apply { active = true }
    for (reactPackage in packages) {
      reactPackage.createNativeModules(reactContext).forEach { nativeModules[it.getName()] = it }
      reactPackage.createViewManagers(reactContext).forEach { viewManagers[it.getName()] = it }
    }
    currentReactContext = reactContext
  }
}

interface ReactApplication {
  val reactHost: ReactHost
}

interface ReactPackage {
  fun createNativeModules(context: ReactApplicationContext): List<NativeModule>

  fun createViewManagers(context: ReactApplicationContext): List<ViewManager<*, *>>
}

class PackageList(application: Application) {
  val packages: MutableList<ReactPackage> = ArrayList()
}

object ReactNativeApplicationEntryPoint {
  internal var loaded = false

  @JvmStatic
  fun loadReactNative(context: Context) {
    loaded = true
  }
}

open class ReactActivityDelegate(private val activity: Activity, private val mainComponentName: String?) {
  /** Starts the application's host and shows the root view of the main component. */
  open fun onCreate(savedInstanceState: Bundle?) {
    (activity.application as ReactApplication).reactHost.start()
    activity.setContentView(FrameLayout(activity).apply { tag = mainComponentName })
  }

  /** The stand-in's JS side has no Linking listener to hand the intent to. */
  open fun onNewIntent(intent: Intent?) = Unit
}
