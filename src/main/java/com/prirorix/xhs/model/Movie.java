/*
 * Movie with no members of its own; Helper fills it through inherited setters.
 */
package com.prirorix.xhs.model;

public class Movie extends BaseMedia {
}
