/*
 * Maintains an HTML members table in a file under a data directory, appending one row per call in
 * place. loadTemplate must run first: it opens or creates the file and writes the empty-table
 * template when the file is empty. writeNewRow then finds the closing table tag, overwrites it
 * with a new row and rewrites the closing tags after it. positionWriteNewRow carries the offset
 * just past the last row between calls, so later searches start there. deleteTemplate closes the
 * open file and removes it along with its directory.
 */
package main.java.pg.DNIePublicData.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HTMLWriter {
    //  Plantilla del fichero HTML de socios.
    private static String FILE_TEMPLATE
		= "<!DOCTYPE HTML>\n<html lang = \"en\">\n  <head>\n    <title>Listado de Socios</title>\n    <meta charset = \"UTF-8\" />\n    <style type = \"text/css\">\n    table, td, th {\n      border: 1px solid blue;\n    } \n    </style>\n  </head>\n  \n  <body>\n    <h1>Socios de Club Ejemplo</h1>\n    <table>\n      <tr>\n        <th>Apellidos, Nombre</th>\n        <th>DNI/NIE</th>\n        <th>Fecha</th>\n      </tr>   \n    </table>\n  </body>\n  \n</html>";
                    
    private RandomAccessFile randomFile;  
    private SimpleDateFormat dateFormat;        
    private String path;        
    /**
     * Offset just after the last row written, before the closing tags; it is zero until the first
     * row, so the first search scans from the start of the file.
     */
    private long positionWriteNewRow;

    public HTMLWriter(String path) {
        this.path = path;
        this.dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        File file= new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        positionWriteNewRow = 0;
    }

    // Escapa los caracteres especiales de HTML.
    private static String escapeHtml(String text) {
        // A null passes through unchanged, and the string concatenation in writeNewRow then writes
        // the text "null" into the cell.
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void writeNewRow(String dni, String name) throws IOException {
        String addName = "\n    <tr>\n" +
                "      <td>" + escapeHtml(name) + "</td>\n";
        String addDNI = "      <td>" + escapeHtml(dni) + "</td>\n";
        String addDate = "      <td>" + dateFormat.format(new Date())
                        + "</td>\n" +
                        "    </tr>";                
        String endChars = "\n    </table>\n  </body>\n</html>";
        // loadTemplate must have succeeded before any row can be written.
        if (randomFile == null) throw new IOException("No se ha podido abrir el fichero de socios");
                
        randomFile.seek(positionWriteNewRow);                

        String readLine = "";
        // Lines are read from the saved offset until one contains "</table>"; the file must have
        // such a line after that offset.
        do {
            readLine = randomFile.readLine();


        } while (!readLine.contains("</table>"));
          
        // Backing up nine bytes, the length of "</table>" plus its newline, puts the pointer on
        // the closing tag, so the new row overwrites it and everything after.
        if (randomFile.getFilePointer()-9 > 0) { // Terminating chars
            randomFile.seek(randomFile.getFilePointer()-9);
        }
        randomFile.write(addName.getBytes("UTF-8"));
        randomFile.write (addDNI.getBytes("UTF-8"));
        randomFile.write (addDate.getBytes("UTF-8"));
        // Saved before the closing tags, so the next call starts at the blank line that opens them
        // and finds "</table>" on the line after.
        positionWriteNewRow= randomFile.getFilePointer();
        // The closing tags are rewritten after the new row so the file still ends as a complete
        // HTML document.
        randomFile.write (endChars.getBytes());
  
	}

    public void loadTemplate(String fileName) throws IOException {
        String newFileName = String.format("%s.html", fileName );
        
        this.randomFile = new RandomAccessFile(this.path + "/" +
                                                newFileName, "rw");                
        
        // An existing non-empty file, such as one from an earlier run on the same day, is reused
        // as is, so new rows are added to it.
        if ( this.randomFile.length() == 0 ) {
            this.randomFile.write(FILE_TEMPLATE.getBytes());
            randomFile.seek(0);
        }
    }      
    
    public void deleteTemplate(String fileName) throws IOException {
        String newFileName = String.format("%s.html", fileName );
        this.randomFile.close();
        File file = new File(this.path + "/" + newFileName);
        File dir = new File(this.path);        
        if (file.exists() && dir.exists() ) {
            // The directory is deleted only if the file deletion succeeded, and File.delete fails
            // on a directory that still holds other files.
            boolean deleted = file.delete() && dir.delete();
            if (!deleted)  {
                throw new IOException("Can not delete the file and path:  " + this.path + "/" + newFileName);
            }
        } else {
            throw new IOException("Delete: no such file or directory: " + this.path + "/" + newFileName );
        }
    }
}
