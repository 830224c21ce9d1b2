/*
 * Covers HTMLWriter templates in a data folder under a temporary directory: loadTemplate("socios")
 * leaves data/socios.html on disk, and deleteTemplate removes that file together with the emptied
 * folder.
 */
package main.java.pg.DNIePublicData.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HTMLWriterTest {
    @TempDir
    Path dir;

    @Test
    void deleteTemplateRemovesFileAndFolder() throws IOException {
        Path data = dir.resolve("data");
        HTMLWriter writer = new HTMLWriter(data.toString());
        writer.loadTemplate("socios");
        assertTrue(Files.exists(data.resolve("socios.html")));
        writer.deleteTemplate("socios");
        // The folder itself must be gone, not just the file.
        assertFalse(Files.exists(data));
    }

    @Test
    void deletingMissingTemplateFails() throws IOException {
        HTMLWriter writer = new HTMLWriter(dir.resolve("data").toString());
        writer.loadTemplate("socios");
        // Deleting a name that was never loaded must throw IOException.
        assertThrows(IOException.class, () -> writer.deleteTemplate("otro"));
    }
}
