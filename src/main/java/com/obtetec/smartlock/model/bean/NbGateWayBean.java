/*
 * Declares no fields and no behavior, so any instance carries no data.
 */
package com.obtetec.smartlock.model.bean;

/**
 * The NB-IoT gateway that locks report to.
 */
public class NbGateWayBean {
    public NbGateWayBean() {
    }
}
