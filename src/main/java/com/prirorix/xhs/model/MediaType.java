/*
 * Two constants, Photo and Movie, with Enum's default behaviour.
 */
package com.prirorix.xhs.model;

public enum MediaType {
    Photo, Movie;
}
