/*
 * Groups four nested enums whose constants name the fields of contact, event, email and SMS data.
 */
package com.peldelin.u52840p101001;

public class AppNativeFeature {
	public enum CONTACT {
		NAME, PHONE, EMAIL, WEBSITE;
	}

	public enum EVENT {
		TITLE, BEGIN, END, FREQUENCY;
	}

	public enum EMAIL {
		ADDRESS, SUBJECT, TEXT;
	}

	public enum SMS {
		TEXT;
	}
}
