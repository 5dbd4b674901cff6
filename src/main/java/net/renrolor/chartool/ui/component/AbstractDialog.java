/*
 * Builds a dialog with a wrapping message at the top, a content panel that subclasses fill, and OK
 * and Cancel buttons at the bottom. Both buttons report to actionPerformed: Cancel disposes of the
 * dialog, and OK disposes of it only when the subclass's handleOK returns true. With
 * enableSavingPreferences, the dialog's size is read from a shared properties file keyed by the
 * dialog name, and it is written back there when the window closes.
 */
package net.renrolor.chartool.ui.component;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.renrolor.lib.AppUtil;

/**
 * A dialog with a message, a content panel and OK/Cancel. OK closes it only when {@link #handleOK()}
 * says so; Cancel closes it.
 *
 */
public abstract class AbstractDialog extends RPDialog implements ActionListener {
    /** The dialog sizes kept by dialog name. */
    private static final File SIZES = new File(AppUtil.getAppHome(null), "dialogs.properties");

    private final JPanel dialogPanel = new JPanel();
    private final JButton okButton = new JButton("OK");
    private final JButton cancelButton = new JButton("Cancel");

    public AbstractDialog(JFrame anOwner, String aTitle, String aDescription) {
        super(anOwner, aTitle);
        // Closing the window disposes of it, and windowClosed follows, which is where
        // enableSavingPreferences saves the size.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JTextArea message = new JTextArea(aDescription);
        message.setEditable(false);
        message.setOpaque(false);
        // A read-only, transparent, unfocusable text area serves as the message, so it wraps on
        // word boundaries without looking like, or being tabbed into as, an input.
        message.setFocusable(false);
        message.setLineWrap(true);
        message.setWrapStyleWord(true);

        okButton.setName("okButton");
        okButton.addActionListener(this);
        cancelButton.setName("cancelButton");
        cancelButton.addActionListener(this);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);
        // Pressing Enter clicks OK, so it also goes through handleOK rather than closing the
        // dialog directly.
        getRootPane().setDefaultButton(okButton);

        JPanel content = new JPanel(new BorderLayout(5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(message, BorderLayout.NORTH);
        // The centre takes the room left over by the message and the buttons, so the subclass's
        // panel grows when the dialog is resized.
        content.add(dialogPanel, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
    }

    public JPanel getDialogPanel() {
        return dialogPanel;
    }

    /** Gives the dialog the size it had when a dialog of its name last closed, and keeps its size on closing. */
    public void enableSavingPreferences() {
        // A name must be set before this call, since the sizes are keyed by getName().
        String size = loadSizes().getProperty(getName());
        if (size != null) {
            String[] wh = size.split("x");
            // A stored value such as "640x480" splits into width 640 and height 480; a malformed
            // value throws NumberFormatException or ArrayIndexOutOfBoundsException.
            setSize(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
        }
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent anEvent) {
                // The file is read again at closing rather than reusing the copy read at opening,
                // so sizes saved by other dialogs in the meantime are kept.
                Properties sizes = loadSizes();
                sizes.setProperty(getName(), getWidth() + "x" + getHeight());
                try (OutputStream out = new FileOutputStream(SIZES)) {
                    sizes.store(out, "Dialog sizes");
                } catch (IOException e) {
                    // the size is not kept
                }
            }
        });
    }

    private static Properties loadSizes() {
        Properties sizes = new Properties();
        // With no file, or when reading it fails, the result is empty or only partly filled, so
        // callers see no size.
        if (SIZES.exists()) {
            try (InputStream in = new FileInputStream(SIZES)) {
                sizes.load(in);
            } catch (IOException e) {
                // no sizes kept
            }
        }
        return sizes;
    }

    /** Does the dialog's work on OK; true closes the dialog. */
    protected abstract boolean handleOK();

    public void actionPerformed(ActionEvent anEvent) {
        if (anEvent.getSource() == okButton) {
            // When handleOK returns false the dialog stays open, which lets the subclass reject
            // the input and keep the user's entries.
            if (handleOK())
                dispose();
        } else if (anEvent.getSource() == cancelButton) {
            dispose();
        }
    }
}
