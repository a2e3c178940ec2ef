/*
 * Static helpers that read a whole file or stream into memory in 2048-byte chunks and then work on
 * the buffered bytes. decodeImage treats the input file's content as Base64 text and writes the
 * decoded bytes to a second file. decodeImageBitmap does the same decoding for a caller's stream
 * and turns the result into a Bitmap. encodeImage reads its input but only leaves an empty result
 * file behind. No state is shared between calls.
 */
package com.selvonor.posbillmobile.app.tableplan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;

public class Base64DeEncode {

    public static void encodeImage(String imagePath, String result) throws Exception {

        // The input is opened first, so a missing imagePath throws before the result file is
        // created or truncated.
        FileInputStream fileInputStreamReader = new FileInputStream(imagePath);
        byte[] bytes = new byte[2048];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int count;
        // read returns -1 only at end of file, and a chunk can be shorter than 2048 bytes, so only
        // count bytes are copied each time.
        while ((count = fileInputStreamReader.read(bytes, 0, 2048)) != -1) {
            outputStream.write(bytes, 0, count);
        }
        byte[] base64 = outputStream.toByteArray();
        // Only creates (or truncates) the result file; nothing is written to it.
        FileWriter fileOutputStream = new FileWriter(result);
        fileOutputStream.close();
        outputStream.close();
        fileInputStreamReader.close();

    }

    public static void decodeImage(String mainFile, String secondFile) throws Exception {

        FileInputStream fileInputStreamReader = new FileInputStream(mainFile);
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] bytes = new byte[2048];
            int count;
            while ((count = fileInputStreamReader.read(bytes, 0, 2048)) != -1) {
                outputStream.write(bytes, 0, count);
            }
            // Base64.DEFAULT accepts line breaks in the text. Malformed input makes Android's
            // decoder throw IllegalArgumentException before secondFile is opened.
            byte[] decodedBytes = Base64.decode(outputStream.toByteArray(), Base64.DEFAULT);
            // Creates secondFile, or truncates it if it already exists.
            FileOutputStream fileOutput = new FileOutputStream(secondFile);
            try {
                fileOutput.write(decodedBytes);
            } finally {
                fileOutput.close();
            }

            outputStream.close();
        } finally {
            // The outer finally closes the input even when decoding or writing throws.
            fileInputStreamReader.close();
        }

    }

    /**
     * Reads the stream to its end but does not close it, so the caller still owns the stream.
     */
    public static Bitmap decodeImageBitmap(InputStream inputStream) throws Exception {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] bytes = new byte[2048];
        int count;
        while ((count = inputStream.read(bytes, 0, 2048)) != -1) {
            outputStream.write(bytes, 0, count);
        }
        byte[] decodedBytes = Base64.decode(outputStream.toByteArray(), Base64.DEFAULT);
        // BitmapFactory returns null rather than throwing when the decoded bytes are not an image
        // format it understands, so callers must check for null.
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0,decodedBytes.length);

        return bitmap;

    }

    public static void main(String[] args) throws Exception {
    }
}
