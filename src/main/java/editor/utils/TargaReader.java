package editor.utils;

import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Reads a .tga image (through the TGA plug-in of ImageIO).
 */
public class TargaReader {

    public static Image getImage(String aPath) throws IOException {
        return ImageIO.read(new File(aPath));
    }
}
