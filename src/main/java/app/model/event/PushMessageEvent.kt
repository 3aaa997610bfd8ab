/*
 * Carries a read-only map of string keys to string values.
 */
package app.model.event

class PushMessageEvent(val uMessageExtra: Map<String, String>) {
}
