/*
 * Collects one intent extra from separate EXTRA name, type and value parms, checks the value
 * against the chosen type and puts it into the Intent given at construction. checkParam maps each
 * parm name to its position in paramNames and routes the value to setExtraPart as a key, type or
 * value. Failures are written into the XML document, and the resulting string is kept in status.
 * The key, type and value fields persist across calls, so the three parms may arrive in any order.
 * The extra is put once all three are present and the value is accepted, after which putExtraInto
 * clears them for the next extra.
 */
package com.zalvidor.emdk.mxframework.mxintentcsp;

import android.content.Intent;

import com.zalvidor.emdk.xml.XmlDocument;
import com.zalvidor.emdk.xml.XmlHelper2;

public class IntentParam
extends ParamHandler {
    /**
     * Flags marking which of the three parts has been received since the last extra was put.
     */
    boolean hasKey;
    boolean hasType;
    boolean hasValue;
    Intent intent;
    String extraKey;
    /**
     * Order matters: checkParam treats positions 0-4 as names, 5-9 as types and 10-14 as values.
     */
    private String[] paramNames = new String[]{"EXTRANAME", "EXTRA1NAME", "EXTRA2NAME", "EXTRA3NAME", "EXTRA4NAME", "EXTRATYPE", "EXTRA1TYPE", "EXTRA2TYPE", "EXTRA3TYPE", "EXTRA4TYPE", "EXTRAVALUE", "EXTRA1VALUE", "EXTRA2VALUE", "EXTRA3VALUE", "EXTRA4VALUE"};
    /**
     * The only query name is the empty string, so queryParam treats every non-empty name as
     * unsupported.
     */
    private String[] queryNames = new String[]{""};
    String rawValue;
    private int state;
    String typeName;
    String valueName;
    String valueType;

    public IntentParam(Intent intent) {
        this.valueName = new String();
        this.valueType = new String();
        this.extraKey = new String();
        this.hasKey = false;
        this.rawValue = new String();
        this.hasValue = false;
        this.typeName = new String();
        this.hasType = false;
        this.state = STATE_OK;
        this.addTypes(this.paramNames);
        this.addNames(this.queryNames);
        this.intent = intent;
    }

    // Stores one part of the extra; once key, type and value are all known the extra is put into the intent.
    private boolean setExtraPart(String key, String type, String value) {
        boolean valid = true;
        if (key != null) {
            this.extraKey = key;
            this.hasKey = true;
        } else if (type != null) {
            this.typeName = type;
            this.hasType = true;
        } else {
            this.rawValue = value;
            this.hasValue = true;
        }
        try {
            if (this.hasType && this.hasValue) {
                // Validation runs only once both type and value are known, using the position from
                // getTypeIndex. Types 2 and 8 (charsequence and string) accept any text through
                // the default branch. A value such as "12a" for int throws NumberFormatException,
                // and "2" for boolean sets valid to false; both make the part rejected.
                switch (this.getTypeIndex()) {
                    default:
                        break;
                    case -1: {
                        // An unknown type name has no extra to put.
                        valid = false;
                        break;
                    }
                    case 0: {
                        Integer.parseInt(this.rawValue);
                        break;
                    }
                    case 1: {
                        // A char value must have at least one character, since putExtraInto takes
                        // its first one.
                        if (this.rawValue.length() != 0) break;
                        valid = false;
                        break;
                    }
                    case 3: {
                        Float.parseFloat(this.rawValue);
                        break;
                    }
                    case 4: {
                        Long.parseLong(this.rawValue);
                        break;
                    }
                    case 5: {
                        // Booleans accept only "1" or "0"; putExtraInto maps "0" to false and "1"
                        // to true.
                        if (this.rawValue.equalsIgnoreCase("1") || this.rawValue.equalsIgnoreCase("0")) break;
                        valid = false;
                        break;
                    }
                    case 6: {
                        Short.parseShort(this.rawValue);
                        break;
                    }
                    case 7: {
                        Double.parseDouble(this.rawValue);
                        break;
                    }
                    case 9: {
                        Byte.parseByte(this.rawValue);
                    }
                }
            }
        }
        catch (NumberFormatException numberFormatException) {
            valid = false;
        }
        // Nothing is put while a part is missing, and an invalid value leaves the stored parts as
        // they are.
        if (this.isComplete() && valid) {
            this.putExtraInto(this.intent);
        }
        return valid;
    }

    private int getTypeIndex() {
        // Returns the position of typeName in this list, ignoring case, or -1 if absent; the
        // switches in setExtraPart and putExtraInto key on these positions, so "Long" gives 4.
        String[] typeNames = new String[]{"int", "char", "charsequence", "float", "long", "boolean", "short", "double", "string", "byte"};
        int index = -1;
        int i = 0;
        while (i < typeNames.length) {
            if (this.typeName.equalsIgnoreCase(typeNames[i])) {
                index = i;
            }
            ++i;
        }
        return index;
    }

    @Override
    public int queryParam(String name, XmlDocument xmlDocument) {
        this.state = STATE_OK;
        // A name outside names is reported as not supported; an accepted name still fails with a
        // wrong-value error, so every query returns STATE_FAILED.
        if (!this.names.contains(name.toUpperCase())) {
            xmlDocument = XmlHelper2.setCharacteristicError(xmlDocument, "EXTRA", XmlDocument.ERROR_NOT_SUPPORTED);
            this.status = XmlHelper2.setParmError(xmlDocument, "EXTRA", name, name, "Param query is not supported");
            return STATE_FAILED;
        }
        xmlDocument = XmlHelper2.setCharacteristicError(xmlDocument, "EXTRA", XmlDocument.ERROR_BAD_PARAM);
        this.status = XmlHelper2.setParmError(xmlDocument, "EXTRA", name, name, "Wrong value of param - query");
        this.state = STATE_FAILED;
        return this.state;
    }

    @Override
    public int checkParam(String name, String value, XmlDocument xmlDocument) {
        boolean valid = false;
        this.state = STATE_OK;
        this.status = "ERR_SUCCESS";
        // Parm names are matched case-insensitively against paramNames.
        if (!this.types.contains(name.toUpperCase())) {
            xmlDocument = XmlHelper2.setCharacteristicError(xmlDocument, this.extraName, XmlDocument.ERROR_NOT_SUPPORTED);
            this.status = XmlHelper2.setParmError(xmlDocument, this.extraName, name, value, "Param type is not supported");
            return STATE_FAILED;
        }
        if (value == null || value.isEmpty()) {
            xmlDocument = XmlHelper2.setCharacteristicError(xmlDocument, this.extraName, XmlDocument.ERROR_BAD_PARAM);
            this.status = XmlHelper2.setParmError(xmlDocument, this.extraName, name, value, "Param value is null");
            return STATE_FAILED;
        }
        // Example: "EXTRA2TYPE" is at position 7, so its value is stored as the type name.
        switch (this.types.indexOf(name.toUpperCase())) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4: {
                valid = this.setExtraPart(value, null, null);
                break;
            }
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: {
                valid = this.setExtraPart(null, value, null);
                break;
            }
            case 10:
            case 11:
            case 12:
            case 13:
            case 14: {
                valid = this.setExtraPart(null, null, value);
                break;
            }
            case 15: {
                break;
            }
            default: {
                xmlDocument = XmlHelper2.setCharacteristicError(xmlDocument, this.extraName, XmlDocument.ERROR_GENERAL);
                this.status = XmlHelper2.setParmError(xmlDocument, this.extraName, name, value, XmlDocument.ERROR_GENERAL);
                this.state = STATE_FAILED;
                break;
            }
        }
        // A rejected part is returned as STATE_CONTINUE rather than STATE_FAILED, with the edited
        // XML left in status.
        if (!valid) {
            xmlDocument = XmlHelper2.setCharacteristicError(xmlDocument, this.extraName, XmlDocument.ERROR_BAD_VALUE);
            this.status = XmlHelper2.setParmError(xmlDocument, this.extraName, name, value, "Wrong extra value");
            this.state = STATE_CONTINUE;
        }
        return this.state;
    }

    public void putExtraInto(Intent intent) {
        switch (this.getTypeIndex()) {
            default: {
                break;
            }
            case 0: {
                intent.putExtra(this.extraKey, Integer.parseInt(this.rawValue));
                break;
            }
            case 1: {
                // Copies the characters out and puts only the first, so "xyz" becomes the char
                // 'x'.
                char[] chars = new char[this.rawValue.length()];
                this.rawValue.getChars(0, this.rawValue.length(), chars, 0);
                intent.putExtra(this.extraKey, chars[0]);
                break;
            }
            case 2: {
                // The cast selects the CharSequence overload of putExtra, while type 8 below uses
                // the String one.
                intent.putExtra(this.extraKey, (CharSequence)this.rawValue);
                break;
            }
            case 3: {
                intent.putExtra(this.extraKey, Float.parseFloat(this.rawValue));
                break;
            }
            case 4: {
                intent.putExtra(this.extraKey, Long.parseLong(this.rawValue));
                break;
            }
            case 5: {
                if (this.rawValue.equalsIgnoreCase("0")) {
                    intent.putExtra(this.extraKey, false);
                    break;
                }
                intent.putExtra(this.extraKey, true);
                break;
            }
            case 9: {
                intent.putExtra(this.extraKey, Byte.parseByte(this.rawValue));
                break;
            }
            case 6: {
                intent.putExtra(this.extraKey, Short.parseShort(this.rawValue));
                break;
            }
            case 7: {
                intent.putExtra(this.extraKey, Double.parseDouble(this.rawValue));
                break;
            }
            case 8: {
                intent.putExtra(this.extraKey, this.rawValue);
                break;
            }
        }
        // Clears all three parts so the next extra starts empty.
        this.hasKey = false;
        this.hasType = false;
        this.hasValue = false;
        this.extraKey = "";
        this.typeName = "";
        this.rawValue = "";
    }

    public boolean isComplete() {
        return this.hasKey && this.hasType && this.hasValue;
    }
}
