/*
 * Registers OnMapMapBackdrop with React Native under that name, creating a new view for each
 * instance.
 */
package com.selbezo.app

import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext

class OnMapMapBackdropManager : SimpleViewManager<OnMapMapBackdrop>() {
  override fun getName() = "OnMapMapBackdrop"

  override fun createViewInstance(context: ThemedReactContext) = OnMapMapBackdrop(context)
}
