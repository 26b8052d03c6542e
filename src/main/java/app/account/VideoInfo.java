package app.account;

/**
 * The play info of one episode stream, as NovelClient.fetchPlayInfo picked it: its quality name
 * (such as "720P") and codec, where its bytes are, how many there are (0 when the server did not
 * say) and the AES key they are encrypted with (null for a stream sent in the clear).
 */
public final class VideoInfo {
    public final String name;
    public final String codec;
    public final String url;
    public final long size;
    public final byte[] key;

    public VideoInfo(String name, String codec, String url, long size, byte[] key) {
        this.name = name;
        this.codec = codec;
        this.url = url;
        this.size = size;
        this.key = key;
    }

    @Override
    public final String toString() {
        // The key is a secret, so only whether there is one is printed.
        return "VideoInfo(name=" + this.name + ", codec=" + this.codec + ", url=" + this.url + ", size=" + this.size + ", encrypted=" + (this.key != null) + ")";
    }
}
