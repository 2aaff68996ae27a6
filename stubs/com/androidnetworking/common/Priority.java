// Stand-in for Fast Android Networking's Priority (a working replacement on OkHttp).
package com.androidnetworking.common;

/**
 * Only MEDIUM and HIGH exist here; the library also has LOW and IMMEDIATE.
 */
public enum Priority {
    MEDIUM,
    HIGH
}
