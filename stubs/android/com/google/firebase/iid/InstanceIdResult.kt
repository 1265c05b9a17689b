// Stand-in for Firebase's InstanceIdResult (not served here): the device token that
// FirebaseInstanceId.getInstanceId() hands back.
package com.google.firebase.iid

class InstanceIdResult(val token: String)
