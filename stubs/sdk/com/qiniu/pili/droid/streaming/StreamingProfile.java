package com.qiniu.pili.droid.streaming;

/**
 * Stand-in for Qiniu PLDroid streaming's stream profile: the publish URL, the audio and video
 * encoding and the encoding size and orientation. It keeps what it is given.
 */
public class StreamingProfile {
    public enum EncoderRCModes { QUALITY_PRIORITY, BITRATE_PRIORITY }

    public enum ENCODING_ORIENTATION { PORT, LAND }

    public static class VideoProfile {
        public final int fps;
        public final int bitrate;

        public VideoProfile(int fps, int bitrate) {
            this.fps = fps;
            this.bitrate = bitrate;
        }
    }

    public static class AudioProfile {
        public final int sampleRate;
        public final int bitrate;

        public AudioProfile(int sampleRate, int bitrate) {
            this.sampleRate = sampleRate;
            this.bitrate = bitrate;
        }
    }

    public static class AVProfile {
        public final VideoProfile video;
        public final AudioProfile audio;

        public AVProfile(VideoProfile video, AudioProfile audio) {
            this.video = video;
            this.audio = audio;
        }
    }

    /** How the stream goes: its total audio and video bitrate (bits per second). */
    public static class StreamStatus {
        public int totalAVBitrate;
    }

    public static class StreamStatusConfig {
        public final int intervalSeconds;

        public StreamStatusConfig(int intervalSeconds) {
            this.intervalSeconds = intervalSeconds;
        }
    }

    public String publishUrl;
    public AVProfile avProfile;
    public int encodingWidth;
    public int encodingHeight;
    public ENCODING_ORIENTATION orientation = ENCODING_ORIENTATION.LAND;
    public StreamStatusConfig statusConfig;

    public StreamingProfile setPublishUrl(String url) throws java.net.URISyntaxException {
        new java.net.URI(url);
        publishUrl = url;
        return this;
    }

    public StreamingProfile setAVProfile(AVProfile profile) {
        avProfile = profile;
        return this;
    }

    /**
     * Ignores the quality, unlike PLDroid, where it picks the video encoding preset.
     */
    public StreamingProfile setVideoQuality(int quality) {
        return this;
    }

    /**
     * Ignores the quality, unlike PLDroid, where it picks the audio encoding preset.
     */
    public StreamingProfile setAudioQuality(int quality) {
        return this;
    }

    /**
     * Ignores the mode, which PLDroid's encoder rate control follows.
     */
    public StreamingProfile setEncoderRCMode(EncoderRCModes mode) {
        return this;
    }

    public StreamingProfile setPreferredVideoEncodingSize(int width, int height) {
        encodingWidth = width;
        encodingHeight = height;
        return this;
    }

    public StreamingProfile setEncodingOrientation(ENCODING_ORIENTATION orientation) {
        this.orientation = orientation;
        return this;
    }

    /**
     * Ignores the manager, which PLDroid resolves hosts with.
     */
    public StreamingProfile setDnsManager(Object dnsManager) {
        return this;
    }

    public StreamingProfile setStreamStatusConfig(StreamStatusConfig config) {
        statusConfig = config;
        return this;
    }
}
