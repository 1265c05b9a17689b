// Stand-in for Firebase's RemoteMessage (not served here), built from the extras of the Intent that delivers
// a push message to a FirebaseMessagingService:
//   every extra except "gcm.notification.body" becomes a data entry (its value as text);
//   the extra "gcm.notification.body", when present, makes notification non-null with that body.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(extras: Bundle) {

    val data: Map<String, String> =
        extras.keySet().filter { it != NOTIFICATION_BODY }.associateWith { extras.get(it).toString() }

    val notification: Notification? =
        if (extras.containsKey(NOTIFICATION_BODY)) Notification(extras.getString(NOTIFICATION_BODY)) else null

    class Notification(val body: String?)

    companion object {
        const val NOTIFICATION_BODY = "gcm.notification.body"
    }
}
