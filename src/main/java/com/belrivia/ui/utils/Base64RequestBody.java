/*
 * Reads a file whole into an array sized from its length at the time of the call; readFully fails
 * with EOFException if fewer bytes arrive.
 */
package com.belrivia.ui.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Base64RequestBody {

    /** The whole file, as bytes. */
    public static byte[] readFile(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        }
        return data;
    }
}
