package com.lannozo.jaguar.ereader.utilities;

import java.util.ArrayList;

public class Constants {

	/** The subscription products loaded from the server. */
	public static ArrayList<SubsProductModel> subproductList = new ArrayList<SubsProductModel>();

	/** The app's base64 RSA public key from the Google Play console (licensing). */
	public static final String base64EncodedPublicKey = "PLAY_CONSOLE_BASE64_RSA_PUBLIC_KEY";
}
