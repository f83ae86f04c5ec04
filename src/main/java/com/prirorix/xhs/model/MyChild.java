/*
 * toString returns each constant's declared name, the same as Enum's default.
 */
package com.prirorix.xhs.model;

public enum MyChild {
    Sohoa, Tohoa;
    @Override
    public String toString() {
        if (this == Sohoa) return "Sohoa";
        else
            return "Tohoa";
    }
}
