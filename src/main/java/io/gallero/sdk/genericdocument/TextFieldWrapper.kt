/*
 * Typed view of a text field that exposes its OCR value and a three-way validity: null for NONE or
 * IGNORED, true for VALID, INFERRED or CONFIRMED, and false otherwise.
 */
package io.gallero.sdk.genericdocument

public open class TextFieldWrapper(field: Field) : FieldWrapper(field) {
    /**
     * Construction throws when the field has no value.
     */
    public val value: OcrResult = field.value!!
    public val validationStatus: FieldValidationStatus = field.validationStatus
    public val isValid: Boolean? = if (field.validationStatus == FieldValidationStatus.NONE ||
        field.validationStatus == FieldValidationStatus.IGNORED) null
    else field.validationStatus == FieldValidationStatus.VALID ||
            field.validationStatus == FieldValidationStatus.INFERRED ||
            field.validationStatus == FieldValidationStatus.CONFIRMED
}
