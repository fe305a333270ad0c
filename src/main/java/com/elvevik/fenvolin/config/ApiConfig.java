package com.elvevik.fenvolin.config;

public class ApiConfig {
    public static String baseUrl = "http://test.example:9001/proxy/router.do?rmethod=";
}
