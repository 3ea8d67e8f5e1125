/*
 * Builds a deliberately corrupted texmod file at a given path, keeping the field layout but
 * filling every field with random data. writeFile streams the sections in a fixed order: a 32-byte
 * signature field, random integers, zero padding, font records, then a series of marker-prefixed
 * text fields, and finally a literal trailer. writeIntValue and writeStringValue produce every
 * integer and text field, so the size of each field depends only on the lengths passed in, never
 * on the text. The process exits with status 0 on success or 1 on an I/O error.
 */
package com.rensavex.quest.texmodeditor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Écrit un texmod corrompu.
 */
public class TexmodCorruptor {
    // point d'entrée : le seul argument est le fichier à écrire
    public static void main(String[] args) {
        // With no argument, args[0] throws before any file is opened; a relative path is resolved
        // against the working directory.
        writeFile(new File(args[0]).getAbsolutePath());
    }

    /**
     * Only the order and byte length of each write define the layout, so inserting, removing or
     * resizing a call shifts every later field's offset.
     */
    static void writeFile(String absolutePath) {
        boolean ok = true;

        // FileOutputStream truncates an existing file, and try-with-resources closes it before
        // System.exit runs.
        try (OutputStream output = new FileOutputStream(absolutePath)) {
            // écrit la signature du mod
            writeStringValue(output, "QUEST MODDED", 32);

            // écrit des entiers aléatoires
            for (int i = 1; i < 5; i++) {
                // The loop runs four times (i = 1 to 4), writing eight little-endian ints, bounded
                // to 0–479 and 0–639 alternately; with the 32-byte signature this section ends at
                // offset 64.
                writeIntValue(output, (int) (Math.random() * 480));
                writeIntValue(output, (int) (Math.random() * 640));
            }

            // These three ints occupy bytes 64 to 75; the first two lie in 0–3 and the third in
            // 0–15.
            writeIntValue(output, (int) (Math.random() * 4));
            writeIntValue(output, (int) (Math.random() * 4));

            writeIntValue(output, (int) (Math.random() * 16));

            // écrit le padding
            output.write(new byte[]{0, 0, 0, 0});

            // écrit le nom des polices
            byte[] police = "data/font/0.ttf".getBytes(StandardCharsets.ISO_8859_1);
            // The record is zero-filled, so the 15-byte path is followed by 13 zero bytes; a path
            // longer than 28 bytes would make arraycopy throw.
            byte[] policeAvecPadding = new byte[28];
            System.arraycopy(police, 0, policeAvecPadding, 0, police.length);
            // Four records of one int (0–39) plus 28 path bytes give 32 bytes each, so fonts span
            // offsets 80 to 207 and text starts at 208.
            for (int i = 1; i < 5; i++) {
                writeIntValue(output, (int) (Math.random() * 40));
                output.write(policeAvecPadding);
            }

            // écrit tous les textes (remplacés par des octets aléatoires)
            output.write(new byte[]{-1, -1, -1, -1});
            // Each text field is a 4-byte marker (-1 writes 0xFF) followed by a field of the given
            // length; the string itself is never written, only its length argument counts.
            writeStringValue(output, "DEVELOPPEUR / CREATEUR / GAME DESIGNER - MARVELO", 92);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "AIDE AU GRAPHISME - JEAN EXEMPLE", 92);
            output.write(new byte[]{-1, -1, -1, -1});
            // This is the largest field: 763 random bytes and a final zero.
            writeStringValue(output, "Crédits", 764);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Options", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Haut", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Gauche", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Droite", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Bas", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Attaque", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Special", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Objet", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Pause", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Joueur 1", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Joueur 2", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Joueur 3", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Joueur 4", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "REPRENDRE", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "QUITTER (pause)", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "PAUSE", 28);
            // This marker differs from the others: 0xFF, 0x00, 0x00, 0xFF, used before the two
            // 76-byte fields.
            output.write(new byte[]{-1, 0, 0, -1});
            writeStringValue(output, "Appuyez sur SECONDAIRE et DEFENSE", 76);
            output.write(new byte[]{-1, 0, 0, -1});
            writeStringValue(output, "pour activer le mode duel", 76);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Chargement...", 60);
            // Markers are not all 4 bytes: this one is 12 bytes and the one before "CREDITS" is 8,
            // which matters when counting offsets.
            output.write(new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
            writeStringValue(output, "Retour", 20);
            output.write(new byte[]{-1, -1, -1, -1, -1, -1, -1, -1});
            writeStringValue(output, "CREDITS", 24);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Game Over", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Recommencer", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "1 J", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "2 J", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "3 J", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "4 J", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Selectionnez le nombre de joueurs", 76);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Guerrier", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Mage", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Voleur", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Conjurateur", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Choisissez une classe, Joueur ", 60);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, " !", 12);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Entrez une touche", 44);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Inconnu", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Musique", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Son", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "JOUER", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "OPTIONS", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "QUITTER (menu principal)", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Par MARVELO", 28);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "La bombadaboum", 44);
            output.write(new byte[]{-1, -1, -1, -1});
            // The 124-byte fields alternate with 44-byte ones from here to the end of the text
            // section.
            writeStringValue(output, "à ton avis ? Pov con", 124);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Collier brisé", 44);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Augmente les dégats de 25%", 124);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "CURSEUR DIVIN", 44);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Le curseur divin permet maintenant de frapper des cibles", 124);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "NUAGE MAGIQUE", 44);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Permet de voler au dessus de certains éléments du décors, comme l'eau par exemple", 124);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "SA FER PEUR !!!", 44);
            output.write(new byte[]{-1, -1, -1, -1});
            writeStringValue(output, "Vous pouvez sauter", 124);

            //écrit le texte de la console
            writeStringValue(output, "Texte console", 454);
            // Writes this text's own bytes as ISO-8859-1, one byte per accented character, with no
            // padding or terminating zero, so the file ends on its last character.
            output.write("Réalisé par Zephyrin (Zephyrin#0000 sur discord)".getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            // Bytes written before the failure stay in the file because FileOutputStream is
            // unbuffered; only the exit status reports the error.
            e.printStackTrace();
            ok = false;
        }

        // Exiting here ends the JVM, so any caller of writeFile never gets control back.
        System.exit(ok ? 0 : 1);
    }

    /**
     * Emits the low four bytes little-endian; for example 300 becomes 0x2C, 0x01, 0x00, 0x00.
     */
    private static void writeIntValue(OutputStream output, long value) throws IOException {
        for (int i = 0; i < 4; ++i) {
            output.write((int) (value & 0xFF));
            value >>= 8;
        }
    }

    // le texte est ignoré : écrit length - 1 octets aléatoires suivis d'un 0 final
    private static void writeStringValue(OutputStream output, String value, int length) throws IOException {
        // Writes length - 1 bytes, so with the final zero each field is exactly length bytes; a
        // length of 0 or less still writes one zero byte.
        for (int i = 0; i < length - 1; i++) {
            // A zero comes out with probability 2/length; for length 28 that is about 7%, and for
            // length 2 the condition always holds, so the field is all zeros.
            if ((int) (Math.random() * length) < 2) {
                output.write(0);
            } else {
                // Math.random() * 255 + 1 lies in [1, 256), so the truncated byte is 1 to 255 and
                // never zero here.
                output.write((int) (Math.random() * 255 + 1));
            }
        }
        // The terminating zero guarantees each field ends in 0 whatever random bytes precede it.
        output.write(0);
    }
}
