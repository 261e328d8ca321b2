package com.ksyun.media.streamer.filter.imgtex;

/** Stand-in for the KSY streamer SDK's texture filter (no registry serves it). */
public class ImgTexFilterBase extends ImgFilterBase {
}
