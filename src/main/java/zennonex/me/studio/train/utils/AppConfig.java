package zennonex.me.studio.train.utils;

import zennonex.me.studio.train.R;

/**
 * Fixed settings of the app: the creations folder, the share text and the drawable ids of the
 * frames, shape masks and sticker categories. Paired arrays list the same items in the same order.
 */
public class AppConfig {

    // Folder under Environment.getExternalStorageDirectory() that holds the saved creations.
    public static String folderName = "Photo Frame Studio";
    public static String shareText = "Made with Photo Frame Studio";

    public static Integer[] frames = {
            R.drawable.frame1, R.drawable.frame2, R.drawable.frame3, R.drawable.frame4
    };
    public static Integer[] frameThumbnails = {
            R.drawable.frame1, R.drawable.frame2, R.drawable.frame3, R.drawable.frame4
    };

    public static Integer[] shapeMasks = {
            R.drawable.mask1, R.drawable.mask2, R.drawable.mask3, R.drawable.mask4
    };
    public static Integer[] shapeThumbnails = {
            R.drawable.mask1, R.drawable.mask2, R.drawable.mask3, R.drawable.mask4
    };

    public static Integer[] stickersCategory1 = {
            R.drawable.sticker_1_1, R.drawable.sticker_1_2, R.drawable.sticker_1_3
    };
    public static Integer[] stickersCategory2 = {
            R.drawable.sticker_2_1, R.drawable.sticker_2_2, R.drawable.sticker_2_3
    };
    public static Integer[] stickersCategory3 = {
            R.drawable.sticker_3_1, R.drawable.sticker_3_2, R.drawable.sticker_3_3
    };
    public static Integer[] stickersCategory4 = {
            R.drawable.sticker_4_1, R.drawable.sticker_4_2, R.drawable.sticker_4_3
    };
    public static Integer[] stickersCategory5 = {
            R.drawable.sticker_5_1, R.drawable.sticker_5_2, R.drawable.sticker_5_3
    };
    public static Integer[] stickersCategory6 = {
            R.drawable.sticker_6_1, R.drawable.sticker_6_2, R.drawable.sticker_6_3
    };
    public static Integer[] stickersCategory7 = {
            R.drawable.sticker_7_1, R.drawable.sticker_7_2, R.drawable.sticker_7_3
    };
    public static Integer[] stickersCategory8 = {
            R.drawable.sticker_8_1, R.drawable.sticker_8_2, R.drawable.sticker_8_3
    };
}
