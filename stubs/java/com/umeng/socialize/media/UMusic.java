// Stand-in for the UMeng share SDK: music to share (only its type is used).
package com.umeng.socialize.media;

public class UMusic extends BaseMediaObject {
}
