/*
 * Reaches the loader's hidden path list by reflection (the loader's class, or one of its
 * superclasses, must declare a field named pathList) and puts the folder first in its native
 * library directories. When those directories are a List, the lookup elements are rebuilt as well;
 * when they are an array, the array is replaced. Calling it again with the same folder changes
 * nothing. Any missing field or method is thrown to the caller.
 */
package com.bralefen.dynamicloader;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lets System.loadLibrary find the .so files of downloaded plugins: the plugin folder is put first
 * in the app class loader's native library directories (its DexPathList), so a library there wins
 * over one of the same name in the APK.
 */
public class PluginNativeHelper {

    public static void addNativeDirectory(Context context, String dir) throws Exception {
        File folder = new File(dir);
        // The folder is created before it is added, so it can be put in the search path before any
        // library has been downloaded into it.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        ClassLoader loader = context.getClassLoader();
        Object pathList = field(loader.getClass(), "pathList").get(loader);
        Field dirsField = field(pathList.getClass(), "nativeLibraryDirectories");
        Object dirs = dirsField.get(pathList);
        if (dirs instanceof List) {
            @SuppressWarnings("unchecked")
            List<File> list = (List<File>) dirs;
            // File equality compares paths, so a repeat call with the same dir string returns here
            // without adding a second entry.
            if (list.contains(folder)) {
                return;
            }
            List<File> all = new ArrayList<>(list);
            all.add(0, folder);
            dirsField.set(pathList, all);
            // Library lookup uses the path elements, not the directory list, so the elements are
            // rebuilt from the app dirs (plugin folder first) followed by the system dirs. Without
            // this step the new folder would not be searched.
            Field systemDirs = field(pathList.getClass(), "systemNativeLibraryDirectories");
            List<File> everything = new ArrayList<>(all);
            everything.addAll((Collection<File>) systemDirs.get(pathList));
            Object elements;
            try {
                Method make = method(pathList.getClass(), "makePathElements", List.class);
                elements = make.invoke(null, everything);
            } catch (NoSuchMethodException e) {
                Method make = method(pathList.getClass(), "makePathElements", List.class, File.class, List.class);
                elements = make.invoke(null, everything, null, new ArrayList<IOException>());
            }
            field(pathList.getClass(), "nativeLibraryPathElements").set(pathList, elements);
        } else if (dirs != null && dirs.getClass().isArray()) {
            int n = Array.getLength(dirs);
            for (int i = 0; i < n; i++) {
                if (folder.equals(Array.get(dirs, i))) {
                    return;
                }
            }
            // Array layout: a new array one slot longer is built with the folder at index 0. For
            // example, 2 dirs become 3, and the old entries move to slots 1 and 2.
            Object grown = Array.newInstance(File.class, n + 1);
            Array.set(grown, 0, folder);
            System.arraycopy(dirs, 0, grown, 1, n);
            dirsField.set(pathList, grown);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // Walks up the class chain because the field can be declared on a superclass of the given
        // class.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Method method(Class<?> type, String name, Class<?>... params) throws NoSuchMethodException {
        // Unlike field, this looks only on the given class itself, not its superclasses.
        Method m = type.getDeclaredMethod(name, params);
        m.setAccessible(true);
        return m;
    }
}
