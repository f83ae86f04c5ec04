/*
 * Lists three video kinds: File, Web and WebFile.
 */
package com.prirorix.xhs;

enum VideoType {
    File,
    Web,
    WebFile,


}
