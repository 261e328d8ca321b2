package tv.panda.live.res;

/**
 * Where the image of a panda level is: path, the image the level config gives (empty until it is
 * known), and fallbackPath, the bundled image; both are image URIs.
 */
public class LevelImagePath {
    public String path = "";
    public String fallbackPath = "";
}
