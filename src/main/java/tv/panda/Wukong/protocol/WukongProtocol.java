package tv.panda.Wukong.protocol;

import tv.panda.PandaSocket.panda.PropertyReporter;

/**
 * Wukong protocol config: the same dispatch exchange as PS on its own gate path, with WKCodec as
 * "cls_parser" and "cls_packer".
 */
public class WukongProtocol extends PropertyReporter {

    public WukongProtocol() {
        super("https://sock.gate.live.example/wk/dispatch", WKCodec.class);
    }
}
