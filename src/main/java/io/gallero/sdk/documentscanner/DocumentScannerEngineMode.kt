/*
 * Engines a document scanner can run; ML is the only one.
 */
package io.gallero.sdk.documentscanner

enum class DocumentScannerEngineMode {
    ML
}
