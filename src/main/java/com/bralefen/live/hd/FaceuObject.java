/*
 * Gson model for the "texture" JSON array, each entry carrying an image name and a frame count
 * read from "imageName" and "mframeCount". Any field missing from the JSON stays null.
 */
package com.bralefen.live.hd;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FaceuObject {

    @SerializedName("texture")
    @Expose
    private List<Texture> textures = null;

    public List<Texture> getTextures() {
        return textures;
    }

    public class Texture {

        @SerializedName("imageName")
        @Expose
        private String imageName;
        @SerializedName("mframeCount")
        @Expose
        private Integer frameCount;

        public String getImageName() {
            return imageName;
        }

        public Integer getFrameCount() {
            return frameCount;
        }
    }

}
