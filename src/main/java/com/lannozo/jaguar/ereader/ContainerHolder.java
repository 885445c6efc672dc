package com.lannozo.jaguar.ereader;

import com.google.tagmanager.Container;

/** Keeps the Tag Manager container opened at launch for the app. */
public class ContainerHolder {

	private static Container container;

	public static void setContainer(Container c) {
		container = c;
	}
}
