package com.zalvidor.emdk.mxframework;

import android.os.Binder;

import java.util.Map;

/**
 * What a CSP service returns from onBind: the framework hands it an XML request and takes back the
 * reply.
 */
public abstract class ServiceBinder extends Binder {
    public abstract String processRequest(String xmlInput);

    public abstract String processRequestWithMap(String xmlInput, Map extras);
}
