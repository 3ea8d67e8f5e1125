/*
 * Checks the corruptor's output by running its main once per output path, then reading the file it
 * wrote. The checks cover the exit status, the fixed byte layout of the file and stderr on
 * failure.
 */
package com.rensavex.quest.texmodeditor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * writeFile termine la JVM : chaque test lance le main dans une JVM fille, comme le jar.
 */
public class TexmodCorruptorTest {
    @TempDir
    static Path dossier;

    /**
     * The child uses the running JVM's java binary, with the code-source location of the compiled
     * classes as its classpath. The output path is its only argument. Stdout is discarded but
     * stderr stays readable, and the call blocks until the child exits.
     */
    private static Process lance(Path sortie) throws Exception {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        String classes = Paths.get(TexmodCorruptor.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        Process process = new ProcessBuilder(java, "-cp", classes, TexmodCorruptor.class.getName(), sortie.toString())
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        process.waitFor();
        return process;
    }

    /**
     * Each of the eleven little-endian ints from offset 32 must lie in [0, bound); the last one
     * sits at 72, just before the zero int at 76. Four 32-byte records start at 80: for example,
     * record 2 has its size int at 144 and its path bytes at 148 to 175.
     */
    private static void verifieLayout(byte[] octets) {
        assertEquals(4102, octets.length);
        assertEquals(0, octets[31]);
        ByteBuffer buffer = ByteBuffer.wrap(octets).order(ByteOrder.LITTLE_ENDIAN);
        int[] bornes = {480, 640, 480, 640, 480, 640, 480, 640, 4, 4, 16};
        for (int i = 0; i < bornes.length; i++) {
            int valeur = buffer.getInt(32 + 4 * i);
            assertTrue(valeur >= 0 && valeur < bornes[i], "int " + i + " = " + valeur);
        }
        assertEquals(0, buffer.getInt(76));
        // copyOf pads the path with zero bytes up to 28, so the unused tail of each record must be
        // zero.
        byte[] police = Arrays.copyOf("data/font/0.ttf".getBytes(StandardCharsets.ISO_8859_1), 28);
        for (int i = 0; i < 4; i++) {
            int debut = 80 + 32 * i;
            int taille = buffer.getInt(debut);
            assertTrue(taille >= 0 && taille < 40, "police " + i + " = " + taille);
            assertArrayEquals(police, Arrays.copyOfRange(octets, debut + 4, debut + 32));
        }
        assertArrayEquals(new byte[]{-1, -1, -1, -1}, Arrays.copyOfRange(octets, 208, 212));
        assertArrayEquals(new byte[]{-1, 0, 0, -1}, Arrays.copyOfRange(octets, 1680, 1684));
        assertArrayEquals(new byte[]{-1, 0, 0, -1}, Arrays.copyOfRange(octets, 1760, 1764));
        // ISO-8859-1 encodes each accented letter as one byte, so the credit's length matches the
        // bytes at the end of the file.
        byte[] credit = "Réalisé par Zephyrin (Zephyrin#0000 sur discord)".getBytes(StandardCharsets.ISO_8859_1);
        assertArrayEquals(credit, Arrays.copyOfRange(octets, octets.length - credit.length, octets.length));
    }

    @Test
    void ecritUnTexmodCorrompu() throws Exception {
        Path premier = dossier.resolve("a.texmod");
        Path second = dossier.resolve("b.texmod");
        assertEquals(0, lance(premier).exitValue());
        assertEquals(0, lance(second).exitValue());
        byte[] a = Files.readAllBytes(premier);
        byte[] b = Files.readAllBytes(second);
        verifieLayout(a);
        verifieLayout(b);
        // The two runs must differ while both still pass the layout checks, so some checked fields
        // vary between runs.
        assertFalse(Arrays.equals(a, b));
    }

    @Test
    void dossierAbsentSortAvecUn() throws Exception {
        // The parent folder is never created, so the write must fail: the child exits with 1,
        // names FileNotFoundException on stderr and leaves no file.
        Path sortie = dossier.resolve("absent").resolve("a.texmod");
        Process process = lance(sortie);
        String erreurs = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(1, process.exitValue());
        assertTrue(erreurs.contains("java.io.FileNotFoundException"), erreurs);
        assertFalse(Files.exists(sortie));
    }
}
