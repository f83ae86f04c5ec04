/*
 * BaseSiteCategory subtype that adds no fields or methods of its own.
 */
package com.prirorix.xhs.model;

public class SiteMovieCategory extends BaseSiteCategory {
}
