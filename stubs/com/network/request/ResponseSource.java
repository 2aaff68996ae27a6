// Stand-in for the networking library's response type (Fast Android Networking replacement).
package com.network.request;

public enum ResponseSource {
    STRING,
    FILE,
    OK_HTTP_RESPONSE
}
