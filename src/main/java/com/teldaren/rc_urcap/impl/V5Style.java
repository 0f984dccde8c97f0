/*
 * Supplies the same set of Style sizes, colors, icons and container builders as the compact
 * variant, but scaled up: rows are 28 pixels tall, fields, labels and buttons are wider, and
 * images load from 320x240 and 180x75 resources. createTab also draws a black line border and uses
 * a wider initial size. createTabContentBox pads the page with fixed rigid areas instead of glue
 * and returns the vertical box directly, with no background and no extra wrapper.
 * getFirstColumnWidth again ties TOTAL_WIDTH to the input field width.
 */
package com.teldaren.rc_urcap.impl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class V5Style extends Style{
	/**
	 * getFirstColumnWidth subtracts INPUTFIELD_SIZE.width from this value, so the two must be
	 * tuned together.
	 */
	private static final int TOTAL_WIDTH = 550;

    private static final int HORIZONTAL_INDENT = 20;
    
	/**
	 * These shared Dimension instances are returned unchanged on every call and must not be
	 * modified by callers.
	 */
	private static final Dimension INPUTFIELD_SIZE = new Dimension(230, 28);
	private static final Dimension INPUTFIELD_SIZE_MEDIUM = new Dimension(70, 28);
	
	private static final Dimension LABEL_SIZE = new Dimension(300, 28);
	private static final Dimension LABEL_SIZE_SMALL = new Dimension(90, 28);
	private static final Dimension LABEL_SIZE_MEDIUM = new Dimension(130, 28);
	
	private static final Dimension COMBO_BOX_SIZE = new Dimension(160, 28);;
	private static final Dimension COMBO_BOX_SIZE_LARGE = new Dimension(150, 28);;
	private static final Dimension COMBO_BOX_SIZE_XLARGE = new Dimension(220, 28);;

	private static final Dimension BUTTON_SIZE = new Dimension(120, 28);
	private static final Dimension BUTTON_SIZE_LARGE = new Dimension(180, 28);
	private static final Color BORDER_COLOR = Color.white;

	//200*1.4
	private static final Dimension INSTALLATION_IMAGE_SIZE = new Dimension(280, 210);

	private static final Dimension ITEMPICK_IMAGE_SIZE = new Dimension(280, 210); // currently same as Installation image
	private static final Dimension BOXPICK_IMAGE_SIZE = new Dimension(260, 195);
	private static final Integer COLUMN_2_WIDTH = 666;
	private static final Integer COLUMN_5_WIDTH = 130;
	
	private static final Integer GRASP_TEACHING_WIDTH = 300;
	
	
	
	
	@Override
	public JTabbedPane createTab(){
		JTabbedPane JTP = new JTabbedPane();
		JTP.setFont( new Font("DejaVu Sans", Font.BOLD, 13));
		JTP.setBackground(Color.white);
		// A black line border outlines the whole tabbed pane, which the compact style does not
		// draw.
		JTP.setBorder(BorderFactory.createLineBorder(Color.black));
		JTP.setSize(new Dimension(1080,480));
		return JTP;
	}
	
	@Override
	public JPanel createTabbedPanePanel() {
		// Double buffering is off, and children are stacked vertically in the order they are
		// added.
		JPanel internalMainPanel = new JPanel(false);
		internalMainPanel.setLayout(new BoxLayout(internalMainPanel, BoxLayout.Y_AXIS));
		internalMainPanel.setSize(new Dimension(720,480));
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
		// Label column width: 550 - 230 = 320 pixels.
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
	public Dimension getLabelSizeSmall() {
		return LABEL_SIZE_SMALL;
	}
	
	@Override
	public Dimension getInstalationNodeImagesSize() {
		return INSTALLATION_IMAGE_SIZE;
	}
	@Override
	public int getInstalationNodeWidth() {
		return 680;
	}
	@Override
	public int getInfoTextWidth() {
		return 200;
	}
	@Override
	public ImageIcon getCobotImage() {
		return new ImageIcon(getClass().getResource("/icons/SCHMALZ_ECBPi_PF_PGE-05463_001_320x240.png"));
	}
	@Override
	public ImageIcon getH2Image() {
		return new ImageIcon(getClass().getResource("/icons/ECBPi_H2.png"));
	}
	@Override
	public Box createTabContentBox(JPanel content) {
		
		// Row layout: a 20-pixel left margin, then the content, then a fixed 700-pixel strut
		// rather than glue, so the row always reserves content width + 720 pixels instead of only
		// taking up spare space.
		Box horizontalBox = Box.createHorizontalBox();
		horizontalBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		horizontalBox.add(Box.createRigidArea(new Dimension(20, 0)));
		horizontalBox.add(content);
		horizontalBox.add(Box.createRigidArea(new Dimension(700, 0)));

		Box verticalBox = Box.createVerticalBox();
		verticalBox.setAlignmentY(Component.TOP_ALIGNMENT);
		// Column layout: a 20-pixel top margin and then the row, with no glue below, so no filler
		// takes the leftover height; the box is not opaque and shows its parent's background.
		verticalBox.add(Box.createRigidArea(new Dimension(0, 20)));
	    verticalBox.add(horizontalBox);

	    return 	verticalBox;
	}
	@Override
	public ImageIcon getSuctionActive() {
		// Resolved from the classpath root, and a new icon is created on every call; the 180x75
		// size in the file name is the one reported by getButtonIconSize.
		return new ImageIcon(getClass().getResource("/icons/Button_suction_aktiv_180x75.png"));
	}
	@Override
	public ImageIcon getSuctionInActive() {
		return new ImageIcon(getClass().getResource("/icons/Button_suction_inaktiv_180x75.png"));
	}
	@Override
	public ImageIcon getReleaseActive() {
		return new ImageIcon(getClass().getResource("/icons/Button_release_aktiv_180x75.png"));
	}
	@Override
	public ImageIcon getReleaseInActive() {
		return new ImageIcon(getClass().getResource("/icons/Button_release_inaktiv_180x75.png"));
	}
	@Override
	public ImageIcon getSchmalzLogo() {
		// The logo uses the same 120x50 resource as the compact style, so it does not match the
		// 180x75 size reported by getButtonIconSize.
		return new ImageIcon(getClass().getResource("/logo/SCHMALZ_Logo_blue_RGB_120x50.png"));
	}
	@Override
	public Dimension getButtonIconSize() {
		//returns size of the above images
		return new Dimension(180,75);
	}
	@Override
	public ImageIcon getSetupImage() {
		return new ImageIcon(getClass().getResource("/icons/SCHMALZ_ECBPi_setup_320x240.png"));
	}
	@Override
	public ImageIcon getSetupOtherImage() {
		return new ImageIcon(getClass().getResource("/icons/other_setup_320x240.png"));
	}
	@Override
	public Component createVerticalSpacing() {
		// Delegates to the base overload with a 6-pixel gap, slightly larger than the compact
		// style's 5 pixels to match the taller rows.
		return createVerticalSpacing(6);
	}
	@Override
	public ImageIcon getEmptyImageImage() {
		return new ImageIcon(getClass().getResource("/icons/no_image_320x240.jpeg"));
	}
	@Override
	public int getGraspTeachingColumnWidth() {
		return GRASP_TEACHING_WIDTH;
	}
	
}
