// Stand-in for androidx.core (served only as an AAR), written for this project (not the vendor's code).
package androidx.core.view

import android.view.View
import android.view.ViewGroup

val ViewGroup.children: Sequence<View>
    get() = sequence {
        var index = 0
        while (index < childCount) yield(getChildAt(index++))
    }
