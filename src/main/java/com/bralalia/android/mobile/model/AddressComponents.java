/*
 * Holds one name string and an array of type strings; getTypes returns the stored array itself,
 * not a copy.
 */
package com.bralalia.android.mobile.model;

public class AddressComponents {

    private String long_name;
    private String[] types;

    public String getLong_name() {
        return long_name;
    }

    public void setLong_name(String long_name) {
        this.long_name = long_name;
    }

    public String[] getTypes() {
        return types;
    }

    public void setTypes(String[] types) {
        this.types = types;
    }
}
