package main.java.pg.DNIePublicData.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Extrae el DNI/NIE y los apellidos y nombre del volcado ASN.1 imprimible
 * de los datos públicos del DNIe.
 */
public class ASN1DNIParser {
    private static final String SERIAL_NUMBER_OID = "2.5.4.5";
    private static final String COMMON_NAME_OID = "2.5.4.3";

    private String dni = "";
    private String name = "";

    /** Analizar el volcado ASN.1.
     * @param data Texto de ASN1Dump con los datos públicos.
     */
    public void parseData(String data) {
        dni = findValue(data, SERIAL_NUMBER_OID);
        // "APELLIDO1 APELLIDO2, NOMBRE (AUTENTICACIÓN)" sin el paréntesis final
        name = findValue(data, COMMON_NAME_OID).replaceFirst(" \\([^()]*\\)$", "");
    }

    // Valor de la línea que sigue al primer ObjectIdentifier(oid), o "".
    private static String findValue(String data, String oid) {
        // Pattern.quote keeps the dots of the OID literal. The value must sit on the very next
        // line, and the greedy group runs to the last ')' on it, so inner parentheses stay.
        Matcher matcher = Pattern.compile("ObjectIdentifier\\(" + Pattern.quote(oid)
                + "\\)\\s*\\R\\s*\\w+\\((.*)\\)").matcher(data);
        return matcher.find() ? matcher.group(1) : "";
    }

    public String getDni() {
        return dni;
    }

    public String getName() {
        return name;
    }
}
