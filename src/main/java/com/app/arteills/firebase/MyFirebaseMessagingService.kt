package com.app.arteills.firebase

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.app.arteills.R
import com.app.arteills.activities.MainActivity
import com.app.arteills.activities.SplashActivity
import com.app.arteills.activities.UserChatListActivity
import com.app.arteills.utils.SessionManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Turns FCM token refreshes and incoming messages into separate system notifications, one per
 * message.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    var session: SessionManager? = null

    companion object {
        private val TAG = MyFirebaseMessagingService::class.java.getSimpleName()
        /**
         * Shared by all instances. Each post uses it as the notification id and then advances it,
         * so notifications stack instead of replacing each other.
         */
        private var count = 0
    }

    /**
     * session is assigned only here, so it stays null in this instance until a token refresh has
     * been delivered.
     */
    override fun onNewToken(s: String) {
        super.onNewToken(s)
        session = SessionManager(applicationContext)
        session?.setDeviceToken(s)
        Log.e(TAG, "Device token refreshed")
    }

    /**
     * Text comes from the notification block when present, otherwise from the data key "message".
     * A missing value becomes an empty body.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage.notification != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.data)

            var isChat = false;

            // isChat is true only when "is_type" exists and contains "chat". A missing key leaves
            // it false.
            if (!remoteMessage.data.isEmpty() && remoteMessage.data["is_type"]?.contains("chat") == true) isChat =
                true;

            // No notification while the chat list is already on screen
            if (!getActivityName(applicationContext).contains(UserChatListActivity::class.java.simpleName)) {
                sendNotification(remoteMessage.notification!!.body.orEmpty(), 0, isChat)
            }

        } else if (!remoteMessage.data.isEmpty()) {

            Log.e(TAG, "Data Payload: " + remoteMessage.data.toString())
            var isChat = false;

            if (remoteMessage.data["is_type"]?.contains("chat") == true) isChat = true;

            // Unlike the notification branch, this path posts whatever activity is on screen.
            sendNotification(remoteMessage.data["message"].orEmpty(), 0, isChat)

        }


    }


    /**
     * Both callers pass 0 as badgeCount.
     */
    private fun sendNotification(messageBody: String, badgeCount: Int, isChat: Boolean) {
        val channelId = getString(R.string.app_name)


        var intent: Intent
        // A tap opens MainActivity when a process named exactly as the package is listed,
        // otherwise SplashActivity.
        if (isAppRunning()) {
            intent = Intent(applicationContext, MainActivity::class.java);
        } else {
            intent = Intent(applicationContext, SplashActivity::class.java);
        }


        intent.putExtra("from", "YOUR_SENDER_ID")
        intent.putExtra("isChat", isChat)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
        // The request code is always 0. With FLAG_CANCEL_CURRENT, each post cancels the earlier
        // PendingIntent for the same target activity before creating a new one.
        val pendingIntent = PendingIntent.getActivity(
            applicationContext, 0 /* Request code */, intent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26. Re-creating an existing id does not change its
        // importance, lights or vibration, so these settings only count on first creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel =
                NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            notificationChannel.enableVibration(true)
            notificationChannel.setShowBadge(true)
            notificationChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        val notificationBuilder = NotificationCompat.Builder(applicationContext, channelId)
        // Both branches build the same notification, except that visibility and colorized are set
        // only from API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val largeBitmap = BitmapFactory.decodeResource(resources, R.drawable.notifica)
            notificationBuilder
                .setSmallIcon(R.drawable.notifica)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(messageBody)
                .setTicker("")
                .setLargeIcon(largeBitmap) // large icon
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setNumber(badgeCount)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setLights(Color.RED, 500, 500)
                .setContentIntent(pendingIntent)
            notificationBuilder
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(messageBody)
                )
            // Post with the current id, then advance it: the first notification is 0, the next 1,
            // and so on.
            notificationManager.notify(count, notificationBuilder.build())

            count++
        } else {
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val largeBitmap = BitmapFactory.decodeResource(resources, R.drawable.notifica)
            notificationBuilder
                .setSmallIcon(R.drawable.notifica)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(messageBody)
                .setTicker("")
                .setLargeIcon(largeBitmap) // large icon
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setColorized(false)
                .setSound(defaultSoundUri)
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
            notificationManager.notify(count, notificationBuilder.build())

            count++
        }
    }

    /**
     * Returns the class name of the top activity in the most recent task.
     */
    fun getActivityName(ctx: Context): String {
        val am: ActivityManager = ctx.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val taskInfo: List<ActivityManager.RunningTaskInfo> = am.getRunningTasks(1)
        val componentInfo: ComponentName = taskInfo.get(0).topActivity!!
        Log.e(TAG, "Name=> " + componentInfo.className)
        return componentInfo.className
    }


    /**
     * Matches the process name exactly, so a process name with any suffix does not count.
     */
    fun isAppRunning(): Boolean {
        val activityManager = applicationContext.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val procInfos = activityManager.runningAppProcesses
        if (procInfos != null) {
            for (processInfo in procInfos) {
                if (processInfo.processName == "com.app.arteills") {
                    return true
                }
            }
        }
        return false
    }

}
