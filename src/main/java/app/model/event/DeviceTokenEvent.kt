/*
 * Carries a device token string as its only payload, nothing else.
 */
package app.model.event

class DeviceTokenEvent(val deviceToken: String) {
}
