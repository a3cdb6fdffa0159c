/*
 * Plain holder for an API response's numeric code and its message text.
 */
package com.torrivel.plus.util;

public class ApiResult {
    public int code;
    public String message;
}
