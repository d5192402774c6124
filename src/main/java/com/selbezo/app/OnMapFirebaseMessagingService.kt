/*
 * Receives FCM callbacks: new tokens go to JS through OnMapPushModule, and data messages about a
 * road event or partner point become a notification whose tap opens MainActivity with the same
 * kind, targetId and cityId extras, which MainActivity turns into a deep link. Messages missing a
 * key or failing the checks are dropped.
 */
package com.selbezo.app

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class OnMapFirebaseMessagingService : FirebaseMessagingService() {
  override fun onNewToken(token: String) {
    OnMapPushModule.notifyNewToken(token)
  }

  override fun onMessageReceived(message: RemoteMessage) {
    val kind = message.data["kind"] ?: return
    val targetId = message.data["targetId"] ?: return
    val cityId = message.data["cityId"] ?: return
    // Same allow-list and patterns as MainActivity, so any notification posted here is also
    // accepted when tapped.
    if (
      (kind != "ROAD_EVENT" && kind != "PARTNER_POINT") ||
      !targetId.matches(Regex("^[0-9a-fA-F-]{36}$")) ||
      !cityId.matches(Regex("^[a-zA-Z0-9_-]{1,64}$"))
    ) return
    // On Android 13 and later nothing is posted without the notification permission.
    if (
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
      checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
      PackageManager.PERMISSION_GRANTED
    ) return

    val manager = getSystemService(NotificationManager::class.java)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Creating an existing channel again has no effect, so this can run for every message.
      manager.createNotificationChannel(
        NotificationChannel("onmap_updates", "События OnMap", NotificationManager.IMPORTANCE_DEFAULT),
      )
    }
    val intent =
      Intent(this, MainActivity::class.java).apply {
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        putExtra("kind", kind)
        putExtra("targetId", targetId)
        putExtra("cityId", cityId)
      }
    // targetId.hashCode() is both the request code and the notification ID, so a second message
    // for the same target replaces the earlier notification and, through FLAG_UPDATE_CURRENT, its
    // extras.
    val pendingIntent =
      PendingIntent.getActivity(
        this,
        targetId.hashCode(),
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
      )
    val notification =
      NotificationCompat.Builder(this, "onmap_updates")
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle(message.notification?.title ?: "OnMap")
        .setContentText(message.notification?.body ?: "Новое событие на карте")
        .setAutoCancel(true)
        .setContentIntent(pendingIntent)
        .build()
    manager.notify(targetId.hashCode(), notification)
  }
}
