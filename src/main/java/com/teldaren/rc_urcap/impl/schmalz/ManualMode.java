/*
 * Builds a Swing panel whose two buttons switch the tool's suction and blow-off digital outputs,
 * plus a status row that shows whether a part is present from a tool input. The constructor
 * creates the buttons and the status box. One of the InitializeIO overloads must run before a
 * button is pressed or updateImages runs, because both read the IO fields. The timer from
 * scheduleUpdates refreshes the icons twice a second on the event thread, so the panel also
 * follows output changes made outside these buttons.
 */
package com.teldaren.rc_urcap.impl.schmalz;

import com.teldaren.rc_urcap.impl.Style;
import com.teldaren.rc_urcap.impl.installation_node.IOHandler;
import com.teldaren.rc_urcap.impl.installation_node.RcVisardInstallationNodeContribution;
import com.teldaren.rc_urcap.impl.language.TextResource;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.io.DigitalIO;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;

public class ManualMode {

    private IOHandler ioHandler;

    /**
     * Bound by InitializeIO, blowIO to tool_out[0] and suckIO to tool_out[1]; they stay null until
     * then.
     */
    private DigitalIO blowIO;
    private DigitalIO suckIO;
    private DigitalIO tool_in0;
    /**
     * tool_in1 is the input read by updateH2Status to decide between the part-present and no-part
     * states.
     */
    private DigitalIO tool_in1;


    public JButton suckButton;
    public JButton blowButton;

    public JLabel H2StatusImage;
    public JLabel H2StatusLabel;
    private Box H2StatusBox;

    private Style style;

    protected TextResource textResource;

