package com.elvevik.fenvolin.config;

public class ApiConfig {
    public static String baseUrl = System.getProperty("friends.api", "http://test.example:9001/proxy/router.do?rmethod=");
}
