/*
 * Implements IMcScannerFactory without declaring any members of its own.
 */
package io.gallero.sdk.mc

class McScannerFactory : IMcScannerFactory
