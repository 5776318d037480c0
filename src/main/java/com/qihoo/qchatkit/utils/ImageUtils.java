/*
 * Maps a remote URL to a local file in PathUtil's image directory, named by the text after the
 * last slash. For example, ".../a/b.jpg" becomes dir + "/b.jpg".
 */
package com.qihoo.qchatkit.utils;

public class ImageUtils {
    
    public static String getImagePath(String remoteUrl){
        String imageName = remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1, remoteUrl.length());
        return PathUtil.getInstance().getImagePath()+"/"+imageName;
        
    }
    public static String getThumbnailImagePath(String thumbRemoteUrl){
        String imageName = thumbRemoteUrl.substring(thumbRemoteUrl.lastIndexOf("/") + 1, thumbRemoteUrl.length());
        // Thumbnails get a "th" prefix, so ".../b.jpg" becomes dir + "/thb.jpg". A URL with no
        // slash uses the whole string as the name.
        return PathUtil.getInstance().getImagePath()+ "/"+"th"+imageName;
        
    }
}
