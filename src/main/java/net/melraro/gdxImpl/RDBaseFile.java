/*
 * Static path helpers over java.io.File: existence checks, joining a directory and a child name,
 * taking a file's extension or name, reading a file's text, and listing a directory's files by
 * extension. Both "/" and the platform separator count as separators.
 */
package net.melraro.gdxImpl;

import com.welsatix.utils.MTFileUtils;

import java.io.File;
import java.util.ArrayList;

public class RDBaseFile {
    private static final String TAG = "RDBaseFile";

    public static boolean IsExist(String i_path){
        File file = new File(i_path);
        return file.exists();
    }

    /**
     * Adds a separator only when i_path lacks a trailing one; e.g. "/x" and "brdfLUT.png" give
     * "/x/brdfLUT.png", while "/x/" gives the same without doubling. A null i_path throws
     * NullPointerException.
     */
    public static String JoinString(String i_path,String i_sub) {
        String retPath = i_path;
        String separator = File.separator;
        if (retPath.endsWith(separator) || retPath.endsWith("/")) {
            retPath += i_sub;
        } else {
            retPath += separator;
            retPath += i_sub;
        }
        return retPath;
    }

    public static boolean IsMeaning(String i_str){
        if(null == i_str || i_str.isEmpty()){
            return false;
        }
        return true;
    }
    /**
     * Returns the text after the last dot, without the dot: "a.tar.gz" gives "gz"; no dot gives an
     * empty string.
     */
    public static String Extension(String i_path){
        int index = i_path.lastIndexOf('.');
        if(index == -1){
            return "";
        }else{
            return i_path.substring(index+1);
        }
    }
    /**
     * Tries the platform separator first, then '/', and returns the text after it; "a/b.png" gives
     * "b.png", and a path with neither gives an empty string.
     */
    public static String getFileName(String i_path){
        String retName = "";

        int index = i_path.lastIndexOf(File.separator);
        if(index == -1){
            index = i_path.lastIndexOf('/');
            if(index == -1){
                return retName;
            }
        }
        return i_path.substring(index + 1);
    }

    public static String GetStrFromFile(String i_path,String i_fileName){
        String strJson = "";
        String strPath = JoinString(i_path,i_fileName);
        if(IsMeaning(strPath)) {
            strJson = MTFileUtils.readFile(strPath);
        }
        return strJson;
    }

    /**
     * i_suffix is matched against Extension, so it carries no dot and case is ignored: "png"
     * matches "A.PNG". A missing or non-directory path gives an empty list, and order follows
     * listFiles.
     */
    public static ArrayList<String> getSuffixFiles(String i_path,String i_suffix){
        ArrayList<String> aRet = new ArrayList<>();
        File filePath = new File(i_path);
        File[] files = filePath.listFiles();

        if(null != files && files.length > 0){
            for(int i = 0;i<files.length;i++){
                String strFileName = files[i].getName();
                String extension = Extension(strFileName);
                if(extension.equalsIgnoreCase(i_suffix)){
                    String strPath = JoinString(i_path,strFileName);
                    aRet.add(strPath);
                }
            }
        }

        return aRet;
    }
}
