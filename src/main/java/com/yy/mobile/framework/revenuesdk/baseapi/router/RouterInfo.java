package com.yy.mobile.framework.revenuesdk.baseapi.router;

/**
 * The service and function that serve one command, as reported in statistics.
 */
public class RouterInfo {
    public String serviceName;
    public String functionName;
}
