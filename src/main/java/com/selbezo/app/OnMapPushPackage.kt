/*
 * Supplies the app's own React Native pieces, the push and app-info modules and the map backdrop
 * view manager, and is added to the package list in MainApplication.
 */
package com.selbezo.app

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class OnMapPushPackage : ReactPackage {
  override fun createNativeModules(context: ReactApplicationContext): List<NativeModule> =
    listOf(OnMapPushModule(context), OnMapAppInfoModule(context))

  override fun createViewManagers(context: ReactApplicationContext): List<ViewManager<*, *>> =
    listOf(OnMapMapBackdropManager())
}
