/*
 * Bound service that applies an Intent characteristic given as XML and returns the resulting XML
 * text. processCharacteristic first processes each child EXTRA characteristic recursively and
 * splices its result back in. It then checks the Intent parms with setParams, executes the intent
 * through the handler, and finally answers query parms with queryParams. The shared state field
 * carries STATE_OK, STATE_CONTINUE or STATE_FAILED between these steps. CONTINUE means errors were
 * written into the XML but processing goes on, while FAILED returns the current XML at once.
 */
package com.zalvidor.emdk.mxframework.mxintentcsp;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import com.zalvidor.emdk.mxframework.ServiceBinder;
import com.zalvidor.emdk.xml.XmlDocument;
import com.zalvidor.emdk.xml.XmlHelper2;

public class MxIntentCSPService
extends Service {
    /**
     * Never assigned in this class; processCharacteristic calls it directly and fetches the EXTRA
     * child handler from it.
     */
    IntentCSP handler;
    private IntentParam intentParam;
    private String result = "";
    /**
     * Overwritten by each step and by recursive calls, so after a child is processed it reflects
     * that child's outcome.
     */
    int state = ParamHandler.STATE_OK;
    private final ServiceBinder binder = new IntentRequestHandler(this);

    final String processCharacteristic(String type, String xml) {
        this.result = xml;
        XmlDocument xmlDocument = new XmlDocument(xml);
        if (type.equalsIgnoreCase("Intent")) {
            String[] childTypes = XmlHelper2.getChildTypes(xmlDocument, "Intent");
            if (childTypes != null && !childTypes.equals("")) {
                String[] childXml = XmlHelper2.getChildXml(xmlDocument, "Intent");
                // Each child's XML is processed as its own characteristic; a CONTINUE result
                // replaces that child in the parent document, and a FAILED one replaces it and
                // returns.
                for (int i = 0; i < childTypes.length; ++i) {
                    this.result = this.processCharacteristic(childTypes[i], childXml[i]);
                    if (ParamHandler.STATE_CONTINUE == this.state) {
                        xmlDocument = XmlHelper2.replaceCharacteristic(xmlDocument, childTypes[i], new XmlDocument(this.result));
                    } else if (ParamHandler.STATE_FAILED == this.state) {
                        return XmlHelper2.replaceCharacteristic(xmlDocument, childTypes[i], new XmlDocument(this.result)).toString();
                    }
                }
            }
            this.result = this.setParams(xmlDocument, xmlDocument.toString(), this.handler, "Intent");
            if (this.state == ParamHandler.STATE_CONTINUE) {
                xmlDocument = new XmlDocument(this.result);
            } else if (this.state == ParamHandler.STATE_FAILED) {
                return this.result;
            }
            // The intent is executed only when no earlier step left the state at CONTINUE or
            // FAILED.
            if (this.state == ParamHandler.STATE_OK) {
                this.state = this.handler.executeIntent(xmlDocument);
                if (ParamHandler.STATE_CONTINUE == this.state) {
                    this.result = this.handler.getStatus();
                    xmlDocument = new XmlDocument(this.result);
                } else if (ParamHandler.STATE_FAILED == this.state) {
                    this.result = this.handler.getStatus();
                    return this.result;
                }
            }
            // Queries run last, on the document that already carries any set or execute errors.
            this.result = this.queryParams(xmlDocument, this.handler, "Intent");
            if (this.state == ParamHandler.STATE_FAILED) {
                this.result = this.handler.getStatus();
                return this.result;
            }
        } else {
            // Only EXTRA and EXTRA1 through EXTRA4 are accepted; any other child type fails the
            // request with a not-supported error.
            if (!(type.equalsIgnoreCase("EXTRA") || type.equalsIgnoreCase("EXTRA1") || type.equalsIgnoreCase("EXTRA2") || type.equalsIgnoreCase("EXTRA3") || type.equalsIgnoreCase("EXTRA4"))) {
                this.state = ParamHandler.STATE_FAILED;
                this.result = XmlHelper2.setParmError(XmlHelper2.setCharacteristicError(xmlDocument, type, XmlDocument.ERROR_NOT_SUPPORTED), "Intent", type, type, XmlDocument.ERROR_NOT_SUPPORTED);
                return this.result;
            }
            // Every extra characteristic uses the child returned for "EXTRA"; its extraName is set
            // to the current type so errors are written under that characteristic.
            this.intentParam = (IntentParam)this.handler.getChildCSP("EXTRA");
            this.intentParam.extraName = type;
            this.result = this.setParams(xmlDocument, xml, this.intentParam, type);
            if (this.state == ParamHandler.STATE_CONTINUE) {
                xmlDocument = new XmlDocument(this.result);
            } else if (this.state == ParamHandler.STATE_FAILED) {
                return this.result;
            }
            this.result = this.queryParams(xmlDocument, this.intentParam, type);
            if (this.state == ParamHandler.STATE_FAILED) {
                return this.result;
            }
        }
        return this.result;
    }

    final boolean isCallerAuthorized() {
        // Binder.getCallingUid reports the caller only while a binder call is being handled; the
        // package name for that uid must match the fixed name, ignoring case.
        int callingUid = Binder.getCallingUid();
        String callerName = this.getPackageManager().getNameForUid(callingUid);
        return callerName.equalsIgnoreCase("com.zalvidor.emdk.mxframework");
    }

    final boolean isLegacyVersion(XmlDocument xmlDocument) {
        String version = XmlHelper2.getVersion(xmlDocument, "Intent");
        // A missing version, or one such as "4.3" or "4.0", counts as legacy; "5.0" does not.
        return version == null || Float.valueOf(version) <= Float.valueOf("4.3");
    }

    public String queryParams(XmlDocument xmlDocument, ParamHandler paramHandler, String type) {
        String status = xmlDocument.toString();
        String[] parmNames = XmlHelper2.getQueryParmNames(xmlDocument, type);
        // One result slot per query name; a slot stays null if its query threw.
        String[] results = parmNames != null && parmNames.length > 0 ? new String[parmNames.length] : null;
        if (parmNames != null) {
            for (int i = 0; i < parmNames.length; ++i) {
                try {
                    // A FAILED query stops the loop and returns the handler's status. An exception
                    // becomes CONTINUE, with a general error written for that parm, and the loop
                    // goes on with the edited document.
                    int queryState = paramHandler.queryParam(parmNames[i].trim(), xmlDocument);
                    if (ParamHandler.STATE_FAILED == queryState) {
                        status = paramHandler.getStatus();
                        this.state = ParamHandler.STATE_FAILED;
                        return status;
                    }
                    results[i] = paramHandler.getStatus();
                }
                catch (PackageManager.NameNotFoundException nameNotFoundException) {
                    this.state = ParamHandler.STATE_CONTINUE;
                    xmlDocument = XmlHelper2.setCharacteristicError(xmlDocument, type, XmlDocument.ERROR_GENERAL);
                    status = XmlHelper2.setParmError(xmlDocument, type, parmNames[i], parmNames[i], nameNotFoundException.getMessage());
                    xmlDocument = new XmlDocument(status);
                }
                catch (Exception exception) {
                    this.state = ParamHandler.STATE_CONTINUE;
                    exception.printStackTrace();
                    xmlDocument = XmlHelper2.setCharacteristicError(xmlDocument, type, XmlDocument.ERROR_GENERAL);
                    status = XmlHelper2.setParmError(xmlDocument, type, parmNames[i], parmNames[i], exception.getMessage());
                    xmlDocument = new XmlDocument(status);
                }
            }
        }
        // Collected results are written into the document only when at least one query name
        // exists.
        if (results != null && results.length > 0) {
            status = XmlHelper2.setQueryResults(xmlDocument, parmNames, results);
        }
        return status;
    }

    public String setParams(XmlDocument xmlDocument, String xml, ParamHandler paramHandler, String type) {
        String[] parmNames = XmlHelper2.getParmNames(xmlDocument, type);
        if (parmNames != null) {
            for (int i = 0; i < parmNames.length; ++i) {
                try {
                    // Each parm value is trimmed before checking. A CONTINUE result swaps in the
                    // handler's edited XML so later parms and errors build on it, and FAILED
                    // returns that XML at once.
                    int checkState = paramHandler.checkParam(parmNames[i].trim(), XmlHelper2.getParmValue(xmlDocument, type, parmNames[i]).trim(), xmlDocument);
                    if (ParamHandler.STATE_CONTINUE == checkState) {
                        xml = paramHandler.getStatus();
                        this.state = ParamHandler.STATE_CONTINUE;
                        xmlDocument = new XmlDocument(xml);
                    } else if (ParamHandler.STATE_FAILED == checkState) {
                        xml = paramHandler.getStatus();
                        this.state = ParamHandler.STATE_FAILED;
                        return xml;
                    }
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                    this.state = ParamHandler.STATE_CONTINUE;
                    xmlDocument = XmlHelper2.setCharacteristicError(xmlDocument, type, XmlDocument.ERROR_GENERAL);
                    xml = XmlHelper2.setParmError(xmlDocument, type, parmNames[i], parmNames[i], exception.getMessage());
                }
            }
        }
        return xml;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Asks the system to restart the service after it is killed, without a promise that
        // onStartCommand runs again.
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

}
