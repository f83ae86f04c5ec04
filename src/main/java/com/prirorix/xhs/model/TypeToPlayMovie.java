package com.prirorix.xhs.model;

/**
 * 1 - mp4 file is inside view source
 * 2 - mp4 file is inside list loaded by JS
 * 3 - it is played with JW Player
 */
public enum TypeToPlayMovie {
    /**
     * Declaration order follows the numbered list above, but ordinal() starts at 0, not 1.
     */
    mp4FileInsideViewSource, mp4FileAfterJSLoaded, playWithJWPlayer
}
