/* Stand-in for React Native's device event module (its Android library is not served here). */
package com.facebook.react.modules.core

class DeviceEventManagerModule {
  interface RCTDeviceEventEmitter {
    fun emit(eventName: String, data: Any?)
  }
}
