/*
 * Stand-in for React Native's bridge (its Android library is not served here): native modules, the
 * promises and maps they hand to JS, and the context whose JS side keeps the events emitted to it.
 */
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper
import java.lang.reflect.Proxy

interface NativeModule {
  fun getName(): String
}

abstract class ReactContextBaseJavaModule(context: ReactApplicationContext) : NativeModule {
  open fun getConstants(): Map<String, Any>? = null
}

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod

fun interface Promise {
  fun resolve(value: Any?)
}

class WritableMap : HashMap<String, Any?>() {
  fun putString(key: String, value: String?) {
    put(key, value)
  }
}

object Arguments {
  @JvmStatic
  fun createMap() = WritableMap()
}

open class ReactApplicationContext(base: Context) : ContextWrapper(base) {
  internal var active = false

  /** What reached JS through RCTDeviceEventEmitter.emit, in order: event name to data. */
  val jsEvents = mutableListOf<Pair<String, Any?>>()

  fun hasActiveReactInstance() = active

  fun <T> getJSModule(type: Class<T>): T =
    type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, _, args ->
      jsEvents += args[0] as String to args[1]
      null
    })
}
