package cn.drabevex.android.sharetoken;

import com.dalviria.easyandroid.EasyTypeAction;

import java.util.List;

/**
 * What a share token stands for: the inherited title, type, action and args, and its images.
 */
public class ShareToken extends EasyTypeAction.TypeActionArgs {
    private List<String> img;

    public List<String> getImg() {
        return img;
    }
}
