/*
 * Holds a single fixed URL for an external login with the Weixin provider.
 */
package com.draveno.www.http;

public class Constants {

    public static final String BASE = "https://sts.login.example:44310/Account/ExternalLogin?provider=Weixin";

}
