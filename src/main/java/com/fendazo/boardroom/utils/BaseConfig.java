/*
 * Holds mutable static base URLs for the publishing server and an external face SDK's license and
 * host endpoints.
 */
package com.fendazo.boardroom.utils;

public class BaseConfig {
    public static String strPublishUrl = "https://publish.example";
    /**
     * Built once at class initialisation, so a later change to strPublishUrl does not update this
     * value.
     */
    public static String strQrCodeBaseUrl = BaseConfig.strPublishUrl + "/m/reg?deviceId=";
    public static String strLoginQrCodeUrl = (BaseConfig.strPublishUrl + "//m/qrLogin");
    public static String CN_LICENSE_URL = "https://api-cn.faceplusplus.com/sdk/v3/auth";
    public static String CN_FaceHost = "https://api-cn.faceplusplus.com";
}
