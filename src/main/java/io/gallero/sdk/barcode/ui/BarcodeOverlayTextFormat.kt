package io.gallero.sdk.barcode.ui

/** What the overlay writes beside a barcode: nothing, its text, or its text and format. */
enum class BarcodeOverlayTextFormat { NONE, CODE, CODE_AND_TYPE }
