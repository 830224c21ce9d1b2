/*
 * Checks ASN1DNIParser on ASN1Dump text of X500Name values: the SERIALNUMBER and CN values are
 * extracted, the trailing parenthesised suffix is removed and the escaped comma becomes a plain
 * one, and a name lacking both attributes yields empty strings.
 */
package main.java.pg.DNIePublicData.util;

import static org.junit.jupiter.api.Assertions.*;

import org.bouncycastle.asn1.util.ASN1Dump;
import org.bouncycastle.asn1.x500.X500Name;
import org.junit.jupiter.api.Test;

class ASN1DNIParserTest {
    @Test
    void takesSerialNumberAndCommonNameWithoutSuffix() {
        ASN1DNIParser parser = new ASN1DNIParser();
        parser.parseData(ASN1Dump.dumpAsString(
                new X500Name("C=ES,SERIALNUMBER=12345678Z,CN=ESPAÑOL ESPAÑOL\\, JUAN (AUTENTICACIÓN)")));
        assertEquals("12345678Z", parser.getDni());
        assertEquals("ESPAÑOL ESPAÑOL, JUAN", parser.getName());
    }

    @Test
    void missingValuesAreEmpty() {
        ASN1DNIParser parser = new ASN1DNIParser();
        parser.parseData(ASN1Dump.dumpAsString(new X500Name("C=ES,O=Club")));
        assertEquals("", parser.getDni());
        assertEquals("", parser.getName());
    }
}
