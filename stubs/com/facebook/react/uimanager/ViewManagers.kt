/*
 * Stand-in for React Native's view managers (its Android library is not served here): createView is
 * what the host calls when JS mounts a view of the manager's name.
 */
package com.facebook.react.uimanager

import android.content.Context
import android.content.ContextWrapper
import android.view.View

class ThemedReactContext(base: Context) : ContextWrapper(base)

abstract class ViewManager<T : View, C> {
  abstract fun getName(): String

  protected abstract fun createViewInstance(context: ThemedReactContext): T

  fun createView(context: ThemedReactContext): T = createViewInstance(context)
}

abstract class SimpleViewManager<T : View> : ViewManager<T, Any>()
