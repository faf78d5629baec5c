/*
 * Base for parm handlers. Subclasses register accepted parm names in types and query names in
 * names. They override checkParam and queryParam to return one of the three state codes, and leave
 * error XML in status for the caller to read through getStatus.
 */
package com.zalvidor.emdk.mxframework.mxintentcsp;

import android.content.pm.PackageManager;

import com.zalvidor.emdk.xml.XmlDocument;

import java.util.ArrayList;

public class ParamHandler {
    public static int STATE_CONTINUE;
    public static int STATE_FAILED;
    public static int STATE_OK;
    public String extraName;
    public ArrayList<String> names;
    public String status;
    public ArrayList<String> types;

    static {
        // STATE_OK 0 means go on, STATE_FAILED -1 means stop and return status, and STATE_CONTINUE
        // 1 means errors were recorded but processing goes on.
        STATE_OK = 0;
        STATE_FAILED = -1;
        STATE_CONTINUE = 1;
    }

    public ParamHandler() {
        this.types = new ArrayList<String>();
        this.names = new ArrayList<String>();
        this.status = "ERR_SUCCESS";
    }

    public int queryParam(String name, XmlDocument xmlDocument) throws PackageManager.NameNotFoundException {
        return STATE_OK;
    }

    public int checkParam(String name, String value, XmlDocument xmlDocument) {
        return STATE_OK;
    }

    public ParamHandler getChildCSP(String type) {
        return null;
    }

    public String getStatus() {
        return this.status;
    }

    public void addTypes(String[] values) {
        int i = 0;
        while (i < values.length) {
            this.types.add(values[i]);
            ++i;
        }
    }

    public void addNames(String[] values) {
        int i = 0;
        while (i < values.length) {
            this.names.add(values[i]);
            ++i;
        }
    }
}
