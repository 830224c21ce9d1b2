/*
 * Runs a card-reader attendance app. main sets the look and feel and builds this object, whose
 * constructor opens today's members HTML file through HTMLWriter and then attaches a timestamped
 * XML log file to the root logger. The view calls back through the observer methods:
 * getPublicDataFromCard reads the card into [dni, name], writeNewMember validates the DNI, appends
 * a row and bumps the session counter, and appClosing appends that counter to a running totals
 * file. The counter and writer live for the whole session, so the totals line reflects only
 * members written since startup.
 */
package main.java.pg.DNIePublicData;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.DataFormatException;

import javax.smartcardio.CardException;
import javax.swing.UIManager;

import main.java.pg.DNIePublicData.util.ASN1DNIParser;
import main.java.pg.DNIePublicData.util.CountPeople;
import main.java.pg.DNIePublicData.util.DNIChecker;
import main.java.pg.DNIePublicData.util.DNIeCard;
import main.java.pg.DNIePublicData.util.HTMLWriter;
import main.java.pg.DNIePublicData.views.DNIPublicDataView;

public class DNIPublicData implements DNIPublicDataObserver {
    public static final String MEMBERS_FILE_NAME = "socios";
    public static final String LOGGER_FILE_NAME = "logger.xml";

    private DNIPublicDataView pdrView;
    private HTMLWriter htmlWriter;
    private SimpleDateFormat dateFormat;
    /**
     * Starts at zero on each run and is increased only after a row is actually written, so it
     * counts this session's successful writes.
     */
    private CountPeople peopleCount;
    private String dataPath;

    public DNIPublicData(String dataPath, String logPath) {
        this.dataPath = dataPath;
        this.pdrView = new DNIPublicDataView(this );
        this.htmlWriter = new HTMLWriter(this.dataPath);
        this.peopleCount = new CountPeople(); // Comenzamos contando

        try {
            this.dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            // The file name follows the pattern socios_dd-MM-yyyy, so launches on the same day
            // reopen and extend one file, while a new day starts a fresh one.
            String templateName = String.format("%s_%s", MEMBERS_FILE_NAME, dateFormat.format(new Date()) );
            this.htmlWriter.loadTemplate(templateName);
        } catch (IOException ex) {
            Logger.getLogger("").log(Level.SEVERE,"No es posible crear el fichero de socios. {0}", ex.getMessage());
        }
        // Called after the template is loaded, so a failure logged above reaches only the root
        // logger's existing handlers, not the new log file.
        initializeLogger(logPath);
    }

    /**  Inicializar el logger del sistema.
     */
    private void initializeLogger(String logPath) {
        Handler handler = null;
        try {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
            Date date = new Date();
            // Produces names like <logPath>/yyyy-MM-dd HH-mm-ss_logger.xml, so each launch gets
            // its own log; FileHandler writes XML records by default.
            String pathFileName = String.format("%s/%s_%s", logPath,
                dateFormat.format(date), LOGGER_FILE_NAME);

            File file= new File(logPath);
            // mkdir creates only the last directory level, so the parent of logPath must already
            // exist.
            if (!file.exists()) {
                file.mkdir();
            }
                
            // If the handler can't be created, the exception is dropped and logging goes only to
            // the root logger's existing handlers.
            handler = new FileHandler(pathFileName);
            Logger.getLogger("").addHandler(handler);
        }
        catch ( IOException | SecurityException ex) {
        }
    }

