package analytics

import com.google.gson.Gson
import com.google.gson.JsonParseException

object JsonParser {
    private val gson = Gson()

    // Null when the text is not JSON of that shape.
    fun <T> fromJson(json: String?, type: Class<T>): T? = try {
        gson.fromJson(json, type)
    } catch (e: JsonParseException) {
        null
    }

    fun toJson(value: Any?): String = gson.toJson(value)
}
