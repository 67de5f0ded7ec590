/*
 * Exception with the fixed message "Operation cancelled" and no cause.
 */
package io.gallero.sdk.exceptions

class OperationCancelledException : Exception("Operation cancelled")
