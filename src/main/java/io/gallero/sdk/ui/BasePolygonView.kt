package io.gallero.sdk.ui

/** A view drawn over the camera preview that shows what was found in its frames. */
interface BasePolygonView
