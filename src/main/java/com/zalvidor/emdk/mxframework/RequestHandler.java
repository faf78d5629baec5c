package com.zalvidor.emdk.mxframework;

/**
 * Base of a CSP's request handler; the CSP supplies processRequest and processRequestWithMap.
 */
public abstract class RequestHandler extends ServiceBinder {
}
