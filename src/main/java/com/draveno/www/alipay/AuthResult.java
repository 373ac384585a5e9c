/*
 * Reads an Alipay authorization map: it keeps resultStatus, splits result on "&" into key=value
 * fields and keeps result_code and auth_code. A null map or an empty result leaves the fields
 * null.
 */
package com.draveno.www.alipay;

import android.text.TextUtils;

import java.util.Map;

/** Reads the map that AuthTask.authV2 returns: its status, and the fields of its result string. */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String field : result.split("&")) {
            // Keeps everything after the first '='; a field without '=' has index -1 and stays
            // whole. For example auth_code="A1" yields "A1" with its quotes.
            String value = field.substring(field.indexOf('=') + 1);
            // A lone quote both starts and ends with a quote; the length check stops substring(1,
            // 0) from throwing.
            if (removeBrackets && value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                value = value.substring(1, value.length() - 1);
            }
            if (field.startsWith("result_code=")) {
                resultCode = value;
            } else if (field.startsWith("auth_code=")) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
