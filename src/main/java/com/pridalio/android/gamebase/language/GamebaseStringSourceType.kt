package com.pridalio.android.gamebase.language

/**
 * Where a text resource is loaded from: FILE is a raw resource of the app, NETWORK a URL.
 */
enum class GamebaseStringSourceType {
    FILE,
    NETWORK
}
