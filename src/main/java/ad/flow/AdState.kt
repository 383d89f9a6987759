/*
 * Lifecycle states an ad moves through, from IDLE to CLOSED.
 */
package ad.flow

enum class AdState { IDLE, LOADING, LOADED, NOT_LOADED, READY, CLOSED }