    public void startView() {
        // Showing the window is queued on the Swing event thread rather than done on the caller's
        // thread.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                pdrView.setVisible(true);
            }
        });
    }

    @Override
    public List<String> getPublicDataFromCard() throws CardException, IOException {
        List<String> publicData = new ArrayList<>();
        DNIeCard dnieCard = new DNIeCard();
        try {
            // The read button stays disabled while the card is in use; the finally block
            // re-enables it and disconnects on every exit path.
            this.pdrView.disableGetData();
            dnieCard.connect();
            String ASN1printablePublicData = dnieCard.readPublicData();
            ASN1DNIParser asn1Dec = new ASN1DNIParser();
            asn1Dec.parseData(ASN1printablePublicData);

            publicData.add( asn1Dec.getDni() );
            // Comprobar si se ha intentado leer demasiado pronto
            if ( publicData.get(0).length() > 9 ||  publicData.get(0).isEmpty()) {
                CardException ex = new CardException("Error al leer el DNI: Se ha intentado obtener demasiado pronto. \n" +
                                            "¡Reinsertar el DNI y esperar a que el led del lector termine de parpadear!");
                this.pdrView.showCardException(ex);
                throw ex;
            }

            publicData.add(asn1Dec.getName());

        } catch (CardException ex) {
            Logger.getLogger("").log(Level.SEVERE,"No es posible interactuar con la tarjeta {0}", ex.getMessage());
            // Every CardException, including the early-read one above, reaches the caller with
            // this generic message; the original message goes only to the log.
            throw new CardException("No ha sido posible conectar con la tarjeta");
        } catch (IOException ex) {
            Logger.getLogger("").log(Level.SEVERE,"Error en la tarjeta -> {0}", ex.getMessage());
            throw ex;
        } finally {
            this.pdrView.enableGetData();//Habilitar el botón de leer datos
            dnieCard.disconnect();
        }

        if (publicData.size() != 2) throw new CardException("No hay suficientes datos");
        return publicData;
    }
    
    /** Escribir nuevo socio
     * @param dni DNI/NIE del nuevo socio.
     * @param name Apellidos y nombre del nuevo socio.
     * @throws java.util.zip.DataFormatException Error en el formato del DNI/NIE.
     * @throws IOException No se ha podido escribir el socio; no se cuenta.
     */
    @Override
    public void writeNewMember(String dni, String name) throws DataFormatException, IOException {

        // DNIChecker accepts only eight digits plus the matching control letter, so NIEs are
        // rejected here. For example, 12345678Z passes because 12345678 % 23 is 14, the index of Z
        // in the letter table.
        if (DNIChecker.check(dni) ) {
            try {
                this.htmlWriter.writeNewRow(dni, name);
                // The count goes up only after writeNewRow returns, so a failed write leaves it
                // unchanged.
                this.peopleCount.addOnePerson();
            } catch (IOException ex) {
                Logger.getLogger("").log(Level.SEVERE,"No es posible escribir el miembro: {0}-{1}. {2}",
                                    new Object[]{dni, name, ex.getMessage()});
                throw ex;
            }
        } else {
            throw new DataFormatException("No se pudo checkear");
        }
    }

    /** Al terminar la aplicación, añade al contador total el nuevo número
     * de personas. También agrega la fecha.
     * @throws IOException No ha sido posible escribir en el fichero HTML.
     */
    @Override
    public void appClosing() throws IOException {
        RandomAccessFile file = null;
        dateFormat = new SimpleDateFormat("dd-MM-yyyy");

        try {
            // Opening in "rw" mode creates the totals file if it is missing; seeking to its length
            // then makes each close append one line instead of overwriting.
            file = new RandomAccessFile(this.dataPath + "/total-personas.html", "rw");
            String date = dateFormat.format(new Date());
            // For twelve members written in this run, this gives "Entraron <b>12</b> personas el [
            // dd-MM-yyyy ]<br/>" followed by two newlines.
            String lineToWrite = String.format("Entraron <b>%d</b> personas el [ %s ]<br/>\n\n", peopleCount.getPeople(), date);
            file.seek(file.length());
            file.write(lineToWrite.getBytes());
        } catch (FileNotFoundException ex) {
            // Only a failure to open is logged and absorbed; write errors propagate to the caller
            // after the finally block closes the file.
            Logger.getLogger(DNIPublicData.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            if (file != null) file.close();
        }
    }

    /**
     * The data and log directories are relative to the working directory the app is started from.
     */
    public static void main(String args[]) {
         /* Estableciendo UI Nimbus */
        try {
            // Nimbus is used when installed; otherwise the default look and feel stays, and any
            // failure is logged without stopping startup.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(DNIPublicDataView.class.getName()).log(Level.SEVERE, null, ex);
        }

    /* Creando la ventana */
        DNIPublicData DNIPublicDataRetriever = new DNIPublicData("./data", "./log");
        DNIPublicDataRetriever.startView();
    }

}
