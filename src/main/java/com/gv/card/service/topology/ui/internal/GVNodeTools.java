package com.gv.card.service.topology.ui.internal;

import com.miranda.icontrol.beans.MTComboBox;
import com.miranda.icontrol.beans.MTGridLayout;
import com.miranda.icontrol.beans.MTGridLayoutConstraint;
import com.miranda.icontrol.beans.MTLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Static helpers for the topology panels. Every method here is stateless, and the string checks
 * use equals on a constant, so a null argument never throws.
 */
public final class GVNodeTools {

    /**
     * Single cell grid layout constraint (0,0,1,1)
     */
    private final static MTGridLayoutConstraint SINGLE_GRID = new MTGridLayoutConstraint(0, 0, 1, 1);
    private final static String IFM_2T_OPT_40G_6 = "IFM-2T-OPT-40G-6";
    private static final String NONE = "None";
    private static final String MANUAL = "Manual";

    private GVNodeTools() {
    }

    /**
     * Returns the single cell grid layout constraint.
     */
    public static MTGridLayoutConstraint getSingleGrid() {
        return SINGLE_GRID;
    }

    /**
     * Retrieves the info key of the key given
     * 
     * @param key
     *            the original key base to get the info key from
     * @return the info key for the key given
     */
    public static String getInfoKey(String key) {
        // Plain concatenation: "abc" gives "abc_INFO", and a null key gives "null_INFO".
        return key + "_INFO";
    }

    /**
     * Method to set common option values for MTComboBox instances.
     * 
     * @param comboBox
     *            the {@link MTComboBox} instance.
     */
    public static void setMTComboBoxOptions(MTComboBox comboBox) {
        comboBox.setCellsForComponents(0, 1);
        comboBox.setFramed(false);
        comboBox.setMinimalInset(true);
        comboBox.setSendString(true);
    }

    /**
     * Create a panel with a line border using the width of the border
     * 
     * @param top
     *            the width of the upper border line
     * @param left
     *            the width of the left border line
     * @return a bordered JPanel
     */
    public static JPanel createBorderedPanelForCell(int top, int left) {
        // Bottom and right widths are 0, so only the top and left lines are drawn.
        return createBorderedPanelForCell(top, left, 0, 0);
    }

    /**
     * Create a panel with a line border using the width of the border
     * 
     * @param top
     *            the width of the upper border line
     * @param left
     *            the width of the left border line
     * @param bottom
     *            the width of the bottom border line
     * @param right
     *            the width of the right border line
     * @return a bordered JPanel
     */
    public static JPanel createBorderedPanelForCell(int top, int left, int bottom, int right) {
        JPanel panel = new JPanel();
        panel.setLayout(new MTGridLayout(1, 1));
        panel.setBorder(BorderFactory.createMatteBorder(top, left, bottom, right, Color.BLACK));
        return panel;
    }

    /**
     * Create a label using the {@link MTLabel#DEFAULT_FONT} as font and
     * {@link JLabel#RIGHT} as horizontal alignment
     * 
     * @param text
     *            the text of the label
     * @return a {@link JLabel} instance initialized as described above.
     */
    public static JLabel createLabel(String text) {
        return createLabel(text, JLabel.RIGHT);
    }

    /**
     * Create a label using the {@link MTLabel#DEFAULT_FONT} as font.
     * 
     * @param text
     *            the text of the label
     * @param horizontalAlignment
     *            the label horizontal alignment
     * @return a {@link JLabel} instance initialized as described above.
     */
    public static JLabel createLabel(String text, int horizontalAlignment) {
        JLabel label = new JLabel(text, horizontalAlignment);
        label.setFont(MTLabel.DEFAULT_FONT);
        return label;
    }

