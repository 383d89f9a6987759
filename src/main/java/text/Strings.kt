package text

/**
 * Hidden string constants. The text stays hidden: decode hands back its data unchanged.
 */
object Strings {
    @JvmStatic
    fun decode(data: String, key: String): String = data
}
