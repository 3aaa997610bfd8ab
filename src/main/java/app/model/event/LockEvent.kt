/*
 * Wraps a single LockBean as this event's only, read-only payload.
 */
package app.model.event

import com.obtetec.smartlock.model.bean.LockBean

class LockEvent(val lockBean: LockBean)
