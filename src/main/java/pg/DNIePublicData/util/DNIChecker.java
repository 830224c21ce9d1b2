package main.java.pg.DNIePublicData.util;

/** Herramienta que nos permite verificar la validez del DNI/NIE.
 *
 */
public class DNIChecker {
    // Constantes:
    private static final int DNI_NUMBER_COUNT= 8;
    // No. cuenta del DNI + C.C. sin guion.
    private static final int DNI_COUNT= 9;

     /** Verificar el DNI.
      * No se acepta el NIE.
      * @param dni NNNNNNNNC: DNI + Caracter de control.
      * @return Ristra y caracter de control validos.
      */
    public static boolean check(String dni) {
        boolean isValid= false;

        // Comprobando caso obvios
        if(null != dni && dni.length() == DNI_COUNT) {
                // Get the integer part
                int dniValue;
                try {
                    // parseUnsignedInt rejects signs and letters, so an NIE with a leading letter
                    // returns false. Eight digits always fit in an int.
                    dniValue= Integer.parseUnsignedInt(dni.substring(0,DNI_NUMBER_COUNT));
                } catch (NumberFormatException ex) {
                    return false;
                }
                // Calculate the expected control character
                String expectedLetter= String.valueOf("TRWAGMYFPDXBNJZSQVHLCKE".charAt(dniValue%23));
                // Get the control character from the dni string
                String dniLetter= dni.substring(DNI_NUMBER_COUNT, dni.length());
                // Check if expected and given control characters are equal
                isValid= expectedLetter.equals(dniLetter);
        }
        return isValid;
    }
}
