/*
 * Stand-in for the host's panel library (beans), written for this project: only the members it calls.
 */
package com.miranda.icontrol.beans;

import java.awt.Color;
import java.awt.Font;

public final class MTBeanConstants {

	public static final Font fnt10 = new Font(Font.DIALOG, Font.PLAIN, 10);
	public static final Color TEXTFIELD_FORECOLOR = Color.BLACK;
	public static final Color TEXTFIELD_BACKCOLOR = Color.WHITE;

	private MTBeanConstants() {
	}
}
