package analytics

import text.Strings
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * Utility class for generating standardized timestamps.
 */
object TimestampUtils {
    val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern(
        Strings.decode("", "")
    )

    /**
     * Returns the current local date and time formatted.
     */
    fun currentTimestamp(): String = LocalDateTime.now().format(formatter)
}
