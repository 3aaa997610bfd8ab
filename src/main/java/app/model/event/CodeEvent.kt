/*
 * Carries one integer position as its only payload, with no behavior.
 */
package app.model.event

class CodeEvent(val position: Int) {
}
