/*
 * Builds a Swing window with DNI/NIE and name fields and two buttons, hands each button press to
 * the DNIPublicDataObserver, and shows any failure in an error dialog. "Leer DNIe" fills the
 * fields from the list the observer returns, with the DNI at index 0 and the name at index 1.
 * "Registrar socio" sends both field texts to the observer and clears them only on success.
 * Closing the window calls observer.appClosing() before the frame exits, and the public enable,
 * disable and error methods let outside callers drive the read button and report card errors.
 */
package main.java.pg.DNIePublicData.views;

import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.DataFormatException;

import javax.smartcardio.CardException;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import main.java.pg.DNIePublicData.DNIPublicDataObserver;

/** Ventana de la recepción: lee el DNIe y registra al socio.
 */
public class DNIPublicDataView extends JFrame {
    private final DNIPublicDataObserver observer;
    private final JTextField dniField = new JTextField(10);
    private final JTextField nameField = new JTextField(30);
    private final JButton getDataButton = new JButton("Leer DNIe");
    private final JButton writeMemberButton = new JButton("Registrar socio");

    public DNIPublicDataView(DNIPublicDataObserver observer) {
        super("Datos públicos del DNIe");
        this.observer = observer;

        // A grid of 3 rows by 2 columns is filled in add() order, so the two label/field pairs
        // take the first two rows and the two buttons share the last row.
        JPanel panel = new JPanel(new GridLayout(3, 2, 5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel("DNI/NIE"));
        panel.add(dniField);
        panel.add(new JLabel("Apellidos y nombre"));
        panel.add(nameField);
        panel.add(getDataButton);
        panel.add(writeMemberButton);
        add(panel);
        // Packing sizes the frame to its contents, with the fields at 10 and 30 columns.
        pack();

        getDataButton.addActionListener(e -> getData());
        writeMemberButton.addActionListener(e -> writeMember());
        // JFrame passes windowClosing to the listeners below before it applies EXIT_ON_CLOSE, so
        // appClosing() finishes its work before the JVM ends.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); // tras appClosing()
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                try {
                    observer.appClosing();
                } catch (IOException ex) {
                    // The failure only goes to the root logger; no dialog is shown and the exit
                    // still happens.
                    Logger.getLogger("").log(Level.SEVERE, "Error al cerrar la aplicación: {0}", ex.getMessage());
                }
            }
        });
    }

    private void getData() {
        try {
            // The returned list must have at least two elements, DNI first and then name; an
            // IndexOutOfBoundsException is not caught here.
            List<String> publicData = observer.getPublicDataFromCard();
            dniField.setText(publicData.get(0));
            nameField.setText(publicData.get(1));
        } catch (CardException ex) {
            showCardException(ex);
        } catch (IOException ex) {
            showError("Error al leer la tarjeta: " + ex.getMessage());
        }
    }

    private void writeMember() {
        try {
            // The fields are cleared only when writeNewMember returns normally; after a
            // DataFormatException or IOException the typed values stay for correction and retry.
            observer.writeNewMember(dniField.getText(), nameField.getText());
            dniField.setText("");
            nameField.setText("");
        } catch (DataFormatException ex) {
            showError("El DNI/NIE no es válido.");
        } catch (IOException ex) {
            showError("No es posible registrar el socio: " + ex.getMessage());
        }
    }

    public void disableGetData() {
        getDataButton.setEnabled(false);
    }

    public void enableGetData() {
        getDataButton.setEnabled(true);
    }

    public void showCardException(CardException ex) {
        showError(ex.getMessage());
    }

    private void showError(String message) {
        // The dialog is modal and centred on this frame, and it blocks until the user dismisses
        // it.
        JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
    }
}
