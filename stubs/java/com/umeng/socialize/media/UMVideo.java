// Stand-in for the UMeng share SDK: a video to share (only its type is used).
package com.umeng.socialize.media;

public class UMVideo extends BaseMediaObject {
}
