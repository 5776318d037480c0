package com.dalvalor.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/** Saves an object of a draft (effects, actions) with Java serialization; ToffeeFileUtils.readObject reads it back. */
public class ToffeeObjectWriter {

    public static void writeObject(Object object, String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        }
    }
}
