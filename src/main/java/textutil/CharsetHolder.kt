package textutil

import java.nio.charset.Charset

object CharsetHolder {
    @JvmField
    val charset: Charset = Charsets.UTF_8
}
