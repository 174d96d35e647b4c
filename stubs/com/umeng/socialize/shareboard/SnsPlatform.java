/*
 * Stand-in for Umeng share (not served here): a button on the share board.
 */
package com.umeng.socialize.shareboard;

public class SnsPlatform {
    public String mKeyword;

    public SnsPlatform(String keyword) {
        this.mKeyword = keyword;
    }
}
