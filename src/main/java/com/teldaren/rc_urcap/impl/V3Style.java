/*
 * Supplies the Swing sizes, colors, icons and container builders for the more compact of the two
 * layouts, as a concrete Style whose getters callers query instead of hard-coding pixels. Most
 * getters return shared static constants, a few return literals, and each image getter loads a
 * classpath resource on every call. createTab builds the tab container, createTabbedPanePanel
 * builds a page panel that stacks its children, and createTabContentBox wraps a finished page so
 * it stays in the top-left corner. getFirstColumnWidth is derived from TOTAL_WIDTH and the input
 * field width, so those two values must be changed together.
 */
package com.teldaren.rc_urcap.impl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class V3Style extends Style{
	/**
	 * Overall row width that getFirstColumnWidth splits, so changing it or INPUTFIELD_SIZE moves
	 * the boundary between the label column and the field.
	 */
	private static final int TOTAL_WIDTH = 500;
    private static final int HORIZONTAL_INDENT = 20;


    /**
     * Dimension is mutable, and these constants are handed out as the same instance on every call,
     * so callers must treat them as read-only or a change reaches every later user.
     */
    private static final Dimension INPUTFIELD_SIZE = new Dimension(200, 20);
	private static final Dimension INPUTFIELD_SIZE_MEDIUM = new Dimension(60, 20);
	
	private static final Dimension LABEL_SIZE = new Dimension(260, 20);
	private static final Dimension LABEL_SIZE_MEDIUM = new Dimension(110, 20);
	private static final Dimension LABEL_SIZE_SMALL = new Dimension(30, 20);
	
	private static final Dimension COMBO_BOX_SIZE = new Dimension(120, 20);;
	private static final Dimension COMBO_BOX_SIZE_LARGE = new Dimension(150, 20);;
	private static final Dimension COMBO_BOX_SIZE_XLARGE = new Dimension(220, 20);;

	private static final Dimension BUTTON_SIZE = new Dimension(120, 20);
	private static final Dimension BUTTON_SIZE_LARGE = new Dimension(150, 20);

	private static final Dimension INSTALLATION_IMAGE_SIZE = new Dimension(196, 147);
	
	private static final Color BORDER_COLOR = new Color(238, 238, 238);

	
	private static final Dimension ITEMPICK_IMAGE_SIZE = new Dimension(200, 150);
	private static final Dimension BOXPICK_IMAGE_SIZE = new Dimension(184, 138);
	private static final Integer COLUMN_2_WIDTH = 666;
	private static final Integer COLUMN_5_WIDTH = 112;
	

	private static final Integer GRASP_TEACHING_WIDTH = 250;
	
	@Override
	public JTabbedPane createTab(){
		JTabbedPane JTP = new JTabbedPane();
		// The font is set on the tabbed pane itself, so the tab titles are drawn with it.
		JTP.setFont( new Font("DejaVu Sans", Font.BOLD, 13));
		JTP.setSize(new Dimension(800,480));
		JTP.setBackground(Color.white);
		return JTP;
	}
	@Override
	public JPanel createTabbedPanePanel() {
		// Passing false turns off double buffering, and the Y_AXIS BoxLayout stacks children top
		// to bottom in the order they are added; setSize only sets initial bounds that a parent
		// layout may override.
		JPanel internalMainPanel = new JPanel(false);
		internalMainPanel.setLayout(new BoxLayout(internalMainPanel, BoxLayout.Y_AXIS));
		internalMainPanel.setSize(new Dimension(780,480));
		return internalMainPanel;
	}

	@Override
	public Dimension getInputfieldSize() {
		return INPUTFIELD_SIZE;
	}

	@Override
	public Dimension getInputfieldSizeMedium() {
		return INPUTFIELD_SIZE_MEDIUM;
	}

	@Override
	protected int getHorizontalIndent() {
		return HORIZONTAL_INDENT;
	}

	@Override
	public Dimension getComboBoxSize() {
		return COMBO_BOX_SIZE;
	}
	@Override
	public Dimension getComboBoxSizeLarge() {
		return COMBO_BOX_SIZE_LARGE;
	}
	@Override
	public Dimension getComboBoxSizeXLarge() {
		return COMBO_BOX_SIZE_XLARGE;
	}
	
	@Override
	public Dimension getButtonSize() {
		return BUTTON_SIZE;
	}
	@Override
	public Dimension getButtonSizeLarge() {
		return BUTTON_SIZE_LARGE;
	}

	@Override
	public Color getBorderColor() {
		return BORDER_COLOR;
	}

	@Override
	public Dimension getItemPickImageSize() {
		return ITEMPICK_IMAGE_SIZE;
	}
	@Override
	public Dimension getBoxPickImageSize() {
		return BOXPICK_IMAGE_SIZE;
	}
	@Override
	public Integer get2ColumnWidth() {
		return COLUMN_2_WIDTH;
	}
	@Override
	public Integer get5ColumnWidth() {
		return COLUMN_5_WIDTH;
	}
	@Override
	public int getFirstColumnWidth() {
		// Width left for the label column next to an input field: 500 - 200 = 300 pixels.
		return TOTAL_WIDTH - INPUTFIELD_SIZE.width;
	}
	@Override
	public Dimension getLabelSize() {
		return LABEL_SIZE;
	}
	@Override
	public int getTotalWidth() {
		return TOTAL_WIDTH;
	}
	@Override
	public Dimension getLabelSizeMedium() {
		return LABEL_SIZE_MEDIUM;
	}
	
	@Override
	public Dimension getInstalationNodeImagesSize() {
		return INSTALLATION_IMAGE_SIZE;
	}
	@Override
	public Dimension getLabelSizeSmall() {
		return LABEL_SIZE_SMALL;
	}
	@Override
	public int getInstalationNodeWidth() {
		return 700;
	}
	@Override
	public int getInfoTextWidth() {
		return 200;
	}
	@Override
	public ImageIcon getCobotImage() {
		// The leading slash resolves the path from the classpath root rather than from this
		// package, and a new ImageIcon is built on each call, so callers that need it repeatedly
		// should keep the result.
		return new ImageIcon(getClass().getResource("/icons/SCHMALZ_ECBPi_PF_PGE-05463_001_240x180.png"));
	}
	@Override
	public ImageIcon getH2Image() {
		return new ImageIcon(getClass().getResource("/icons/ECBPi_H2_3.png"));
	}
	@Override
	public Box createTabContentBox(JPanel content) {
		
		// Row layout: a fixed 10-pixel left margin, then the content, then glue that takes any
		// spare width, so the content keeps its preferred width and stays at the left edge.
		Box horizontalBox = Box.createHorizontalBox();
		horizontalBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		horizontalBox.add(Box.createRigidArea(new Dimension(10, 0)));
		horizontalBox.add(content);
		horizontalBox.add(Box.createGlue());

		// Column layout: a 10-pixel top margin, then the row, then glue that takes the leftover
		// height; the light gray background is painted only because the box is also made opaque.
		Box verticalBox = Box.createVerticalBox();
		verticalBox.setAlignmentY(Component.TOP_ALIGNMENT);
		verticalBox.add(Box.createRigidArea(new Dimension(0, 10)));
	    verticalBox.add(horizontalBox);
	    verticalBox.add(Box.createGlue()); //Add empty space to bottom
	    verticalBox.setBackground(new Color(240,240,240));
	    verticalBox.setOpaque(true);

	    //Wrap panel in Box to keep it from filling the whole tab space
	    Box wrapper = Box.createHorizontalBox();
	    // The outer horizontal box gives the column its own preferred width inside the tab instead
	    // of letting it stretch across the full tab area.
	    wrapper.add(verticalBox);
	    return wrapper;
	}
	@Override
	public ImageIcon getSuctionActive() {
		return new ImageIcon(getClass().getResource("/icons/Button_suction_aktiv_120x50.png"));
	}
	@Override
	public ImageIcon getSuctionInActive() {
		return new ImageIcon(getClass().getResource("/icons/Button_suction_inaktiv_120x50.png"));
	}
	@Override
	public ImageIcon getReleaseActive() {
		return new ImageIcon(getClass().getResource("/icons/Button_release_aktiv_120x50.png"));
	}
	@Override
	public ImageIcon getReleaseInActive() {
		return new ImageIcon(getClass().getResource("/icons/Button_release_inaktiv_120x50.png"));
	}
	@Override
	public ImageIcon getSchmalzLogo() {
		return new ImageIcon(getClass().getResource("/logo/SCHMALZ_Logo_blue_RGB_120x50.png"));
	}
	/**
	 * A new Dimension is built on each call, unlike the shared constants, so callers may change
	 * the returned value without affecting anyone else.
	 */
	@Override
	public Dimension getButtonIconSize() {
		//returns size of the above images
		return new Dimension(120,50);
	}
	@Override
	public ImageIcon getSetupImage() {
		return new ImageIcon(getClass().getResource("/icons/SCHMALZ_ECBPi_setup_240x180.png"));
	}
	@Override
	public ImageIcon getSetupOtherImage() {
		return new ImageIcon(getClass().getResource("/icons/other_setup_240x180.png"));
	}
	@Override
	public Component createVerticalSpacing() {
		
		// Delegates to the base overload with a 5-pixel gap, the compact counterpart of the 6
		// pixels used by the larger style.
		return createVerticalSpacing(5);
	}
	@Override
	public ImageIcon getEmptyImageImage() {
		return new ImageIcon(getClass().getResource("/icons/no_image_240x180.jpeg"));
	}
	@Override
	public int getGraspTeachingColumnWidth() {
		return GRASP_TEACHING_WIDTH;
	}
	
	
	
}
