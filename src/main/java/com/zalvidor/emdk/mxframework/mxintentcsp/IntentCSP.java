/*
 * Builds and sends one Android intent from a series of parameter calls. checkParam validates each
 * named parameter and stores it either in fields (launch type, package, class name) or directly in
 * the shared Intent. getChildCSP hands that same Intent to a child handler for extras.
 * executeIntent then applies the class name, sends the intent as a broadcast, activity start or
 * service start, and resets the fields so the next sequence starts empty. Errors come back as an
 * integer result and as an XML string left in the inherited status field.
 */
package com.zalvidor.emdk.mxframework.mxintentcsp;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.zalvidor.emdk.xml.XmlDocument;
import com.zalvidor.emdk.xml.XmlHelper2;

import java.io.File;

/**
 * Collects intent settings through checkParam and extras, then fires one intent per executeIntent
 * call, after which all settings are cleared.
 */
public class IntentCSP extends ParamHandler {

	/**
	 * Used to send the intent and to read this app's version; IntentRequestHandler passes the
	 * service itself.
	 */
	private Context context;
	
	String packageName = null;
	String className = null;
	Intent intent = new Intent();
	String actionName = null;
	// 1 = broadcast, 2 = start activity, 3 = start service
	private int launchType;
	
	public static int STATUS_OK = 0;
	public static int STATUS_ERROR = -1;
	public static int STATUS_FAILED = 1;
	private int result = STATUS_OK;
	
	
	/**
	 * Order matters: checkParam switches on the index in this array, so ACTION is case 0 and VERSION
	 * is case 7.
	 */
	private String[] paramNames = { "ACTION", "PACKAGE", "CLASS", 
	                                "ACTIONNAME", "TYPE", "URI", "FILE", "VERSION"};
	
	private String[] queryNames = { "VERSION" };
	
	/**
	 * The positions in these lists become the switch cases in checkParam and queryParam.
	 */
	public IntentCSP(Context context) {
		super();
		addTypes(paramNames);
		addNames(queryNames);
		this.context = context;
	}
	
	
	/**
	 * A class name starting with "." is taken relative to the package name.
	 */
	private void applyClassName(Intent intent) {
		if (className != null && !className.isEmpty()) {
			// Example: package "com.example.app" and class ".Main" give "com.example.app.Main".
			// The rewritten name stays in the field until executeIntent clears it.
			if (className.startsWith(".")) {
				className = packageName + className;
			}
			intent.setClassName(packageName, className);
		}
	}

	/**
	 * @param document XML Doc Object.
	 * @return 
	 *  Success : 0
	 *  Failed : 1
	 */
	public int executeIntent(XmlDocument document) {
		// Builds the intent from whatever checkParam stored; if launchType is not 1, 2 or 3, nothing
		// is sent and STATUS_OK is returned.
		result = STATUS_OK;
		applyClassName(intent);
		try {
			switch (launchType) {
			case 1:
				context.sendBroadcast(intent);
				break;
			case 2:
				// The context may not be an Activity, and Android requires this flag to start an
				// activity from a non-Activity context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				break;
			case 3:
				// startService returns null when no matching service is found, so that case is
				// reported as a failure instead of being thrown.
				ComponentName cn = context.startService(intent);

				if (cn == null) {
					XmlDocument response = XmlHelper2.setCharacteristicError(document,
							"Intent", XmlDocument.ERR_FAILED);
					status = XmlHelper2.setParmError(response, "Intent",
							"Action", "StartService", "Service not found");
					result = STATUS_FAILED;
				}
				break;
			}
		} catch (ActivityNotFoundException ex) {
			XmlDocument response = XmlHelper2.setCharacteristicError(document,
					"Intent", XmlDocument.ERR_FAILED);
			status = XmlHelper2.setParmError(response, "Intent",
					"Action", "StartActivity", "Unable to find Activity");
			result = STATUS_FAILED;
		} catch (Exception ex) {
			ex.printStackTrace();
			XmlDocument response = XmlHelper2.setCharacteristicError(document,
					"Intent", XmlDocument.ERR_FAILED);
			// Other failures yield only the characteristic error, serialized as the status string,
			// with no parm entry.
			status = XmlHelper2.toXmlString(response);
			result = STATUS_FAILED;
		}
		//reset Intent object
		launchType = -1;
		packageName = null;
		className = null;
		intent = new Intent();
		actionName = null;
		return result;
	}
	/*
	 * (non-Javadoc)
	 * @see com.zalvidor.emdk.mxframework.mxintentcsp.ParamHandler#queryParam(java.lang.String, com.zalvidor.emdk.xml.XmlDocument)
	 */
	@Override
	public int queryParam(String param, XmlDocument document) throws PackageManager.NameNotFoundException {
		result = STATUS_OK;
		if (!names.contains(param.toUpperCase())) {
			XmlDocument response = XmlHelper2.setCharacteristicError(document,
					"Intent", XmlDocument.ERR_NOT_SUPPORTED);
			status = XmlHelper2.setParmError(response, "Intent",
					param, param, "Param query is not supported");
			result = STATUS_ERROR;
		} else {
			switch (names.indexOf(param.toUpperCase())) {
			case 0:
				// Reports this app's own versionName as the status string; a missing package
				// reaches the caller as NameNotFoundException.
				status = context.getPackageManager().getPackageInfo(context.
						getPackageName(), 0).versionName;
				result = STATUS_OK;
				break;

			default:
				XmlDocument response = XmlHelper2.setCharacteristicError(document,
						"Intent", XmlDocument.ERR_INVALID_VALUE);
				status = XmlHelper2.setParmError(response, "Intent",
						param, param, "Wrong value of param - query");
				result = STATUS_ERROR;
				break;
			}
		}
		return result;
	}

