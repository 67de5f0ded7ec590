package io.gallero.sdk.exceptions.docprocessing

import java.io.IOException

/** Thrown when a PDF can't be read. */
class PdfImportException(message: String) : IOException(message)