    public ManualMode(final Style style, final TextResource textResource)
    {

        this.textResource = textResource;
        this.style = style;

        suckButton = new JButton(style.getSuctionInActive());


        blowButton = new JButton(style.getReleaseInActive());

        suckButton.setMaximumSize(style.getButtonIconSize());
        suckButton.setSize(style.getButtonIconSize());
        suckButton.setMinimumSize(style.getButtonIconSize());

        blowButton.setMaximumSize(style.getButtonIconSize());
        blowButton.setSize(style.getButtonIconSize());
        blowButton.setMinimumSize(style.getButtonIconSize());

        // Suction toggle: if suction is on it is switched off. Otherwise suction goes on and blow
        // is forced off, so this press never leaves both outputs on. Icons are set at once instead
        // of waiting for the next poll.
        suckButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                if (suckIO.getValue() == true) {
                    suckIO.setValue(false);
                    suckButton.setIcon(style.getSuctionInActive());
                    blowButton.setIcon(style.getReleaseInActive());
                }
                else {
                    //turn on suction
                    suckIO.setValue(true);
                    //blow must be deactivated
                    blowIO.setValue(false);
                    suckButton.setIcon(style.getSuctionActive());
                    blowButton.setIcon(style.getReleaseInActive());
                }
            }
        });

        blowButton.addActionListener(new ActionListener() {


            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Release toggle: if blow is on, both outputs go off. Otherwise suction goes off
                // before blow goes on, so a press moves the gripper straight from holding to
                // releasing.
                if (blowIO.getValue() == true) {
                    //release pressed while blowing: turn suction and blow off
                    suckIO.setValue(false);
                    blowIO.setValue(false);

                    blowButton.setIcon(style.getReleaseInActive());
                    suckButton.setIcon(style.getSuctionInActive());
                }
                else {
                    //turn on Air Blow
                    suckIO.setValue(false);
                    blowIO.setValue(true);

                    blowButton.setIcon(style.getReleaseActive());
                    suckButton.setIcon(style.getSuctionInActive());
                }
            }
        });


        // Built once here, so createManualModeControl places the same labels that updateH2Status
        // later updates. A Swing component has only one parent, so a second panel would take the
        // box from the first.
        H2StatusBox = createH2StatusBox();
    }

    private Box createH2StatusBox()
    {
        H2StatusImage = new JLabel();
        // The row starts in the no-part state and changes only on the first updateH2Status call.
        H2StatusImage.setIcon(new ImageIcon(getClass().getResource("/icons/disconnected.png")));
        H2StatusLabel = new JLabel(this.textResource.getStringByKey("noPartPresent"));

        Box grid = Box.createHorizontalBox();
        grid.setAlignmentX(Component.LEFT_ALIGNMENT);
        grid.add(H2StatusImage);
        grid.add(Box.createRigidArea(new Dimension(10, 0)));
        grid.add(H2StatusLabel);

        return grid;
    }

    public void InitializeIO(RcVisardInstallationNodeContribution gripperNode)
    {
        // The null guard makes only the first call, from either overload, bind the IO model; later
        // calls keep the earlier outputs and inputs.
        if (this.ioHandler == null)
        {
            this.ioHandler = new IOHandler(gripperNode.getProgramAPI().getIOModel());

            blowIO = ioHandler.getDigitalIO("tool_out[0]");
            suckIO = ioHandler.getDigitalIO("tool_out[1]");

            tool_in0 = ioHandler.getDigitalIO("tool_in[0]");
            tool_in1 = ioHandler.getDigitalIO("tool_in[1]");
        }
    }



    public void InitializeIO(ProgramAPIProvider papiProvider)
    {
        if (this.ioHandler == null)
        {
            // Same bindings as the other overload, with the IO model taken from the provider
            // instead of the installation node.
            this.ioHandler = new IOHandler(papiProvider.getProgramAPI().getIOModel());

            blowIO = ioHandler.getDigitalIO("tool_out[0]");
            suckIO = ioHandler.getDigitalIO("tool_out[1]");
            tool_in0 = ioHandler.getDigitalIO("tool_in[0]");
            tool_in1 = ioHandler.getDigitalIO("tool_in[1]");
        }
    }

    /**
     * Calls updateImages on the event thread every 500 ms until the returned timer is cancelled.
     */
    public Timer scheduleUpdates() {
        // A daemon timer does not keep the JVM alive. Its thread only posts work to the EventQueue
        // because Swing components must be changed on the event dispatch thread. A delay of 0
        // gives a first refresh at once, then one every 500 ms.
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            public void run() {
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        updateImages();
                    }
                });
            }
        }, 0, 500);
        return timer;
    }

    public void updateImages() {
        updateButtons();
        updateH2Status();
    }

    private void updateButtons(){
        // Icons follow the real output values, so an output changed by a running program shows
        // here within about 500 ms.
        if (blowIO.getValue())
        {
            blowButton.setIcon(style.getReleaseActive());
        }
        else {
            blowButton.setIcon(style.getReleaseInActive());
        }

        if (suckIO.getValue())
        {
            suckButton.setIcon(style.getSuctionActive());
        }
        else {
            suckButton.setIcon(style.getSuctionInActive());
        }
    }

    private void updateH2Status(){

        // A null tool_in1 is treated like a false input and shows the no-part state.
        if (tool_in1 != null && tool_in1.getValue() == true)
        {
            H2StatusImage.setIcon(new ImageIcon(getClass().getResource("/icons/connected.png")));
            H2StatusLabel.setText(this.textResource.getStringByKey("partPresent"));
        }
        else
        {
            H2StatusImage.setIcon(new ImageIcon(getClass().getResource("/icons/disconnected.png")));
            H2StatusLabel.setText(this.textResource.getStringByKey("noPartPresent"));
        }
    }





    /**
     * The style argument is used only for spacing; the buttons keep the icons of the constructor's
     * style. The buttons and status box are shared fields, so each call moves them into the newest
     * box.
     */
    public Box createManualModeControl(Style style)
    {
        Box helpVerticalBox = Box.createVerticalBox();
        helpVerticalBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        helpVerticalBox.setAlignmentY(Component.TOP_ALIGNMENT);

        JLabel layoutButtonTitle = new JLabel(this.textResource.getStringByKey("manualMode"));

        Font labelFont = layoutButtonTitle.getFont();
        // OR-ing with BOLD keeps any style the label font already has, such as italic, and adds
        // bold.
        layoutButtonTitle.setFont(labelFont.deriveFont(labelFont.getStyle() | Font.BOLD));

        helpVerticalBox.add(layoutButtonTitle);

        helpVerticalBox.add(style.createVerticalSpacing());


        Box buttonBox = Box.createHorizontalBox();
        buttonBox.setAlignmentX(Component.LEFT_ALIGNMENT);

        buttonBox.add(this.suckButton);
        buttonBox.add(Box.createRigidArea(new Dimension(30, 0)));
        buttonBox.add(this.blowButton);


        helpVerticalBox.add(buttonBox);

        helpVerticalBox.add(style.createVerticalSpacing());

        helpVerticalBox.add(H2StatusBox);


        return helpVerticalBox;



    }


}
