/*
 * Kinds of ad creative, each carrying an integer code in value.
 */
package com.elvovia.ad;

public enum CreativeType {
    IMAGE(1),
    MOVIE(2);

    public final int value;

    CreativeType(int value) {
        this.value = value;
    }
}
