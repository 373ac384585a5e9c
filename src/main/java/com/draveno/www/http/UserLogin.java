/*
 * Empty interface declaring no methods.
 */
package com.draveno.www.http;

public interface UserLogin {
}
