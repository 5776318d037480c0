package com.bralefen.imagepicker.gallery;

import com.ixvavan.kuaiya.imagepicker.gallery.XiangceActivity;

/**
 * The photo picker under the name the live and H5 screens start it by: the app's picker
 * (XiangceActivity), which returns the chosen path under "pics" / "pics_array".
 */
public class GalleryActivity extends XiangceActivity {
}
