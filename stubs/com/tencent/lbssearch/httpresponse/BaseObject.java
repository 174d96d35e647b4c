/*
 * Stand-in for Tencent LBS search (not served here): an answer's status.
 */
package com.tencent.lbssearch.httpresponse;

public class BaseObject {
    public int status;
    public String message;
}
