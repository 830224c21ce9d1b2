// Stand-in de un DNIe en un lector: no es código del programa ni un DNIe real.
// Tarjeta virtual para el lector virtual "Virtual PCD" de vsmartcard-vpcd (pcscd):
// se conecta a localhost:35963 y responde con los bytes del fichero 6004 que se le da,
// leído de nuevo en cada orden (cambiar el fichero es cambiar de tarjeta).
// Uso: java stubs/DNIeStandIn.java <fichero de la tarjeta>
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public class DNIeStandIn {
    // ATR sin bytes de interfaz, con los bytes históricos "DNIe"
    private static final byte[] ATR = {0x3B, 0x04, 'D', 'N', 'I', 'e'};
    private static final int GET_ATR = 4;

    public static void main(String[] args) throws IOException {
        Path file = Path.of(args[0]);
        try (Socket socket = new Socket("localhost", 35963)) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                byte[] message = new byte[in.readUnsignedShort()];
                in.readFully(message);
                byte[] answer;
                if (message.length > 1) {
                    answer = respond(message, Files.readAllBytes(file));
                } else if (message[0] == GET_ATR) {
                    answer = ATR;
                } else {
                    continue; // apagar, encender o reiniciar: sin respuesta
                }
                out.writeShort(answer.length);
                out.write(answer);
                out.flush();
            }
        }
    }

    private static byte[] respond(byte[] apdu, byte[] file) {
        switch (apdu[1] & 0xFF) {
            case 0xA4: // SELECT
                int id = apdu.length >= 7 ? (apdu[5] & 0xFF) << 8 | (apdu[6] & 0xFF) : -1;
                return id == 0x5015 || id == 0x6004 ? status(0x9000) : status(0x6A82);
            case 0xB0: // READ BINARY
                int offset = (apdu[2] & 0xFF) << 8 | (apdu[3] & 0xFF);
                int le = apdu.length > 4 && apdu[4] != 0 ? apdu[4] & 0xFF : 256;
                if (offset >= file.length) {
                    return status(0x6B00);
                }
                byte[] data = Arrays.copyOfRange(file, offset, Math.min(file.length, offset + le) + 2);
                data[data.length - 2] = (byte) 0x90;
                data[data.length - 1] = 0x00;
                return data;
            default:
                return status(0x6D00);
        }
    }

    private static byte[] status(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }
}
