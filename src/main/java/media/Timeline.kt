/*
 * Abstract Timeline with a nested Period class and a shared EMPTY instance.
 */
package media

abstract class Timeline {
    class Period

    companion object {
        @JvmField
        val EMPTY: Timeline = object : Timeline() {}
    }
}
