/*
 * Builds the installation screen for the sensor: sensor selection, name and IP entry, a pipeline
 * selector, status and license labels, two camera images and an acquire button. The constructor
 * creates and wires the widgets, and buildUI later places them on the main panel. It uses a single
 * RC menu for the RC variant and a tabbed layout with a customer tab for the other Style.CUSTOMER
 * variants. User actions go to the contribution held in contribution_, which must be set before
 * any widget event is handled. The contribution writes results back through the public setters.
 */
package com.teldaren.rc_urcap.impl.installation_node;

import com.teldaren.rc_urcap.impl.CustomToggleButton;
import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.generic.helpers.ReturnMessageHelper;
import com.teldaren.rc_urcap.impl.language.TextResource;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeView;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardTextInput;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RcVisardInstallationNodeView implements SwingInstallationNodeView<RcVisardInstallationNodeContribution> {
  private final Style style;

  /**
   * Target of every listener in this class; listeners read it when the event fires, so they use
   * whatever setContribution or buildUI stored last.
   */
  private RcVisardInstallationNodeContribution contribution_; // TODO: Can I remove this and return contribution for Callbacks?

  /**
   * Makes the three sensor toggle buttons mutually exclusive, which getActiveSensorToggleButton
   * relies on.
   */
  ButtonGroup buttonGroup = new ButtonGroup();
  JPanel buttonPanel = new JPanel();
  public CustomToggleButton sensorToggleButton1, sensorToggleButton2, sensorToggleButton3;
  public JTextField sensorName = new JTextField();
  public JTextField sensorIp = new JTextField();
  public JLabel pipelineLabel;
  public JComboBox<String> pipelineField = new JComboBox<>();
  public JLabel rcVisardStatusLabel, rcVisardImageVersionLabel, itemPickLicenseLabel, boxPickLicenseLabel, silhouetteLicenseLabel, cadLicenseLabel;
  public JLabel depthImageLabel, rectifiedLeftImageLabel, rcLogo;
  public JButton clearIpButton, acquireButton;

  /**
   * Owns the error label placed in the RC menu; the setFields methods show or hide it.
   */
  private ReturnMessageHelper returnMessageHelper = new ReturnMessageHelper();

  /**
   * Created in the constructor only for non-RC variants, and the grasp teaching tab only for one
   * of them; otherwise these stay null, which is why later calls check Style.CUSTOMER first.
   */
  private GraspTeachingTab graspTeachingView;
  private CustomerInstalationTab customerView;

  /**
   * Pipeline choices are the strings 0 to 3; the selected string goes unchanged to
   * contribution_.setPipeline.
   */
  public static final String PIPELINE_ONE = "0";
  public static final String PIPELINE_TWO = "1";
  public static final String PIPELINE_THREE = "2";
  public static final String PIPELINE_FOUR = "3";

  private java.awt.event.ActionListener onPipelineChangeListener;


  @SuppressWarnings({"unchecked"})
  public RcVisardInstallationNodeView(Style style, TextResource textResource) {
    this.style = style;

    /*
    Pipeline Menu
     */
    pipelineLabel = new JLabel(textResource.getStringByKey("pipelineLabel"));
    Font f = pipelineLabel.getFont();
    pipelineLabel.setFont(f.deriveFont(f.getStyle()));
    pipelineLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

    pipelineField.setPreferredSize(style.getComboBoxSize());
    pipelineField.setFocusable(false);
    pipelineField.setMaximumSize(style.getInputfieldSize());
    onPipelineChangeListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Selections made from code fire with no modifiers, so only user selections reach the
        // contribution; this also covers the first addItem below, which selects "0" and fires
        // while contribution_ is still null.
        if (e.getModifiers() != 0) {
          JComboBox<String> combo = (JComboBox<String>) e.getSource();
          String item = (String) combo.getSelectedItem();
          contribution_.setPipeline(item);
        }
      }
    };
    // Added in order, so each item's index equals its pipeline number.
    pipelineField.addItem(RcVisardInstallationNodeView.PIPELINE_ONE);
    pipelineField.addItem(RcVisardInstallationNodeView.PIPELINE_TWO);
    pipelineField.addItem(RcVisardInstallationNodeView.PIPELINE_THREE);
    pipelineField.addItem(RcVisardInstallationNodeView.PIPELINE_FOUR);
    pipelineField.addActionListener(onPipelineChangeListener);
    pipelineField.setAlignmentX(Component.LEFT_ALIGNMENT);

    /*
    Button at the end of some inputfields and main buttons
     */
    clearIpButton = new JButton(textResource.getStringByKey("clearIP"));
    acquireButton = new JButton(textResource.getStringByKey("acquireDepth"));

    /*
    Sensor buttons top of the menu
     */
    sensorToggleButton1 = style.createCustomToggleButton("SENSOR_1");
    sensorToggleButton2 = style.createCustomToggleButton("SENSOR_2");
    sensorToggleButton3 = style.createCustomToggleButton("SENSOR_3");

    // Each button joins the group for exclusivity and the panel for layout; buildUI puts this
    // panel on screen only in the RC layout.
    buttonGroup.add(sensorToggleButton1);
    buttonPanel.add(sensorToggleButton1);

    buttonGroup.add(sensorToggleButton2);
    buttonPanel.add(sensorToggleButton2);

    buttonGroup.add(sensorToggleButton3);
    buttonPanel.add(sensorToggleButton3);

    /*
    Logo next to the sensor buttons
     */
    rcLogo = new JLabel(style.getTeldarenLogo());
    rcLogo.setAlignmentX(Component.LEFT_ALIGNMENT);
    rcLogo.setAlignmentY(Component.TOP_ALIGNMENT);
    rcLogo.setVisible(true);
    buttonPanel.add(rcLogo);

    // One listener serves all three buttons; the contribution tells them apart by the source
    // button passed to it.
    java.awt.event.ActionListener onSensorToggleButtonChange = new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        contribution_.OnSensorToggleButtonChange((CustomToggleButton) e.getSource());
      }
    };

    sensorToggleButton1.addActionListener(onSensorToggleButtonChange);
    sensorToggleButton2.addActionListener(onSensorToggleButtonChange);
    sensorToggleButton3.addActionListener(onSensorToggleButtonChange);

    // These colours go into the application-wide UIManager defaults; updateComponentTreeUI makes
    // sensorToggleButton1 and its children pick them up.
    UIManager.put("ToggleButton.select", new Color(86, 160, 211));
    UIManager.put("ToggleButton.focus", new Color(86, 160, 211));
    SwingUtilities.updateComponentTreeUI(sensorToggleButton1);

    buttonPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
    // Runs after all buttons and the logo are added, so the cap equals the full preferred size and
    // a box layout parent cannot stretch the panel.
    buttonPanel.setMaximumSize(buttonPanel.getPreferredSize());

    // A dash marks an unknown value; clearFields resets every one of these labels back to it.
    rcVisardStatusLabel = new JLabel("-");
    rcVisardImageVersionLabel = new JLabel("-");
    itemPickLicenseLabel = new JLabel("-");
    boxPickLicenseLabel = new JLabel("-");
    silhouetteLicenseLabel = new JLabel("-");
    cadLicenseLabel = new JLabel("-");

    depthImageLabel = new JLabel();
    depthImageLabel.setSize(280, 210);
    // Equal minimum and maximum fix the label at the style's image size in box layouts, whatever
    // icon it shows.
    depthImageLabel.setMaximumSize(style.getInstalationNodeImagesSize());
    depthImageLabel.setMinimumSize(style.getInstalationNodeImagesSize());

    rectifiedLeftImageLabel = new JLabel();
    rectifiedLeftImageLabel.setSize((style.getInstalationNodeImagesSize()));
    rectifiedLeftImageLabel.setMaximumSize(style.getInstalationNodeImagesSize());
    rectifiedLeftImageLabel.setMinimumSize(style.getInstalationNodeImagesSize());

    /*
    Button action listeners
     */
    clearIpButton.setFont(clearIpButton.getFont().deriveFont(12.0f));
    clearIpButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        // Clears the stored IP in the contribution, then empties the field and every status label
        // and image, so nothing from the previous sensor stays on screen.
        contribution_.clearIp();
        sensorIp.setText("");
        clearFields();
      }
    });

    acquireButton.setFont(acquireButton.getFont().deriveFont(12.0f));
    acquireButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        contribution_.getDepthImageSingleShot();
      }
    });

    acquireButton.setAlignmentX(Component.CENTER_ALIGNMENT);
    // Starts disabled; this class itself only ever disables it, for example again in
    // setFieldsNoConnection.
    acquireButton.setEnabled(false);

    // The customer-specific views are chosen once here from Style.CUSTOMER; the RC variant gets
    // neither.
    if (Style.CUSTOMER == Style.Versions.SCHMALZ) {
      customerView = new SchmalzInstlationView(style, textResource);
    } else if (Style.CUSTOMER == Style.Versions.SCHUNK) {
      customerView = new SchunkInstlationView(style, textResource);
      graspTeachingView = new GraspTeachingTab(style, textResource);
    }
  }

  /**
   * Same size the image labels are fixed to in the constructor.
   */
  public int getImageWidth() {
    return style.getInstalationNodeImagesSize().width;
  }

  public int getImageHeight() {
    return style.getInstalationNodeImagesSize().height;
  }

  /**
   * Also disables acquisition, since there is no sensor to take an image from.
   */
  public void setFieldsNoConnection() {
    returnMessageHelper.showErrorLabel("no connection to rc_visard");
    acquireButton.setEnabled(false);
  }

  public void setFieldsImageVersionTooOld() {
    returnMessageHelper.showErrorLabel("Image version is too old. Please update to >= 22.01");
  }

  /**
   * Hides the error and shows the image labels but leaves acquireButton's enabled state unchanged.
   */
  public void setFieldsConnectionEstablished() {
    returnMessageHelper.hideErrorLabel();
    depthImageLabel.setVisible(true);
    rectifiedLeftImageLabel.setVisible(true);
  }

  public void clearFields() {
    rcVisardStatusLabel.setText("-");
    rcVisardImageVersionLabel.setText("-");
    itemPickLicenseLabel.setText("-");
    boxPickLicenseLabel.setText("-");
    silhouetteLicenseLabel.setText("-");
    cadLicenseLabel.setText("-");

    // A null icon removes the image while the labels keep their fixed size.
    depthImageLabel.setIcon(null);
    rectifiedLeftImageLabel.setIcon(null);
  }

  /**
   * Also passes the contribution to the customer and grasp teaching views, only for the variants
   * that created them in the constructor.
   */
  public void setContribution(RcVisardInstallationNodeContribution contribution) {
    contribution_ = contribution;
    if (Style.CUSTOMER != Style.Versions.RC) customerView.setContribution(contribution);
    if (Style.CUSTOMER == Style.Versions.SCHUNK) graspTeachingView.setContribution(contribution);
  }

  /**
   * Checks buttons 1 to 3 in order; the group allows at most one selection, and null means none is
   * selected.
   */
  public CustomToggleButton getActiveSensorToggleButton() {
    if (sensorToggleButton1.isSelected()) return sensorToggleButton1;
    else if (sensorToggleButton2.isSelected()) return sensorToggleButton2;
    else if (sensorToggleButton3.isSelected()) return sensorToggleButton3;
    else return null;
  }

  @Override
  public void buildUI(JPanel main_panel, final RcVisardInstallationNodeContribution contribution) {
    // Replaces any earlier contribution, so listeners created in the constructor now forward to
    // this one.
    contribution_ = contribution;

    // A new TextResource for the current system locale, separate from the one the constructor got.
    TextResource textResource = new TextResource(contribution.getApiProvider().getSystemAPI().getSystemSettings().getLocalization().getLocale());
    main_panel.setLayout(new BoxLayout(main_panel, BoxLayout.Y_AXIS));
    final String graspTeachingTabName = textResource.getStringByKey("graspTeachingLabel");

    /*
    Add tabs in case Schmalz or Schunk urcap is used
     */
    if (Style.CUSTOMER != Style.Versions.RC) {
      // Select one sensor
      sensorToggleButton1.setSelected(true);

      final JTabbedPane tabbedPane = style.createTab();

      /*
      Create RC setup tab
       */
      JPanel contentRC = style.createTabbedPanePanel();
      contentRC.setAlignmentY(Component.TOP_ALIGNMENT);
      // The RC menu is tab index 0, the one given a white tab background further down.
      tabbedPane.addTab("rc_visard", style.createTabContentBox(contentRC));
      createRCMenu(contentRC, textResource);

      /*
      Create customer setup tab
       */
      JPanel contentCustomer = style.createTabbedPanePanel();
      customerView.createMenu(contentCustomer, contribution_);
      tabbedPane.addTab(customerView.getTabName(), style.createTabContentBox(contentCustomer));

      /*
      Add grasp teaching tab for Schunk
       */
      if (Style.CUSTOMER == Style.Versions.SCHUNK) {

        JPanel contentGraspTeaching = style.createTabbedPanePanel();
        graspTeachingView.createMenu(contentGraspTeaching, contribution_);
        tabbedPane.addTab(graspTeachingTabName, style.createTabContentBox(contentGraspTeaching));
      }

      // Opening the customer tab refreshes it, and switching to any other tab closes the customer
      // view.
      ChangeListener changeListener = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent changeEvent) {
          JTabbedPane sourceTabbedPane = (JTabbedPane) changeEvent.getSource();
          int index = sourceTabbedPane.getSelectedIndex();
          if (sourceTabbedPane.getTitleAt(index) == customerView.getTabName()) {
            customerView.updateMenu();
          } else {
            customerView.closeView();
          }
          // Get scores if graspTeachingTab is opened
          if (sourceTabbedPane.getTitleAt(index) == graspTeachingTabName) {
            graspTeachingView.updateMenu();
          }
        }
      };
      tabbedPane.addChangeListener(changeListener);
      main_panel.add(tabbedPane);

      // Every tab's content gets a dark grey background, then the first tab's header is set to
      // white.
      for (int i = 0; i < tabbedPane.getTabCount(); i++) {
        tabbedPane.getComponentAt(i).setBackground(Color.DARK_GRAY);
      }
      tabbedPane.setBackgroundAt(0, Color.WHITE);
    }
    /*
    Only RC menu to show
     */
    else {
      //Sensor buttons
      main_panel.add(style.createRow(buttonPanel));
      main_panel.add(style.createVerticalSpacing());

      createRCMenu(main_panel, textResource);
    }
  }

  private void createRCMenu(JPanel panel, TextResource textResource) {
    // Width of the label column in every row, so the values in all rows line up.
    int firstColumnWidth = 220;

    // Sensor Name input field
    if (Style.CUSTOMER == Style.Versions.RC) {
      panel.add(style.createLabelInputFieldSmall(textResource.getStringByKey("nameLabel"), sensorName,
          new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
              // Pressing the field opens the keyboard input supplied by the contribution, and the
              // contribution's callback receives the entered name.
              final KeyboardTextInput keyboardInput = contribution_.setSensorName();
              keyboardInput.show(sensorName, contribution_.getCallbackForSetSensorName());
            }
          }, firstColumnWidth));
    }

    // Ip Input field and clear button
    Box ipLabel = style.createLabelInputFieldSmall(textResource.getStringByKey("IPLabel"), sensorIp,
        new MouseAdapter() {
          @Override
          public void mousePressed(MouseEvent e) {
            final KeyboardTextInput keyboardInput = contribution_.setIpAddress();
            keyboardInput.show(sensorIp, contribution_.getCallbackForSetIpAddress());
          }
        }, firstColumnWidth);
    // A 30-pixel gap separates the IP field from the clear button on the same row.
    ipLabel.add(Box.createRigidArea(new Dimension(30, 0)));
    ipLabel.add(clearIpButton);
    panel.add(ipLabel);

    // Pipeline select row
    panel.add(style.createRowWith2Cols(pipelineLabel, pipelineField, firstColumnWidth));
    panel.add(style.createVerticalSpacing());
    // Row for the error label that the setFields methods show or hide.
    panel.add(style.createRow(returnMessageHelper.getErrorLabel()));
    panel.add(style.createVerticalSpacing());

    panel.add(style.createRowWith2Cols(new JLabel("Status"), rcVisardStatusLabel, firstColumnWidth));
    panel.add(style.createVerticalSpacing());
    panel.add(style.createRowWith2Cols(new JLabel("Image version"), rcVisardImageVersionLabel, firstColumnWidth));
    panel.add(style.createVerticalSpacing());

    // License Stati
    panel.add(style.createRowWith2Cols(new JLabel("ItemPick"), itemPickLicenseLabel, firstColumnWidth));
    panel.add(style.createVerticalSpacing());
    panel.add(style.createRowWith2Cols(new JLabel("BoxPick"), boxPickLicenseLabel, firstColumnWidth));
    panel.add(style.createVerticalSpacing());
    panel.add(style.createRowWith2Cols(new JLabel("SilhouetteMatch"), silhouetteLicenseLabel, firstColumnWidth));
    panel.add(style.createVerticalSpacing());
    panel.add(style.createRowWith2Cols(new JLabel("CADMatch"), cadLicenseLabel, firstColumnWidth));
    panel.add(style.createVerticalSpacing());

    // Rectified image and depth image
    panel.add(style.createRowWith2Cols(style.createImageBox(rectifiedLeftImageLabel, new JLabel(textResource.getStringByKey("recitfiedLabel"))),
        style.createImageBox(depthImageLabel, new JLabel(textResource.getStringByKey("depthLabel"))), style.getInstalationNodeWidth() / 2));
    panel.add(style.createVerticalSpacing());

    // AcquireButton
    Box horizontalBox = Box.createHorizontalBox();
    horizontalBox.setAlignmentX(Component.LEFT_ALIGNMENT);
    horizontalBox.setAlignmentY(Component.TOP_ALIGNMENT);
    // Half the node width plus half of (image width minus button width) centres the button under
    // the right-hand image. For example, node width 800, image width 280 and button width 100 give
    // 400 + 90 = 490 pixels of padding.
    horizontalBox.add(Box.createRigidArea(new Dimension(style.getInstalationNodeWidth() / 2 + (style.getInstalationNodeImagesSize().width - acquireButton.getMinimumSize().width) / 2, 0)));
    horizontalBox.add(acquireButton);
    panel.add(horizontalBox);
  }

  protected JComponent makeTextPanel(String text) {
    // Passing false turns off double buffering, and the one-cell grid stretches the centred label
    // over the whole panel.
    JPanel panel = new JPanel(false);
    JLabel filler = new JLabel(text);
    filler.setHorizontalAlignment(JLabel.CENTER);
    panel.setLayout(new GridLayout(1, 1));
    panel.add(filler);
    return panel;
  }

  public void setIpAddress(String value) {
    sensorIp.setText(value);
  }

  public void setRcVisardStatusLabel(String text) {
    rcVisardStatusLabel.setText(text);
  }

  public void setRcVisardImageVersionLabel(String text) {
    rcVisardImageVersionLabel.setText(text);
  }

  public void setItemPickLicenseLabel(String text) {
    itemPickLicenseLabel.setText(text);
  }

  public void setBoxPickLicenseLabel(String text) {
    boxPickLicenseLabel.setText(text);
  }

  public void setSilhouetteLicenseLabel(String text) {
    silhouetteLicenseLabel.setText(text);
  }

  public void setCadLicenseLabel(String text) {
    cadLicenseLabel.setText(text);
  }

  public void setDepthImageLabel(BufferedImage image) {
    // The image is wrapped as it is, without scaling, while the label stays at getImageWidth by
    // getImageHeight.
    depthImageLabel.setIcon(new ImageIcon(image));
  }

  public void setRectifiedLeftImageLabel(BufferedImage image) {
    rectifiedLeftImageLabel.setIcon(new ImageIcon(image));
  }

  public void updateCustomerView() {
    // Refreshes the customer tab; customerView exists only for non-RC variants.
    customerView.updateMenu();
  }

  public void closeView() {
    // Guarded because the RC variant has no customer view to close.
    if (Style.CUSTOMER != Style.Versions.RC) customerView.closeView();
  }
}
