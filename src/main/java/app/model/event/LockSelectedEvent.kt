/*
 * Wraps the LockBean in `lock` as this event's only payload.
 */
package app.model.event

import com.obtetec.smartlock.model.bean.LockBean

class LockSelectedEvent(val lock: LockBean)
