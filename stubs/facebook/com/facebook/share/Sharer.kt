// Stand-in for the Facebook SDK (share), written for this project (not the vendor's code).
package com.facebook.share

interface Sharer {
    class Result(val postId: String?)
}
