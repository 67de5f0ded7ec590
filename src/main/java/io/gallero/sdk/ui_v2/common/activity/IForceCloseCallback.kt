package io.gallero.sdk.ui_v2.common.activity

interface IForceCloseCallback {
    fun forceClose()
    /**
     * Screens override this to deliver a result when a force close asks to keep it.
     */
    fun submitCurrentResult() {
        // Do nothing by default
    }
}
