/*
 * Declares the empty classes CacheRecord and RecordFilter.
 */
package model

class CacheRecord

class RecordFilter
