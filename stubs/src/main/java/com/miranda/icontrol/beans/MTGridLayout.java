/*
 * Stand-in for the host's panel library (beans), written for this project: only the members it calls.
 */
package com.miranda.icontrol.beans;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Splits the container's inner area into rows x columns equal cells and gives each child the cells
 * of its {@link MTGridLayoutConstraint}. A child added without one takes the whole area.
 */
public class MTGridLayout implements LayoutManager2 {

	private final int rows;
	private final int columns;
	private final Map<Component, MTGridLayoutConstraint> constraints = new HashMap<>();

	public MTGridLayout(int rows, int columns) {
		this.rows = rows;
		this.columns = columns;
	}

	private MTGridLayoutConstraint constraintOf(Component component) {
		MTGridLayoutConstraint constraint = constraints.get(component);
		return constraint != null ? constraint : new MTGridLayoutConstraint(0, 0, rows, columns);
	}

	@Override
	public void addLayoutComponent(Component component, Object constraint) {
		if (constraint instanceof MTGridLayoutConstraint) {
			constraints.put(component, (MTGridLayoutConstraint) constraint);
		}
	}

	@Override
	public void addLayoutComponent(String name, Component component) {
	}

	@Override
	public void removeLayoutComponent(Component component) {
		constraints.remove(component);
	}

	@Override
	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		double cellWidth = (parent.getWidth() - insets.left - insets.right) / (double) columns;
		double cellHeight = (parent.getHeight() - insets.top - insets.bottom) / (double) rows;
		for (Component component : parent.getComponents()) {
			MTGridLayoutConstraint c = constraintOf(component);
			int x = (int) Math.round(c.column * cellWidth);
			int y = (int) Math.round(c.row * cellHeight);
			component.setBounds(insets.left + x, insets.top + y, (int) Math.round((c.column + c.width) * cellWidth) - x,
					(int) Math.round((c.row + c.height) * cellHeight) - y);
		}
	}

	/**
	 * Cells large enough for every visible child's preferred size.
	 */
	@Override
	public Dimension preferredLayoutSize(Container parent) {
		double cellWidth = 0;
		double cellHeight = 0;
		for (Component component : parent.getComponents()) {
			if (component.isVisible()) {
				MTGridLayoutConstraint c = constraintOf(component);
				Dimension preferred = component.getPreferredSize();
				cellWidth = Math.max(cellWidth, preferred.width / (double) c.width);
				cellHeight = Math.max(cellHeight, preferred.height / (double) c.height);
			}
		}
		Insets insets = parent.getInsets();
		return new Dimension((int) Math.ceil(cellWidth * columns) + insets.left + insets.right,
				(int) Math.ceil(cellHeight * rows) + insets.top + insets.bottom);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		Insets insets = parent.getInsets();
		return new Dimension(insets.left + insets.right, insets.top + insets.bottom);
	}

	@Override
	public Dimension maximumLayoutSize(Container parent) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public float getLayoutAlignmentX(Container parent) {
		return 0.5f;
	}

	@Override
	public float getLayoutAlignmentY(Container parent) {
		return 0.5f;
	}

	@Override
	public void invalidateLayout(Container parent) {
	}
}
