/*
 * Pairs a success or failure status and an optional exception with a string container that is
 * never null. A null container becomes an empty one, and raw text is parsed as JSON into a new
 * container. A success built from text that fails to parse still reports SUCCESS, since parsing
 * only logs, and failure(null) gives an empty container.
 */
package com.pridalio.android.gamebase.language

class LocalizedStringsResult private constructor(
    container: LocalizedStringContainer?,
    val status: Status,
    val exception: Exception? = null
) {
    val container: LocalizedStringContainer = container ?: LocalizedStringContainer()
    val isSuccess: Boolean
        get() = status == Status.SUCCESS

    enum class Status {
        SUCCESS,
        FAIL
    }

    /**
     * This constructor is chosen over the primary one when the first argument is typed String?.
     * Null text leaves the container empty.
     */
    private constructor(localizedStringsRaw: String?, status: Status, exception: Exception? = null) : this(
        LocalizedStringContainer().apply {
            localizedStringsRaw?.let {
                loadRawJson(it)
            }
        },
        status,
        exception
    )

    companion object {
        fun success(localizedStringsRaw: String): LocalizedStringsResult =
            LocalizedStringsResult(localizedStringsRaw, Status.SUCCESS, null)

        fun failure(localizedStringsRaw: String?, exception: Exception? = null): LocalizedStringsResult =
            LocalizedStringsResult(localizedStringsRaw, Status.FAIL, exception)

        fun successFromContainer(gamebaseLocalizedStringContainer: LocalizedStringContainer): LocalizedStringsResult =
            LocalizedStringsResult(gamebaseLocalizedStringContainer, Status.SUCCESS, null)

        fun failureFromContainer(
            container: LocalizedStringContainer?,
            exception: Exception? = null
        ): LocalizedStringsResult = LocalizedStringsResult(container, Status.FAIL, exception)
    }
}
