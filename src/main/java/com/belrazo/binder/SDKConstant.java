/*
 * Keeps global settings as public static fields: base URLs and secure WebSocket endpoints on port
 * 443 for a sandbox, a default and two alternate deployments, plus a mail domain, a keyword,
 * certificate name values and two flags that both start false. None of the fields is final, so any
 * code can reassign them at runtime.
 */
package com.belrazo.binder;

public class SDKConstant {
    public static String SANDBOX_BOARD_DOMAIN_URL = "https://sandbox.vendor.example";
    public static String SANDBOX_BOARD_DOMAIN_WSS = "wss://sandbox.vendor.example:443";
    public static String BOARD_DOMAIN_URL = "https://www.vendor.example";
    public static String BOARD_DOMAIN_WSS = "wss://wss.vendor.example:443";
    /**
     * The MX pair repeats the default pair's URL and WebSocket values exactly.
     */
    public static String MX_BOARD_DOMAIN_URL = "https://www.vendor.example";
    public static String MX_BOARD_DOMAIN_WSS = "wss://wss.vendor.example:443";
    public static String GH_BOARD_DOMAIN_URL = "https://www.teamhub.example";
    public static String GH_BOARD_DOMAIN_WSS = "wss://wss.teamhub.example:443";
    public static String BELRAZO_BINDER_EMAIL_DOMAIN = "vendor-mail.example";
    public static String GROUP_BOARD_UNREAD_SUFFIX = "Board_";
    public static String KEYWORD_BELRAZO = "vendor";
    public static boolean CROSSDC_ENABLED = false;
    public static String RSC_SERVER_CN = "";
    public static String RSC_SERVER_US = "";
    public static String CERT_COMMON_NAME = "vendor.example";
    public static String CERT_ORGANIZATION = "Example Vendor, Inc.";
    public static boolean IS_IGNORE_BAD_CERT = false;
}
