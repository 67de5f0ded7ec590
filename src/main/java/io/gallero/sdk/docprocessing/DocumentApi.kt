package io.gallero.sdk.docprocessing

import io.gallero.common.Result

/**
 * Document API that allows you to create [Document]s and manage their lifetime.
 */
interface DocumentApi {

    /**
     * 새 [Document]를 생성합니다
     *
     * @param documentImageSizeLimit size limit for document images.
     * @return Result with the created [Document]
     */
    fun createDocument(documentImageSizeLimit: Int = Document.DEFAULT_DOCUMENT_IMAGE_SIZE_LIMIT): Result<Document>

    /**
     * [Document] ID로 저장된 문서를 로드합니다
     *
     * @param documentId [Document] ID
     * @return Result with the loaded [Document]
     */
    fun loadDocument(documentId: String): Result<Document>

    /**
     * [Document] ID를 기반으로 저장소에서 [Document]를 삭제합니다
     *
     * @param uuid [Document] ID
     * @return Result with Unit
     */
    fun deleteDocument(uuid: String): Result<Unit>

    /**
     * 저장된 모든 문서를 삭제합니다
     *
     * @return Result with Unit
     */
    fun deleteAllDocuments(): Result<Unit>

    /**
     * 저장소에 [document][Document]가 있는지 ID로 확인합니다
     *
     * @param documentId [Document] ID
     * @return Result with [Boolean]
     */
    fun isDocumentExist(documentId: String): Result<Boolean>

    /**
     * 저장소에 저장된 모든 [document][Document]의 ID를 반환합니다.
     *
     * @return [Result] wrapped [List]&lt;[String]&gt; of [documents][Document] IDs
     */
    fun storedDocumentIds(): Result<List<String>>
}
