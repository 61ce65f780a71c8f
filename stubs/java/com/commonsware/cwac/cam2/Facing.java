/* Stand-in for CWAC cam2's Facing (not served; a camera is a device). */
package com.commonsware.cwac.cam2;

public enum Facing {
    FRONT
}