	/**
	 * @param document XML Data Object.
	 * @return
	 *  Success : 0
	 *  Error : -1
	 */
	@Override
	public int checkParam(String param, String value, XmlDocument document) {
		result = STATUS_OK;
		status = "ERR_SUCCESS";
		// The do/while(false) lets each validation failure break straight to the return with
		// status and result already set.
		do {
			if (!types.contains(param.toUpperCase())) {
				XmlDocument response = XmlHelper2.setCharacteristicError(document,
						"Intent", XmlDocument.ERR_NOT_SUPPORTED);
				status = XmlHelper2.setParmError(response, "Intent",
						param, value, "Param type is not supported");
				result = STATUS_ERROR;
				break;
			}
			if (value == null || value.isEmpty()) {
				XmlDocument response = XmlHelper2.setCharacteristicError(document,
						"Intent", XmlDocument.ERR_INVALID_VALUE);
				status = XmlHelper2.setParmError(response, "Intent",
						param, value, "Param value is null");
				result = STATUS_ERROR;
				break;
			}

			switch (types.indexOf(param.toUpperCase())) {
			case 0:
				// The numeric codes differ from the stored launchType values: "1" selects
				// StartActivity, stored as 2. An unrecognized value leaves launchType unchanged.
				if (value.equalsIgnoreCase("StartActivity") || value.equals("1"))
					launchType = 2;
				else if (value.equalsIgnoreCase("StartService") || value.equals("2"))
					launchType = 3;
				else if (value.equalsIgnoreCase("Broadcast") || value.equals("3"))
					launchType = 1;
				else {
					XmlDocument response = XmlHelper2.setCharacteristicError(document,
							"Intent", XmlDocument.ERR_NOT_SUPPORTED);
					status = XmlHelper2.setParmError(response, "Intent",
							param, value, XmlDocument.ERR_NOT_SUPPORTED);
					result = STATUS_ERROR;
				}
				break;
			case 1:
				// The package is set on the intent at once to limit resolution, and kept in
				// packageName for applyClassName.
				intent.setPackage(value);
				packageName = value;
				break;
			case 2:
				className = value;
				break;
			case 3:
				intent.setAction(value);
				break;
			case 4:
				intent.setType(value);
				break;
			case 5:
				// Reuses any MIME type already set, so TYPE before URI keeps both. Intent.setType
				// clears the data, so sending TYPE after URI drops the URI.
				intent.setDataAndType(Uri.parse(value), intent.getType());
				break;
			case 6:
				// Example: "/sdcard/report.pdf" yields "pdf", which the platform map turns into a
				// MIME type, and the intent gets a file URI with that type. If no extension or
				// type is found, nothing is set and the call still returns STATUS_OK.
				String extension = MimeTypeMap.getFileExtensionFromUrl(value);
				if (extension != null) {
					MimeTypeMap mime = MimeTypeMap.getSingleton();
					if (mime != null) {
						String type = mime.getMimeTypeFromExtension(extension);
						if (type != null) {
							Uri uri = Uri.fromFile(new File(value));
							intent.setDataAndType(uri, type);
							
						}
					}
				}
				break;
			case 7:
				
				// VERSION is accepted as a settable param but changes nothing.
				break;
			default:
				XmlDocument response = XmlHelper2.setCharacteristicError(document,
						"Intent", XmlDocument.ERR_GENERAL);
				status = XmlHelper2.setParmError(response, "Intent",
						param, value, XmlDocument.ERR_GENERAL);
				result = STATUS_ERROR;
				break;
			}
		} while (false);
		return result;
	}

	/**
	 * (non-Javadoc)
	 * @see com.zalvidor.emdk.mxframework.mxintentcsp.ParamHandler#getChildCSP(java.lang.String)
	 */
	@Override
	public ParamHandler getChildCSP(String child) {
		if (child.equalsIgnoreCase("Extra")) {
			// The child receives the Intent held at this moment; executeIntent later replaces this
			// field with a new Intent.
			return new IntentParam(intent);
		}
		return null;
	}
}
