package main.java.pg.DNIePublicData.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.util.ASN1Dump;

/** Acceso al DNIe por PC/SC para leer sus datos públicos (sin PIN).
 */
public class DNIeCard {
    // Bytes como máximo en cada READ BINARY
    private static final int MAX_CHUNK = 255;
    /**
     * Status for a READ BINARY offset past the end of the file.
     */
    private static final int SW_OK = 0x9000;
    private static final int SW_WRONG_OFFSET = 0x6B00;

    private Card card;
    private CardChannel channel;

    /** Conectar con la primera tarjeta presente en un lector.
     * @throws CardException No hay servicio, lector o tarjeta.
     */
    public void connect() throws CardException {
        List<CardTerminal> terminals;
        try {
            terminals = TerminalFactory.getDefault().terminals().list();
        } catch (CardException ex) {
            throw new CardException("No hay servicio de lectores de tarjetas: " + ex.getMessage(), ex);
        }
        if (terminals.isEmpty()) {
            throw new CardException("No hay ningún lector de tarjetas");
        }
        for (CardTerminal terminal : terminals) {
            if (terminal.isCardPresent()) {
                // "*" accepts any protocol, and the first terminal holding a card wins; later
                // readers are not tried.
                card = terminal.connect("*");
                channel = card.getBasicChannel();
                return;
            }
        }
        throw new CardException("No hay ninguna tarjeta en el lector");
    }

    /** Leer el fichero 6004 (directorio de certificados) del DF 5015.
     * @return Datos públicos en ASN.1 imprimible.
     * @throws CardException Error al seleccionar o sin datos.
     * @throws IOException Codificación ASN.1 errónea.
     */
    public String readPublicData() throws CardException, IOException {
        // Order matters: 6004 is selected by ID after its DF 5015. A failed select throws before
        // any read.
        select(0x50, 0x15);
        select(0x60, 0x04);

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int offset = 0;
        while (true) {
            ResponseAPDU response = channel.transmit(
                    new CommandAPDU(0x00, 0xB0, offset >> 8, offset & 0xFF, MAX_CHUNK));
            // If the file length is an exact multiple of 255, the read after the last full chunk
            // gets 6B00 and ends here.
            if (response.getSW() == SW_WRONG_OFFSET) break;
            byte[] chunk = response.getData();
            data.write(chunk);
            offset += chunk.length;
            // A short or empty chunk means the end of the file. Both cases end the loop, since 0 <
            // MAX_CHUNK.
            if (chunk.length < MAX_CHUNK) break;
        }

        // Only the first ASN.1 object is decoded, and any trailing bytes are ignored. An empty
        // file gives null.
        ASN1Primitive object = new ASN1InputStream(data.toByteArray()).readObject();
        if (object == null) {
            throw new CardException("La tarjeta no tiene datos públicos");
        }
        return ASN1Dump.dumpAsString(object);
    }

    private void select(int idHigh, int idLow) throws CardException {
        ResponseAPDU response = channel.transmit(
                new CommandAPDU(new byte[]{0x00, (byte) 0xA4, 0x00, 0x00, 0x02, (byte) idHigh, (byte) idLow}));
        if (response.getSW() != SW_OK) {
            throw new CardException(String.format("No se pudo seleccionar %02X%02X: %04X", idHigh, idLow, response.getSW()));
        }
    }

    /** Desconectar de la tarjeta; nada si no se llegó a conectar.
     */
    public void disconnect() {
        if (card != null) {
            try {
                // Close errors are dropped, so disconnect never throws. Clearing card makes a
                // second call do nothing.
                card.disconnect(false);
            } catch (CardException ex) {
            }
            card = null;
        }
    }
}
