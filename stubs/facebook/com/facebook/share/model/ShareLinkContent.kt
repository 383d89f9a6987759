// Stand-in for the Facebook SDK (share), written for this project (not the vendor's code).
package com.facebook.share.model

import android.net.Uri

class ShareLinkContent private constructor(val contentUrl: Uri?, val quote: String?) {
    class Builder {
        private var contentUrl: Uri? = null
        private var quote: String? = null

        fun setContentUrl(contentUrl: Uri?) = apply { this.contentUrl = contentUrl }

        fun setQuote(quote: String?) = apply { this.quote = quote }

        fun build() = ShareLinkContent(contentUrl, quote)
    }
}
