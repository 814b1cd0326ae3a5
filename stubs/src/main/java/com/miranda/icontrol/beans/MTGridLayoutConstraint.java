/*
 * Stand-in for the host's panel library (beans), written for this project: only the members it calls.
 */
package com.miranda.icontrol.beans;

/**
 * The cells a component takes in an {@link MTGridLayout}: first row and column, then height in rows
 * and width in columns.
 */
public class MTGridLayoutConstraint {

	final int row;
	final int column;
	final int height;
	final int width;

	public MTGridLayoutConstraint(int row, int column, int height, int width) {
		this.row = row;
		this.column = column;
		this.height = height;
		this.width = width;
	}
}
