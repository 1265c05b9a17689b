/*
 * Adds index operators so prefs[key] = value writes and prefs[key, default] reads, choosing the
 * typed call from the runtime type of the value or the default.
 */
package com.app.arteills.utils

import android.content.SharedPreferences

/**
 * Opens one editor per write and commits with apply, which updates memory at once and saves in the
 * background.
 */
private inline fun SharedPreferences.edit(editResult: (SharedPreferences.Editor) -> Unit) {
    val e = edit()
    editResult(e)
    e.apply()
}

operator fun SharedPreferences.set(key: String, value: Any?) {
    when (value) {
        null, is String -> edit { it.putString(key, value as String?) }
        is Int -> edit { it.putInt(key, value) }
        is Float -> edit { it.putFloat(key, value) }
        is Long -> edit { it.putLong(key, value) }
        is Boolean -> edit { it.putBoolean(key, value) }
        else -> {
            throw UnsupportedOperationException("No implementation")
        }
    }
}

inline operator fun <reified T> SharedPreferences.get(key: String, defaultValue: T? = null): T {
    @Suppress("UNCHECKED_CAST")
    val value = when {
        defaultValue is String -> getString(key, defaultValue)
        defaultValue is Int -> getInt(key, defaultValue)
        defaultValue is Boolean -> getBoolean(key, defaultValue)
        defaultValue is Float -> getFloat(key, defaultValue)
        defaultValue is Long -> getLong(key, defaultValue)
        else -> {
            throw UnsupportedOperationException("No implementation")
        }
    } as? T
    return value as T
}
