package fi.lanvivia.model

enum class FacsimileDeleteLimit {
    /**
     * toEnum looks these up by ordinal, so reordering or inserting entries changes which limit an
     * index maps to.
     */
    DELETE_1_DAY, DELETE_7_DAYS, DELETE_2_WEEKS, DELETE_1_MONTH, DELETE_DISABLED;

    companion object {

        /** Returns the limit at the given ordinal, or [DELETE_DISABLED] when it is out of range. */
        @JvmStatic
        fun toEnum(ordinal: Int): FacsimileDeleteLimit {
            return try {
                FacsimileDeleteLimit.values()[ordinal]
            } catch (ex: Exception) {
                DELETE_DISABLED
            }
        }
    }

}
