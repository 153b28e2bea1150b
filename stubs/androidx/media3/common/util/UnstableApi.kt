// Replaces androidx.media3's UnstableApi: the marker of media3 calls whose form may change.
package androidx.media3.common.util

/**
 * Carries no opt-in requirement, unlike media3's marker, so unmarked uses still compile.
 */
annotation class UnstableApi
