// Stand-in for Fast Android Networking's ResponseType (a working replacement on OkHttp).
package com.androidnetworking.common;

public enum ResponseType {
    STRING,
    FILE,
    OK_HTTP_RESPONSE
}
