/*
 * Loads an SVG asset as text, pulls out every d attribute with a regex, and parses each one into a
 * single shared Path, so all paths of the file become subpaths of one result. parse splits the
 * data into command letters and numbers and walks them with a current point, turning each command
 * into moveTo, lineTo, cubicTo, quadTo or close calls. Scaling is applied only after all data is
 * parsed, so coordinates inside parse stay in drawing units.
 */
package com.teltedor.measure.util.svg;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the path data ("d" of each path element, commands M L H V C Q Z, absolute or relative) of
 * an SVG in the assets as one android Path, scaled from the drawing size to the real size.
 */
public class SvgPathLoader {

    /**
     * Matches any attribute named d preceded by whitespace, in whatever element it sits; group 1
     * is the quoted value, which cannot contain a double quote.
     */
    private static final Pattern PATH_DATA = Pattern.compile("\\sd=\"([^\"]*)\"");
    /**
     * Separators such as commas and spaces match nothing and are skipped. A minus sign starts a
     * new number, so "10-5" yields 10 and -5, and a lone plus sign is dropped.
     */
    private static final Pattern TOKEN = Pattern.compile("[MmLlHhVvCcQqZz]|-?\\d*\\.?\\d+(?:[eE][-+]?\\d+)?");

    /**
     * size holds the drawing's width and height, then the real width and height; null when the
     * file cannot be read or holds no path.
     */
    public static Path loadPath(Context context, String assetPath, float[] size) {
        String svg;
        try {
            InputStream in = context.getAssets().open(assetPath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream; the loop also stops on a zero-length read.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            svg = out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
        Path path = new Path();
        Matcher m = PATH_DATA.matcher(svg);
        boolean found = false;
        while (m.find()) {
            found = true;
            // Each d value starts with its own current point at 0,0 but is added to the same Path.
            parse(m.group(1), path);
        }
        if (!found) {
            return null;
        }
        // Example: size {200, 100, 400, 50} scales x by 2 and y by 0.5, so a point at 50,40 ends
        // at 100,20. Without a usable size, the path stays in drawing units.
        if (size != null && size.length >= 4 && size[0] > 0 && size[1] > 0) {
            Matrix matrix = new Matrix();
            matrix.setScale(size[2] / size[0], size[3] / size[1]);
            path.transform(matrix);
        }
        return path;
    }

    private static void parse(String d, Path path) {
        Matcher t = TOKEN.matcher(d);
        java.util.List<String> tokens = new java.util.ArrayList<String>();
        while (t.find()) {
            tokens.add(t.group());
        }
        float x = 0, y = 0, startX = 0, startY = 0;
        // Starting as M makes numbers before any letter act as an absolute moveto.
        char cmd = 'M';
        int i = 0;
        while (i < tokens.size()) {
            String tok = tokens.get(i);
            if (Character.isLetter(tok.charAt(0))) {
                cmd = tok.charAt(0);
                i++;
                // Z also moves the current point back to the subpath start, so a following
                // relative command measures from there.
                if (cmd == 'Z' || cmd == 'z') {
                    path.close();
                    x = startX;
                    y = startY;
                }
                continue;
            }
            boolean rel = Character.isLowerCase(cmd);
            // Relative coordinates are all offsets from the point before the command, including
            // both control points of C and Q.
            float ox = rel ? x : 0, oy = rel ? y : 0;
            switch (Character.toUpperCase(cmd)) {
                case 'M':
                    x = ox + floatAt(tokens, i++);
                    y = oy + floatAt(tokens, i++);
                    path.moveTo(x, y);
                    startX = x;
                    startY = y;
                    // Further coordinate pairs after a moveto become lines, in the same relative
                    // or absolute mode.
                    cmd = rel ? 'l' : 'L';
                    break;
                case 'L':
                    x = ox + floatAt(tokens, i++);
                    y = oy + floatAt(tokens, i++);
                    path.lineTo(x, y);
                    break;
                case 'H':
                    x = ox + floatAt(tokens, i++);
                    path.lineTo(x, y);
                    break;
                case 'V':
                    y = oy + floatAt(tokens, i++);
                    path.lineTo(x, y);
                    break;
                case 'C': {
                    float x1 = ox + floatAt(tokens, i++), y1 = oy + floatAt(tokens, i++);
                    float x2 = ox + floatAt(tokens, i++), y2 = oy + floatAt(tokens, i++);
                    x = ox + floatAt(tokens, i++);
                    y = oy + floatAt(tokens, i++);
                    path.cubicTo(x1, y1, x2, y2, x, y);
                    break;
                }
                case 'Q': {
                    float x1 = ox + floatAt(tokens, i++), y1 = oy + floatAt(tokens, i++);
                    x = ox + floatAt(tokens, i++);
                    y = oy + floatAt(tokens, i++);
                    path.quadTo(x1, y1, x, y);
                    break;
                }
                // Only reached for numbers that follow Z or z, which are skipped one at a time.
                default:
                    i++;
            }
        }
    }

    /**
     * Every numeric token matched by TOKEN is valid for parseFloat. A command cut short makes get
     * throw IndexOutOfBoundsException, which neither parse nor loadPath catches.
     */
    private static float floatAt(java.util.List<String> tokens, int i) {
        return Float.parseFloat(tokens.get(i));
    }
}
