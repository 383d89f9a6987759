/*
 * Declares the empty class CacheEntry, which has no members.
 */
package app.store

class CacheEntry
