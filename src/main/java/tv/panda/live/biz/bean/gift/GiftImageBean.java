package tv.panda.live.biz.bean.gift;

import java.util.HashMap;
import java.util.Map;

/** A gift of the room's gift list: its id, how long its effect lasts (s) and its icons by use ("assign", "chat"). */
public class GiftImageBean {
    public String id = "";
    public int effective;
    public Map<String, String> icons = new HashMap<>();
}