    /**
     * Disables the {@link JComboBox} drop down for its children making it drop
     * down unclickable.
     * 
     * {@link JComboBox} drop down, once disabled, can be enabled calling
     * {@link GVNodeTools#enableComboBoxDropDown(MTComboBox, MouseListener[])}
     * 
     * @param c
     *            the container to look for combo boxes
     * @return a mouse listeners array
     */
    public static MouseListener[] disableComboBoxDropDown(Container c) {
        // Stays empty when no combo box button is found. When several combo boxes are found, each
        // button loses its listeners, but only the last button's listeners are returned.
        MouseListener[] mouseListeners = new MouseListener[] {};

        List<Container> containers = new ArrayList<Container>();
        containers.add(c);

        // Breadth-first walk over the container tree. A JComboBox is not descended into beyond its
        // direct children, so a combo box nested inside another combo box is not reached.
        while (!containers.isEmpty()) {
            Container current = containers.remove(0);
            for (Component component : current.getComponents()) {

                if (component instanceof JComboBox) {
                    for (Component childComponent : ((Container) component).getComponents()) {
                        if (childComponent instanceof JButton) {
                            // disables and empties button listeners (the mouse
                            // listener it's used only to popup the drop down)
                            childComponent.setEnabled(false);
                            mouseListeners = childComponent.getListeners(MouseListener.class);
                            for (MouseListener listener : mouseListeners) {
                                childComponent.removeMouseListener(listener);
                            }
                            // Only the first JButton child of each combo box is handled.
                            break;
                        }
                    }
                } else if (component instanceof Container) {
                    containers.add((Container) component);
                }
            }
        }
        return mouseListeners;
    }

    /**
     * Enables the {@link JComboBox} drop down for its children enabling its drop
     * down clickable.
     * 
     * {@link JComboBox} drop down, can be disabled calling
     * {@link GVNodeTools#disableComboBoxDropDown(Container)}.
     * The mouse listener given is used
     * to pop up the combo box drop down
     * 
     * @param mtComboBox
     *            the combo box to be enabled
     * @param mouseListeners
     *            the array of mouse listeners to popup the combo box
     */
    public static void enableComboBoxDropDown(MTComboBox mtComboBox, MouseListener[] mouseListeners) {
        List<Container> containers = new ArrayList<Container>();
        containers.add(mtComboBox);

        while (!containers.isEmpty()) {
            Container current = containers.remove(0);
            for (Component component : current.getComponents()) {

                if (component instanceof JComboBox) {
                    for (Component childComponent : ((Container) component).getComponents()) {
                        if (childComponent instanceof JButton) {
                            // enables the button listeners (the mouse listener
                            // here is used only to popup the drop down)
                            childComponent.setEnabled(true);
                            // Every listener in the array is added to every combo box button found
                            // under mtComboBox. An empty array re-enables the buttons without
                            // restoring any popup behaviour.
                            for (MouseListener listener : mouseListeners) {
                                childComponent.addMouseListener(listener);
                            }
                            break;
                        }
                    }
                } else if (component instanceof Container) {
                    containers.add((Container) component);
                }
            }
        }
    }

    /**
     * Checks if the IFM-2T-OPT-40G-6 option is active or no looking at its string
     * 
     * @param optionValue
     *            the option to look at in the table of active options
     * @return the option active status, true if the option is IFM-2T-OPT-40G-6,
     *         false otherwise
     */
    public static boolean isIFM2TOPT40G6Active(String optionValue) {
        // Exact, case-sensitive match. Null or any other text gives false.
        return IFM_2T_OPT_40G_6.equals(optionValue);
    }
    
    /**
     * Checks if currently active redundancy mode is different than none
     * 
     * @param mode the current redundancy mode value
     * @return false if redundancy mode is None
     */
    public static boolean isRedundancyMode(String mode) {
        // True for any value other than exactly "None", including null and an empty string.
        return !NONE.equals(mode);
    }
    
    /**
     * Checks if current format selection for an aggregation plug is Manual
     * 
     * @param formatSelection the selection value
     * @return true if the value is {@link GVNodeTools#MANUAL} otherwise false
     */
    public static boolean isFormatSelectionManual(String formatSelection){
    	// Exact, case-sensitive match against "Manual". Null gives false.
    	return MANUAL.equals(formatSelection);
    }
    
    /**
     * Checks if current stream format for an aggregation plug is TR03
     * 
     * @param streamFormat the selection value
     * @return true if the value is "Video+Audio+Data" otherwise false
     */
    public static boolean isStreamFormatTr03(String streamFormat){
    	return "Video+Audio+Data".equals(streamFormat);
    }
}
