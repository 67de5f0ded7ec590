package io.gallero.sdk.mc

/** Makes the medical certificate scanner, which the SDK's UI component provides. */
interface IMcScannerFactory
