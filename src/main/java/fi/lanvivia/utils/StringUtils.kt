package fi.lanvivia.utils

object StringUtils {

    /** "samsung" gives "Samsung"; an empty string stays empty. */
    @JvmStatic
    fun capitalizeFirst(value: String): String =
        if (value.isEmpty()) value else value.substring(0, 1).uppercase() + value.substring(1)
}
