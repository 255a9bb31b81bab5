/*
 * Stand-in for SpringAnimationType of com.zach.salman.springylib, which no registry here serves:
 * only the type that the app uses.
 */
package com.zach.salman.springylib;

public enum SpringAnimationType {
    TRANSLATEY
}
