/*
 * Companion functions reopen the private preferences file named by Constants.myPREFERENCES on
 * every call through PreferenceHelper, then read, write, remove or clear keys in it. Reads and
 * writes go through get and set calls on SharedPreferences; removal and clearing edit the file
 * directly.
 */
package com.app.arteills.utils

import android.content.Context
import android.content.SharedPreferences

class Pref {
    companion object {
        /**
         * Shared by all companion calls and reassigned before each use, so no call depends on an
         * earlier one having run.
         */
        private lateinit var pref: SharedPreferences
        private var key: String?=null
        private var defaultValue: Any?=null
        fun getValue(context: Context,key: String, defaultValue: Any?): Any? {
            pref = PreferenceHelper.customPref(context,Constants.myPREFERENCES)
            return pref.get(key,defaultValue)
        }

        fun setValue(context: Context,key: String, value: Any?) {
            pref = PreferenceHelper.customPref(context,Constants.myPREFERENCES)
            pref.set(key,value)
        }


        fun removeValue(context: Context, key: String) {
            pref = PreferenceHelper.customPref(context,Constants.myPREFERENCES)
            val editor = pref.edit()
            editor.remove(key)
            // apply updates memory at once and writes to disk in the background.
            editor.apply()
        }

        fun clearAll(context: Context) {
            pref = PreferenceHelper.customPref(context,Constants.myPREFERENCES)
            val editor = pref.edit()
            editor.clear()
            editor.apply()
        }

    }

    object PreferenceHelper {

        /**
         * MODE_PRIVATE keeps the file readable only by this app.
         */
        fun customPref(context: Context,name: String): SharedPreferences =
            context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }
}
