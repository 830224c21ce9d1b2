package main.java.pg.DNIePublicData;

import java.io.IOException;
import java.util.List;
import java.util.zip.DataFormatException;

import javax.smartcardio.CardException;

/** Esta interface llamada desde el propio view se implementa en DNIPublicData
 * para notificarle eventos.  Delega la responsabilidad.
 */
public interface DNIPublicDataObserver {

    /** Leer del DNI tarjeta y retornar datos públicos.
     * Incluye DNI/NIE y apellidos y nombre.
     * @return Lista con DNI y Apellidos y nombre.
     * @throws CardException No es posible obtener los datos de la tarjeta.
     * @throws IOException Error al leer o decodificar los datos de la tarjeta.
     */
    public List<String> getPublicDataFromCard() throws CardException, IOException ;

    /** Notificar un nuevo socio.
     * @param dni DNI del nuevo socio.
     * @param name Apellidos y nombre del nuevo socio.
     * @throws DataFormatException La validación del DNI ha sido errónea.
     * @throws IOException No se ha podido escribir el socio.
     */
    public void writeNewMember(String dni, String name) throws DataFormatException, IOException;

    /** Tarea realizada al cerrar la aplicación.
     * @throws IOException Error de escritura.
     */
    public void appClosing() throws IOException;

}
