package com.app.arteills.firebase

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.app.arteills.R
import com.app.arteills.activities.SplashActivity
import com.app.arteills.utils.Constants
import com.app.arteills.utils.Pref
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Works only from the data map, and stores the token through Pref rather than SessionManager.
 */
class MyFirebaseMessagingServiceNew : FirebaseMessagingService() {


    companion object {
        private val TAG = MyFirebaseMessagingServiceNew::class.java.getSimpleName()
        /**
         * Shared by all instances. It serves as both the notification id and the badge number.
         */
        private var count = 0
    }

    override fun onNewToken(s: String) {
        super.onNewToken(s)

        Pref.setValue(applicationContext, Constants.PREF_DEVICE_TOKEN, s)
        Log.d("device token:---->", "refreshed")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.e("notification", "msg received")
        // A message with an empty data map is ignored, even if it carries a notification block.
        if (!remoteMessage.data.isEmpty()) {
            Log.e(TAG, "Data Payload: " + remoteMessage.data.toString())
            val msg = remoteMessage.data["body"].orEmpty()
            // Posts only while "is_notify" is false. An unset preference also reads as false.
            if (Pref.getValue(applicationContext, "is_notify", false) == false) {
                // count is passed as badgeCount before it is advanced, so the badge number equals
                // the id: the first notification shows 0.
                sendNotification(msg, count)
            }
        }
    }

    private fun sendNotification(messageBody: String, badgeCount: Int) {
        var intent = Intent(applicationContext, SplashActivity::class.java)
        val NOTIFICATION_CHANNEL_ID = "3112"
        // The chat flag is derived from the text: any body containing "You have new message" marks
        // the tap as a chat.
        if (messageBody.contains("You have new message")) {
            intent.putExtra("from", "YOUR_SENDER_ID");
            intent.putExtra("ischat", "yes");
            // The data URI differs between "yes" and "no", so the two intents are not equal for
            // PendingIntent matching. Extras alone would not keep them apart.
            intent.data = Uri.parse("yes")
        } else {
            intent.putExtra("from", "YOUR_SENDER_ID");
            intent.putExtra("ischat", "no");
            intent.data = Uri.parse("no")
        }
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
        // The request code is always 0. FLAG_UPDATE_CURRENT reuses the matching PendingIntent and
        // replaces its extras.
        val pendingIntent = PendingIntent.getActivity(
            applicationContext, 0 /* Request code */, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notificationManager =
            applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val notificationChannelName: CharSequence = "com.app.arteills"
        // Channel "3112" is created on every message, but its settings only take effect the first
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                notificationChannelName, NotificationManager.IMPORTANCE_HIGH
            )
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            notificationChannel.enableVibration(true)
            notificationChannel.setShowBadge(true)
            notificationChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        val notificationBuilder = NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL_ID)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // The sound is also played directly. Any failure here, including a null ringtone, is
            // only logged, so the notification is still posted.
            try {
                val alarmSound =
                    Uri.parse("android.resource://" + applicationContext.packageName + "/" + R.raw.notification)
                val ringtone = RingtoneManager.getRingtone(applicationContext, alarmSound)
                ringtone.play()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val largeBitmap = BitmapFactory.decodeResource(resources, R.drawable.notifica)
            notificationBuilder
                .setSmallIcon(R.drawable.notifica)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(messageBody)
                .setTicker("")
                .setLargeIcon(largeBitmap) // large icon
                .setSound(Uri.parse("android.resource://" + applicationContext.packageName + "/" + R.raw.notification))
                .setAutoCancel(true)
                .setNumber(badgeCount)
                .setDefaults(Notification.DEFAULT_ALL)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setLights(Color.RED, 500, 500)
                .setContentIntent(pendingIntent)
            notificationBuilder
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(messageBody)
                )
            // Post with the current id, then advance it so the next message gets a new id.
            notificationManager.notify(count, notificationBuilder.build())
            count++
        } else {
            // Same direct playback as the branch below API 21. A failure is logged and posting
            // continues.
            try {
                val alarmSound =
                    Uri.parse("android.resource://" + packageName + "/" + R.raw.notification)
                val ringtone = RingtoneManager.getRingtone(applicationContext, alarmSound)
                ringtone.play()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val largeBitmap = BitmapFactory.decodeResource(resources, R.drawable.notifica)
            notificationBuilder
                .setSmallIcon(R.drawable.notifica)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(messageBody)
                .setTicker("")
                .setDefaults(Notification.DEFAULT_ALL)
                .setLargeIcon(largeBitmap) // large icon
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setColorized(false)
                .setSound(Uri.parse("android.resource://" + packageName + "/" + R.raw.notification))
                .setAutoCancel(true)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setNumber(badgeCount)
                .setLights(Color.RED, 500, 500)
                .setContentIntent(pendingIntent)
            notificationBuilder
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(messageBody)
                )
            // Post with the current id, then advance it so the next message gets a new id.
            notificationManager.notify(count, notificationBuilder.build())
            count++
        }
    }

}
