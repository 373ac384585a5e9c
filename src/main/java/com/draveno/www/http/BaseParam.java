/*
 * Empty class with no fields or methods.
 */
package com.draveno.www.http;

public class BaseParam {
}
