/*
 * Runs DNIPublicData against a JUnit temporary directory, with data under dir/data and logs under
 * dir/log, and reads back each day's list as socios_<today>.html. The tests cover HTML escaping of
 * names, refusal of an invalid DNI, the day total written by appClosing, a list file that cannot
 * be opened, and reading a card. The card test needs a PC/SC reader whose card is answered by
 * stubs/DNIeStandIn.java in a separate JVM.
 */
package main.java.pg.DNIePublicData;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.DataFormatException;

import javax.smartcardio.CardException;
import javax.smartcardio.TerminalFactory;
import javax.swing.JDialog;
import javax.swing.Timer;

import org.bouncycastle.asn1.x500.X500Name;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DNIPublicDataTest {
    @TempDir
    Path dir;
    /**
     * The date is computed once per test instance, in the dd-MM-yyyy form the tests expect in file
     * names and in the total line.
     */
    private final String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

    private DNIPublicData start() {
        return new DNIPublicData(dir + "/data", dir + "/log");
    }

    private String read(String fileName) throws Exception {
        return Files.readString(dir.resolve("data").resolve(fileName));
    }

    /**
     * Both numbers carry their DNI mod-23 control letters (12345678 mod 23 = 14 gives Z, and 0
     * gives T). The first name contains ', <, > and & to test escaping, and the second contains Ñ.
     */
    private DNIPublicData registerTwo() throws Exception {
        DNIPublicData app = start();
        app.writeNewMember("12345678Z", "O'BRIEN <DOE>, ANA & LUIS");
        app.writeNewMember("00000000T", "ESPAÑOL ESPAÑOL, JUAN");
        return app;
    }

    @Test
    void registeredMembersAreRowsOfTodaysList() throws Exception {
        registerTwo();
        String list = read("socios_" + today + ".html");
        // Each name cell must be escaped as an entity and followed on the next line, indented six
        // spaces, by its DNI cell.
        assertTrue(list.contains("<td>O&#39;BRIEN &lt;DOE&gt;, ANA &amp; LUIS</td>\n      <td>12345678Z</td>"), list);
        assertTrue(list.contains("<td>ESPAÑOL ESPAÑOL, JUAN</td>\n      <td>00000000T</td>"), list);
        // Rows must go before the closing table, body and html tags, and the file has no trailing
        // newline.
        assertTrue(list.endsWith("</tr>\n    </table>\n  </body>\n</html>"), list);
    }

    @Test
    void wrongDniIsRefusedAndNotWritten() throws Exception {
        DNIPublicData app = start();
        assertThrows(DataFormatException.class, () -> app.writeNewMember("12345678A", "PEREZ, ANA"));
        // read() would throw if the file were absent, so the list must exist even after a refused
        // write.
        assertFalse(read("socios_" + today + ".html").contains("PEREZ"));
    }

    @Test
    void closingAddsTheDayCountToTotal() throws Exception {
        registerTwo().appClosing();
        assertEquals("Entraron <b>2</b> personas el [ " + today + " ]<br/>\n\n", read("total-personas.html"));
    }

    @Test
    void memberNotSavedIsReportedAndNotCounted() throws Exception {
        // A directory placed at the list's path makes opening it as a file fail, and the later
        // total of 0 shows that a failed save is not counted.
        Files.createDirectories(dir.resolve("data").resolve("socios_" + today + ".html")); // no se puede abrir
        DNIPublicData app = start();
        assertThrows(IOException.class, () -> app.writeNewMember("12345678Z", "PEREZ, ANA"));
        app.appClosing();
        assertEquals("Entraron <b>0</b> personas el [ " + today + " ]<br/>\n\n", read("total-personas.html"));
    }

    @Test
    void readsPublicDataFromTheCard() throws Exception {
        DNIPublicData app = start();
        // No card process runs yet, so any connection failure must reach the caller as a
        // CardException with this fixed message.
        CardException noCard = assertThrows(CardException.class, app::getPublicDataFromCard);
        assertEquals("No ha sido posible conectar con la tarjeta", noCard.getMessage());

        Path card = dir.resolve("card.der");
        // The 300-character O value pushes the encoding past 255 bytes, which forces several READ
        // BINARY chunks, and the CN has an escaped comma and a suffix the parser drops.
        Files.write(card, new X500Name("O=" + "x".repeat(300)
                + ",SERIALNUMBER=12345678Z,CN=ESPAÑOL ESPAÑOL\\, JUAN (AUTENTICACIÓN)").getEncoded());
        Process standIn = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/DNIeStandIn.java", card.toString()).inheritIO().start();
        try {
            // Waits up to 30 seconds for the first reader to report the card before reading.
            assertTrue(TerminalFactory.getDefault().terminals().list().get(0).waitForCardPresent(30000));
            assertEquals(List.of("12345678Z", "ESPAÑOL ESPAÑOL, JUAN"), app.getPublicDataFromCard());

            // Leída demasiado pronto, sin DNI: se avisa y no se devuelven los datos
            Files.write(card, new X500Name("CN=ESPAÑOL ESPAÑOL\\, JUAN").getEncoded());
            // Every 100 ms this disposes any open JDialog, so a modal warning raised during the
            // read cannot block the test.
            Timer closer = new Timer(100, e -> { for (Window w : Window.getWindows()) if (w instanceof JDialog) w.dispose(); });
            closer.start();
            // The card process rereads the file on each command, so this read sees a CN with no
            // SERIALNUMBER and an empty DNI.
            assertThrows(CardException.class, app::getPublicDataFromCard);
            closer.stop();
        } finally {
            // The card process is destroyed even when an assertion fails.
            standIn.destroy();
        }
    }
}
