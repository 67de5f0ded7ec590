/*
 * Lists the top-level document data types as enum entries, each wrapping a GenericDocumentType
 * built from three copies of the entry's own name. The entries include the Metadata and MRZ child
 * types that the card wrappers look up, as well as card types whose strings equal those wrappers'
 * DOCUMENT_TYPE constants. ALL_TYPES repeats every entry in declaration order as a hand-written
 * list.
 */
package io.gallero.sdk.documentdata.entity

import io.gallero.sdk.genericdocument.GenericDocumentType

/**
 * Contains the list of top-level document data types.
 */
enum class RootDocumentType(val type: GenericDocumentType) {
    /**
     * "Metadata" is the type name the card wrappers pass to childByDocumentType for their optional
     * metadata child.
     */
    Metadata(GenericDocumentType("Metadata", "Metadata", "Metadata")),
    /**
     * "MRZ" is the child type that RoIdCardBack and RoIdCardTD3 require during construction.
     */
    MRZ(GenericDocumentType("MRZ", "MRZ", "MRZ")),
    ParsedDeAddress(GenericDocumentType("ParsedDeAddress", "ParsedDeAddress", "ParsedDeAddress")),
    DeIdCardFront(GenericDocumentType("DeIdCardFront", "DeIdCardFront", "DeIdCardFront")),
    DeIdCardBack(GenericDocumentType("DeIdCardBack", "DeIdCardBack", "DeIdCardBack")),
    DePassport(GenericDocumentType("DePassport", "DePassport", "DePassport")),
    /**
     * Entries too long for one line are split over several lines but follow the same rule: all
     * three strings equal the entry name.
     */
    EuropeanDriverLicenseFront(
        GenericDocumentType(
            "EuropeanDriverLicenseFront",
            "EuropeanDriverLicenseFront",
            "EuropeanDriverLicenseFront"
        )
    ),
    EuropeanDriverLicenseBack(
        GenericDocumentType(
            "EuropeanDriverLicenseBack",
            "EuropeanDriverLicenseBack",
            "EuropeanDriverLicenseBack"
        )
    ),
    DeResidencePermitFront(
        GenericDocumentType(
            "DeResidencePermitFront",
            "DeResidencePermitFront",
            "DeResidencePermitFront"
        )
    ),
    DeResidencePermitBack(
        GenericDocumentType(
            "DeResidencePermitBack",
            "DeResidencePermitBack",
            "DeResidencePermitBack"
        )
    ),
    EuropeanHealthInsuranceCard(
        GenericDocumentType(
            "EuropeanHealthInsuranceCard",
            "EuropeanHealthInsuranceCard",
            "EuropeanHealthInsuranceCard"
        )
    ),
    DeHealthInsuranceCardFront(
        GenericDocumentType(
            "DeHealthInsuranceCardFront",
            "DeHealthInsuranceCardFront",
            "DeHealthInsuranceCardFront"
        )
    ),
    /**
     * Every entry, whether on one line or split, passes its own name three times, so no type
     * string in this enum differs from the entry's name.
     */
    BrIdCardFront(GenericDocumentType("BrIdCardFront", "BrIdCardFront", "BrIdCardFront")),
    BrIdCardBack(GenericDocumentType("BrIdCardBack", "BrIdCardBack", "BrIdCardBack")),
    BrIdCardFrontPhotoOnly(
        GenericDocumentType(
            "BrIdCardFrontPhotoOnly",
            "BrIdCardFrontPhotoOnly",
            "BrIdCardFrontPhotoOnly"
        )
    ),
    CnEntryAndExitPermitBack(
        GenericDocumentType(
            "CnEntryAndExitPermitBack",
            "CnEntryAndExitPermitBack",
            "CnEntryAndExitPermitBack"
        )
    ),
    CnEntryAndExitPermitFront(
        GenericDocumentType(
            "CnEntryAndExitPermitFront",
            "CnEntryAndExitPermitFront",
            "CnEntryAndExitPermitFront"
        )
    ),
    CnPermanentResidentCardFront(
        GenericDocumentType(
            "CnPermanentResidentCardFront",
            "CnPermanentResidentCardFront",
            "CnPermanentResidentCardFront"
        )
    ),
    HkIdentityCardFront(
        GenericDocumentType(
            "HkIdentityCardFront", "HkIdentityCardFront", "HkIdentityCardFront"
        )
    ),
    TwEntryAndExitPermit(
        GenericDocumentType(
            "TwEntryAndExitPermit",
            "TwEntryAndExitPermit",
            "TwEntryAndExitPermit"
        )
    ),
    MoIdentityCardBack(
        GenericDocumentType(
            "MoIdentityCardBack",
            "MoIdentityCardBack",
            "MoIdentityCardBack"
        )
    ),
    MoIdentityCardFront(
        GenericDocumentType(
            "MoIdentityCardFront",
            "MoIdentityCardFront",
            "MoIdentityCardFront"
        )
    ),
    /**
     * These strings equal RoIdCardTD3.DOCUMENT_TYPE and DOCUMENT_NORMALIZED_TYPE, so the enum
     * entry and its wrapper name the same type.
     */
    RoIdCardTD3(GenericDocumentType("RoIdCardTD3", "RoIdCardTD3", "RoIdCardTD3")),
    ItIdCardFront(GenericDocumentType("ItIdCardFront", "ItIdCardFront", "ItIdCardFront")),
    ItIdCardBack(GenericDocumentType("ItIdCardBack", "ItIdCardBack", "ItIdCardBack")),
    PoIdCardFront(GenericDocumentType("PoIdCardFront", "PoIdCardFront", "PoIdCardFront")),
    /**
     * Likewise equals RoIdCardBack.DOCUMENT_TYPE, and the next entry equals
     * RoIdCardFront.DOCUMENT_TYPE.
     */
    RoIdCardBack(GenericDocumentType("RoIdCardBack", "RoIdCardBack", "RoIdCardBack")),
    RoIdCardFront(GenericDocumentType("RoIdCardFront", "RoIdCardFront", "RoIdCardFront")),
    PoIdCardBack(GenericDocumentType("PoIdCardBack", "PoIdCardBack", "PoIdCardBack")),
    TrIdCardBack(GenericDocumentType("TrIdCardBack", "TrIdCardBack", "TrIdCardBack")),
    /**
     * The semicolon ends the entry list so the companion object can follow.
     */
    TrIdCardFront(GenericDocumentType("TrIdCardFront", "TrIdCardFront", "TrIdCardFront"));

    companion object {
        /**
         * A fixed list of all 31 entries in declaration order, so it matches values().toList() in
         * content and order; a new entry is left out unless it is also added here by hand.
         */
        val ALL_TYPES = listOf(
            Metadata,
            MRZ,
            ParsedDeAddress,
            DeIdCardFront,
            DeIdCardBack,
            DePassport,
            EuropeanDriverLicenseFront,
            EuropeanDriverLicenseBack,
            DeResidencePermitFront,
            DeResidencePermitBack,
            EuropeanHealthInsuranceCard,
            DeHealthInsuranceCardFront,
            BrIdCardFront,
            BrIdCardBack,
            BrIdCardFrontPhotoOnly,
            CnEntryAndExitPermitBack,
            CnEntryAndExitPermitFront,
            CnPermanentResidentCardFront,
            HkIdentityCardFront,
            TwEntryAndExitPermit,
            MoIdentityCardBack,
            MoIdentityCardFront,
            RoIdCardTD3,
            ItIdCardFront,
            ItIdCardBack,
            PoIdCardFront,
            RoIdCardBack,
            RoIdCardFront,
            PoIdCardBack,
            TrIdCardBack,
            TrIdCardFront
        )
    }
}
