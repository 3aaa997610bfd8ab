/*
 * Wraps a single BlueKeyBean as this event's only, read-only payload.
 */
package app.model.event

import com.obtetec.smartlock.model.bean.BlueKeyBean

class BlueKeyEvent(val blueKey: BlueKeyBean)
