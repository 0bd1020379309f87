package com.pridalio.android.gamebase.language

/**
 * Picks the loader for a string source.
 */
object StringSourceInfoHelper {
    @JvmStatic
    fun createStringLoader(sourceInfo: Pair<GamebaseStringSourceType, String>): AbstractStringLoader {
        return when (sourceInfo.first) {
            GamebaseStringSourceType.FILE -> ResourceStringLoader()
            GamebaseStringSourceType.NETWORK -> NetworkStringLoader()
        }
    }

    /**
     * The same source with its target trimmed of surrounding blanks.
     */
    @JvmStatic
    fun normalize(sourceInfo: Pair<GamebaseStringSourceType, String>): Pair<GamebaseStringSourceType, String> {
        return Pair(sourceInfo.first, sourceInfo.second.trim())
    }
}
